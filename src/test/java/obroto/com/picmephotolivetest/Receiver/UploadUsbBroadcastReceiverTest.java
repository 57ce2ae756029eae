package obroto.com.picmephotolivetest.Receiver;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import obroto.com.picmephotolivetest.StandInTest;

/** The manifest's USB receiver: a camera plugged in asks for permission, and the grant comes back to it. */
public class UploadUsbBroadcastReceiverTest extends StandInTest {

    @Test
    public void attachedDeviceAsksPermissionAndTheGrantOpensIt() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        UsbManager usb = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        UsbDevice camera = Shadow.newInstanceOf(UsbDevice.class);
        ReflectionHelpers.setField(camera, "mName", "/dev/bus/usb/001/002");
        shadowOf(usb).addOrUpdateUsbDevice(camera, false);

        context.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, camera));
        shadowOf(Looper.getMainLooper()).idle();
        PendingIntent request = PendingIntent.getBroadcast(context, 0, new Intent("com.android.example.USB_PERMISSION")
                .setClass(context, UsbBroadcastReceiver.class), PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_NO_CREATE);
        assertNotNull(request);

        shadowOf(usb).addOrUpdateUsbDevice(camera, true);
        request.send(context, 0, new Intent().putExtra(UsbManager.EXTRA_DEVICE, camera).putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowLog.getLogsForTag("RemoteLog").stream().anyMatch(l -> l.msg.endsWith("MTP设备2")));
    }
}
