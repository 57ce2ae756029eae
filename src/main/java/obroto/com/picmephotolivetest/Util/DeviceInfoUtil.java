/*
 * Returns device and locale details read from Locale, Build and the telephony service, plus one
 * summary string that joins brand, model and Android release.
 */
package obroto.com.picmephotolivetest.Util;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.util.Locale;

public class DeviceInfoUtil {
    public static String getLanguage(){
        return Locale.getDefault().getLanguage();
    }

    public static Locale[] getAvailableLocales(){
        return  Locale.getAvailableLocales();
    }

    public static String getOsVersion(){
        return Build.VERSION.RELEASE;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getDeviceId(Context context){
        // Returns null when no telephony service is available. The getDeviceId call needs the
        // READ_PHONE_STATE permission.
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if(tm!=null){
            return tm.getDeviceId();
        }else {
            return null;
        }
    }

    public static String getDeviceInfo(){
       // The labels are Chinese, and there is no separator between each value and the next label.
       return "手机厂商："+getBrand()+"手机型号："+getModel()+ "Android系统版本号："+getOsVersion();
    }
}
