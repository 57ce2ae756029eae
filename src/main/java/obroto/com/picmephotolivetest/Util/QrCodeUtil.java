/*
 * Encodes a non-empty string as a UTF-8 QR code with ZXing and paints the module matrix into an
 * ARGB_8888 bitmap of the requested size. Returns null for null or empty input, or when encoding
 * fails.
 */
package obroto.com.picmephotolivetest.Util;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Hashtable;

public class QrCodeUtil {
    public static Bitmap createQrCode(String str,int width,int height){
        try {
            if(str!=null&&!"".equals(str)&&str.length()>=1){
                Hashtable<EncodeHintType, String> hashtable = new Hashtable<>();
                hashtable.put(EncodeHintType.CHARACTER_SET, "utf-8");
                BitMatrix matrix=(new QRCodeWriter()
                        .encode(str, BarcodeFormat.QR_CODE,width,height, hashtable));
                // Pixels are stored row by row: with a width of 200, the point x=3, y=2 lands at
                // index 2*200+3 = 403.
                int[] pixels = new int[width*height];
                for(int y = 0;y<height;y++){
                    for(int x = 0;x<width;x++){
                        if(matrix.get(x,y)){
                            // Set modules become opaque black and all others opaque white.
                            pixels[y*width+x] = 0xff000000;
                        }else{
                            pixels[y*width+x] = 0xffffffff;
                        }
                    }
                }
                Bitmap bitmap = Bitmap.createBitmap(width,height, Bitmap.Config.ARGB_8888);
                bitmap.setPixels(pixels,0,width,0,0,width,height);
                return bitmap;
            }
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return null;
    }
}
