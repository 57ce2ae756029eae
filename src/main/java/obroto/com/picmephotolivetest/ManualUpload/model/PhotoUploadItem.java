/*
 * Holds one photo queued for manual upload: its ids, upload state and progress, file path, name,
 * date and size, with a bitmap decoded from the path on demand. The bitmap field is only filled by
 * getBitmap, and getWidth and getHeight read it to replace their stored values.
 */
package obroto.com.picmephotolivetest.ManualUpload.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.Serializable;

/**
 * 手动上传图片类
 */
public class PhotoUploadItem implements Serializable {
    private int id;//照片的ID
    private int state;//照片的状态
    private String path = "";//路径
    private int width = 0;
    private int height = 0;
    private Bitmap bitmap = null;
    private String filename = "";
    private String date = "";
    private float progress = 0;
    private int photoId;//相册里的照片ID

    public PhotoUploadItem() {
    }

    /**
     * Once getBitmap has produced a bitmap, the width is read from it and stored; before that it
     * returns the value from setWidth, which is 0 by default.
     */
    public int getWidth() {
        if (bitmap != null) {
            width = bitmap.getWidth();
        }
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * Same rule as getWidth: a held bitmap overrides, and overwrites, the value from setHeight.
     */
    public int getHeight() {
        if (bitmap != null) {
            height = bitmap.getHeight();
        }
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {

        this.path = path;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }


    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    /**
     * The name is kept as the file name, which the list shows.
     */
    public void setName(String name) {
        this.filename = name;
    }

    /**
     * The time (epoch ms as text) is kept as the date.
     */
    public void setTime(String time) {
        this.date = time;
    }

    public void setPhotoId(int photoId) {
        this.photoId = photoId;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    /**
     * Decodes the file again on every call while path is non-empty and replaces the held bitmap;
     * if decoding fails BitmapFactory returns null, and the width and height getters then fall
     * back to their stored values. path must not be null here, since equals is called on it.
     */
    public Bitmap getBitmap() {
        if (!path.equals("")) {
            //path为图片的路径。
            bitmap = BitmapFactory.decodeFile(path);
        }
        return bitmap;
    }

    @Override
    public String toString() {
        // Prints the width and height fields directly rather than through the getters, so it shows
        // the last stored values.
        return "id:" + id + ";path:" + path + ";state:" + state + ";width:" + width + ";height:" + height + ";bitmap:" + bitmap + ";filename:" + filename + ";date:" + date + ";progress:" + progress;
    }


}
