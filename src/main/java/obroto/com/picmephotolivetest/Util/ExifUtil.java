/*
 * Maps a photo file's EXIF orientation tag to a rotation angle.
 */
package obroto.com.picmephotolivetest.Util;

import android.media.ExifInterface;

import java.io.IOException;

public class ExifUtil {

    /** The clockwise rotation, in degrees, that the file's EXIF orientation asks for; 0 if none. */
    public static int getRotationDegrees(String filePath) {
        try {
            // A file without the tag reads as ORIENTATION_NORMAL and falls to 0.
            switch (new ExifInterface(filePath).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                // Mirrored and transposed orientations also return 0.
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }
}
