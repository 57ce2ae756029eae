package obroto.com.picmephotolivetest.Util.exif;

import android.media.ExifInterface;

import java.io.IOException;

/** Reads one image's EXIF tags at a time. */
public class ExifReader {
    public static final String TAG_DATE_TIME = ExifInterface.TAG_DATETIME;

    private static ExifReader instance;
    private ExifInterface exif;

    public static synchronized ExifReader getInstance() {
        if (instance == null) {
            instance = new ExifReader();
        }
        return instance;
    }

    public void readExif(String path) throws IOException {
        exif = new ExifInterface(path);
    }

    /** The tag's value from the last image read, or null. */
    public String getTagStringValue(String tag) {
        return exif == null ? null : exif.getAttribute(tag);
    }
}
