// Stand-in for GalleryFinal (cn.finalteam.galleryfinal), which no registry here serves: a picker of
// the device's images. It lists the media store's images in a grid over the configured screen, lets the
// user tick up to the configured number, and hands the ticked ones (id and file path) to the callback.
package cn.finalteam.galleryfinal;

import android.app.Activity;
import android.app.Dialog;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import cn.finalteam.galleryfinal.model.PhotoInfo;
import cn.finalteam.galleryfinal.widget.GFImageView;

public class GalleryFinal {
    private static CoreConfig coreConfig;

    public static void init(CoreConfig config) {
        coreConfig = config;
    }

    /**
     * Unlike GalleryFinal, which starts its own picker activity, this shows a full-screen dialog
     * over the configured context, so that context must be an Activity or the cast in PickerDialog
     * throws. All of the media store's images are read here before the dialog opens, newest first,
     * into one grid with no album folders, preview, camera or crop as the library offers.
     */
    public static void openGalleryMuti(int requestCode, FunctionConfig config, OnHanlderResultCallback callback) {
        if (coreConfig == null || config == null) {
            callback.onHanlderFailure(requestCode, "GalleryFinal is not initialised");
            return;
        }
        List<PhotoInfo> photos = new ArrayList<>();
        String[] columns = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA};
        try (Cursor cursor = coreConfig.context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                columns, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                PhotoInfo photo = new PhotoInfo();
                photo.setPhotoId(cursor.getInt(0));
                photo.setPhotoPath(cursor.getString(1));
                photos.add(photo);
            }
        } catch (RuntimeException e) {
            callback.onHanlderFailure(requestCode, "无法读取相册: " + e.getMessage());
            return;
        }
        new PickerDialog(requestCode, config, callback, photos).show();
    }

    public interface OnHanlderResultCallback {
        void onHanlderSuccess(int requestCode, List<PhotoInfo> resultList);

        void onHanlderFailure(int requestCode, String errorMsg);
    }

    /** The grid of images with a title bar (back, title, count) and a confirm button. */
    private static class PickerDialog extends Dialog {
        private final List<PhotoInfo> selected = new ArrayList<>();

        PickerDialog(final int requestCode, final FunctionConfig config, final OnHanlderResultCallback callback, final List<PhotoInfo> photos) {
            super(coreConfig.context, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
            final Activity activity = (Activity) coreConfig.context;
            final ThemeConfig theme = coreConfig.themeConfig;
            for (PhotoInfo old : config.selected) {
                for (PhotoInfo photo : photos) {
                    if (photo.getPhotoPath() != null && photo.getPhotoPath().equals(old.getPhotoPath())) selected.add(photo);
                }
            }
            LinearLayout root = new LinearLayout(activity);
            root.setOrientation(LinearLayout.VERTICAL);
            LinearLayout bar = new LinearLayout(activity);
            bar.setGravity(Gravity.CENTER_VERTICAL);
            bar.setBackgroundColor(theme.titleBarBgColor);
            ImageView back = new ImageView(activity);
            if (theme.iconBack != 0) back.setImageResource(theme.iconBack);
            back.setColorFilter(theme.titleBarIconColor);
            back.setPadding(24, 24, 24, 24);
            back.setOnClickListener(v -> dismiss());
            final TextView title = new TextView(activity);
            title.setTextColor(theme.titleBarTextColor);
            title.setTextSize(18);
            bar.addView(back);
            bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            root.addView(bar);
            final int cell = activity.getResources().getDisplayMetrics().widthPixels / 3;
            GridView grid = new GridView(activity);
            grid.setNumColumns(3);
            final TextView empty = new TextView(activity);
            empty.setText("没有图片");
            empty.setGravity(Gravity.CENTER);
            FrameLayout content = new FrameLayout(activity);
            content.addView(grid);
            content.addView(empty);
            grid.setEmptyView(empty);
            root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
            Button confirm = new Button(activity);
            confirm.setText("确定");
            confirm.setTextColor(Color.WHITE);
            StateListDrawable fab = new StateListDrawable();
            fab.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(theme.fabPressedColor));
            fab.addState(new int[0], new ColorDrawable(theme.fabNormalColor));
            confirm.setBackground(fab);
            root.addView(confirm);
            final Runnable showCount = () -> title.setText("选择图片 (" + selected.size() + "/" + config.maxSize + ")");
            showCount.run();
            grid.setAdapter(new BaseAdapter() {
                @Override
                public int getCount() { return photos.size(); }

                @Override
                public Object getItem(int position) { return photos.get(position); }

                @Override
                public long getItemId(int position) { return photos.get(position).getPhotoId(); }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    FrameLayout frame = (FrameLayout) convertView;
                    if (frame == null) {
                        frame = new FrameLayout(activity);
                        frame.setLayoutParams(new GridView.LayoutParams(cell, cell));
                        frame.addView(new GFImageView(activity));
                        View check = new View(activity);
                        frame.addView(check, new FrameLayout.LayoutParams(cell / 5, cell / 5, Gravity.TOP | Gravity.END));
                    }
                    PhotoInfo photo = photos.get(position);
                    coreConfig.imageLoader.displayImage(activity, photo.getPhotoPath(), (GFImageView) frame.getChildAt(0), new ColorDrawable(Color.LTGRAY), cell, cell);
                    frame.getChildAt(1).setBackgroundColor(selected.contains(photo) ? theme.checkSelectedColor : theme.checkNormalColor);
                    return frame;
                }
            });
            grid.setOnItemClickListener((parent, view, position, id) -> {
                PhotoInfo photo = photos.get(position);
                if (!selected.remove(photo) && selected.size() < config.maxSize) selected.add(photo);
                ((BaseAdapter) parent.getAdapter()).notifyDataSetChanged();
                showCount.run();
            });
            if (coreConfig.pauseOnScrollListener != null) grid.setOnScrollListener(coreConfig.pauseOnScrollListener);
            confirm.setOnClickListener(v -> {
                dismiss();
                callback.onHanlderSuccess(requestCode, new ArrayList<>(selected));
            });
            setContentView(root);
            Window window = getWindow();
            if (window != null && !coreConfig.noAnimation) window.setWindowAnimations(android.R.style.Animation_Dialog);
        }
    }
}
