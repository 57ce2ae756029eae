/*
 * Reacts to USB attach, detach and permission-reply broadcasts so that an attached device can be
 * opened over MTP. On attach it calls openMtpDevice, which first asks the user for permission if
 * none is held. The reply comes back to this receiver as PERMISSION_ACTION, and when permission is
 * granted openMtpDevice runs again and opens the device. The opened device is kept in a field, so
 * a later detach broadcast handled by the same instance can close it.
 */
package obroto.com.picmephotolivetest.Receiver;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.mtp.MtpDevice;
import android.util.Log;

import obroto.com.picmephotolivetest.Util.RemoteLog;

public class UsbBroadcastReceiver extends BroadcastReceiver {

    MtpDevice mtpDevice;
    UsbDevice device;
    private static final String PERMISSION_ACTION = "com.android.example.USB_PERMISSION";

    @Override
    public void onReceive(Context context, Intent intent) {
        RemoteLog.logTemp("action:" + intent.getAction());

        switch (intent.getAction()) {
            case "android.hardware.usb.action.USB_DEVICE_ATTACHED":
                // The index only tags the failure log: 1 marks the attach path and 2 the path
                // after permission was granted.
                openMtpDevice(intent.getParcelableExtra("device"), context, 1);
                break;
            case "android.hardware.usb.action.USB_DEVICE_DETACHED":
                if (null != mtpDevice) {
                    mtpDevice.close();
                }
                break;
            case PERMISSION_ACTION:
                // A denied or missing permission extra reads as false, so nothing is opened.
                if (intent.getBooleanExtra("permission", false)) {
                    openMtpDevice(intent.getParcelableExtra("device"), context, 2);
                }
                break;
            default:
                break;
        }
    }

    public void openMtpDevice(UsbDevice usbDevice, Context context, final int index) {
        try {
            UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
            if (!manager.hasPermission(usbDevice)) {
                // Request code 0; the answer is addressed to this receiver, and the system fills in its extras.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent(PERMISSION_ACTION).setClass(context, UsbBroadcastReceiver.class), PendingIntent.FLAG_MUTABLE);
                manager.requestPermission(usbDevice, pendingIntent);//请求授权
                // Returns without opening anything; the open is tried again when the permission
                // reply arrives.
                return;
            }
            UsbDeviceConnection connection = manager.openDevice(usbDevice);
            device = usbDevice;
            // 初始化 MtpDevice
            mtpDevice = new MtpDevice(usbDevice);
            // A null connection or a failed open falls through to the failure logs, while a
            // successful open returns silently.
            if (connection != null && mtpDevice.open(connection)) return;

            Log.d("", "isOpenMtp===false" + usbDevice.getDeviceName());
            RemoteLog.logTemp("与MTP建立连接失败，请重新插入MTP设备" + index);
            return;

        } catch (Exception e) {
            RemoteLog.logTemp("exception:" + e.getMessage());
        }
    }


}
