package obroto.com.picmephotolivetest.ManualUpload;

import android.app.Activity;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import cn.finalteam.galleryfinal.ImageLoader;
import cn.finalteam.galleryfinal.widget.GFImageView;

/**
 * Draws the gallery picker's thumbnails with Glide, at the cell's size, showing the picker's default
 * drawable until the image is loaded or when it fails.
 */
public class GalleryImageLoader implements ImageLoader {

    @Override
    public void displayImage(Activity activity, String path, GFImageView imageView, Drawable defaultDrawable, int width, int height) {
        Glide.with(activity)
                .load(path)
                .apply(new RequestOptions().placeholder(defaultDrawable).error(defaultDrawable).override(width, height).centerCrop())
                .into(imageView);
    }
}
