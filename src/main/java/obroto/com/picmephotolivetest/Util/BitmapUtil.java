package obroto.com.picmephotolivetest.Util;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.support.media.ExifInterface;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import obroto.com.picmephotolivetest.MagicBeaty.engine.BeautyEngine;
import obroto.com.picmephotolivetest.MagicBeaty.render.GlRenderer;

/**
 * Turning, scaling and compressing the camera's pictures for upload.
 */
public class BitmapUtil {

    /** The clockwise angle the JPEG's EXIF orientation asks for: 0, 90, 180 or 270. */
    public static float getExifRotation(byte[] rawJpeg) throws IOException {
        return new ExifInterface(new ByteArrayInputStream(rawJpeg)).getRotationDegrees();
    }

    public static Bitmap rotateBitmap(Bitmap source, float degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * The picture as JPEG bytes at the quality given, its longer side scaled down to maxSize
     * (a smaller picture keeps its size), drawn through the beauty filter when enhance is set.
     */
    public static byte[] compressForUpload(Bitmap source, int maxSize, boolean enhance, int jpegQuality,
                                           BeautyEngine beautyEngine, GlRenderer glRenderer) throws Exception {
        Bitmap bitmap = source;
        int longer = Math.max(source.getWidth(), source.getHeight());
        if (longer > maxSize) {
            float scale = (float) maxSize / longer;
            bitmap = Bitmap.createScaledBitmap(source, Math.round(source.getWidth() * scale),
                    Math.round(source.getHeight() * scale), true);
        }
        if (enhance) bitmap = glRenderer.render(beautyEngine, bitmap);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (!bitmap.compress(Bitmap.CompressFormat.JPEG, jpegQuality, out)) {
            throw new IOException("The picture cannot be compressed");
        }
        return out.toByteArray();
    }
}
