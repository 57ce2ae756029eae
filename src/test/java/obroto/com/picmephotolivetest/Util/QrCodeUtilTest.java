/*
 * Round-trips QrCodeUtil.createQrCode through the ZXing reader: the 300×300 bitmap is turned back
 * into ARGB pixels, binarised and decoded, and must give back the original text. Empty or null
 * text must give null instead of a bitmap.
 */
package obroto.com.picmephotolivetest.Util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QrCodeUtilTest {

    @Test
    public void bitmapDecodesBackToTheText() throws Exception {
        String text = "https://live.example/room?id=128&token=ab12cd34";
        Bitmap bitmap = QrCodeUtil.createQrCode(text, 300, 300);

        // getPixels with a stride of 300 fills one row after another, the layout
        // RGBLuminanceSource reads.
        int[] pixels = new int[300 * 300];
        bitmap.getPixels(pixels, 0, 300, 0, 0, 300, 300);
        BinaryBitmap binary = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(300, 300, pixels)));
        assertEquals(text, new QRCodeReader().decode(binary).getText());
    }

    @Test
    public void emptyOrNullTextGivesNoBitmap() {
        assertNull(QrCodeUtil.createQrCode("", 100, 100));
        assertNull(QrCodeUtil.createQrCode(null, 100, 100));
    }
}
