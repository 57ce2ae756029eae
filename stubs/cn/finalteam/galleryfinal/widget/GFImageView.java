// Stand-in for GalleryFinal's GFImageView (cn.finalteam.galleryfinal.widget): the image view of one
// cell of the picker, which the app's ImageLoader fills.
package cn.finalteam.galleryfinal.widget;

import android.content.Context;
import android.widget.ImageView;

public class GFImageView extends ImageView {

    public GFImageView(Context context) {
        super(context);
        setScaleType(ScaleType.CENTER_CROP);
    }
}
