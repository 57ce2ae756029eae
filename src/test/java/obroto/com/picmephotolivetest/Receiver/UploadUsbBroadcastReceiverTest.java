/*
 * Checks the USB receiver declared in the manifest, and the MTP helpers, with a camera added to
 * Robolectric's UsbManager. camera() builds the UsbDevice and sets its permission, and the
 * CameraMtp shadow answers MtpDevice's native calls with a small fixed folder tree. Tests either
 * broadcast a device attachment and inspect what followed, through CameraMtp.opened and the
 * RemoteLog tag, or call MtpBrowser and MtpImporter directly.
 */
package obroto.com.picmephotolivetest.Receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.mtp.MtpConstants;
import android.mtp.MtpDevice;
import android.mtp.MtpDeviceInfo;
import android.mtp.MtpObjectInfo;
import android.mtp.MtpStorageInfo;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

import obroto.com.picmephotolivetest.StandInTest;
import obroto.com.picmephotolivetest.mtp.MtpBrowser;
import obroto.com.picmephotolivetest.mtp.MtpClient;
import obroto.com.picmephotolivetest.mtp.MtpImporter;

/**
 * The manifest's USB receiver: a camera plugged in asks for permission, and the grant comes back to it.
 * Also the MTP helpers over such a camera.
 */
public class UploadUsbBroadcastReceiverTest extends StandInTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** What the camera answers over MTP: storage "SD" holds DCIM, which holds an empty folder and a photo. */
    @Implements(MtpDevice.class)
    public static class CameraMtp {
        /**
         * Static and set by open; the test that reads it resets it first, because shadows keep it
         * across tests.
         */
        static UsbDeviceConnection opened;

        @Implementation protected boolean open(UsbDeviceConnection connection) { opened = connection; return true; }

        /**
         * The info is created without its constructor and given a manufacturer, which MtpBrowser
         * lists as the device's name.
         */
        @Implementation protected MtpDeviceInfo native_get_device_info() {
            MtpDeviceInfo info = ReflectionHelpers.callConstructor(MtpDeviceInfo.class);
            ReflectionHelpers.setField(info, "mManufacturer", "Canon");
            return info;
        }

        /**
         * A single storage id, which native_get_storage_info echoes back.
         */
        @Implementation protected int[] native_get_storage_ids() { return new int[]{0x10001}; }

        @Implementation protected MtpStorageInfo native_get_storage_info(int id) {
            MtpStorageInfo info = ReflectionHelpers.callConstructor(MtpStorageInfo.class);
            ReflectionHelpers.setField(info, "mStorageId", id);
            ReflectionHelpers.setField(info, "mDescription", "SD");
            return info;
        }

        @Implementation protected int[] native_get_object_handles(int storage, int format, int parent) {
            // Parent -1 asks for the storage's top level, which holds handle 1 (DCIM); DCIM holds
            // handles 2 and 3; any other parent, such as the empty folder 2, has no children.
            return parent == -1 ? new int[]{1} : parent == 1 ? new int[]{2, 3} : new int[0];
        }

        @Implementation protected MtpObjectInfo native_get_object_info(int handle) {
            // Handles index the array directly, so slot 0 is unused; any handle outside 1 to 3
            // gets null.
            String[] names = {null, "DCIM", "EMPTY", "IMG_0001.JPG"};
            // Handle 3 is a JPEG and the others are folders in association format; DCIM's parent
            // is 0 and the rest sit under DCIM.
            return handle < 1 || handle > 3 ? null : new MtpObjectInfo.Builder().setObjectHandle(handle).setStorageId(0x10001)
                    .setName(names[handle]).setParent(handle == 1 ? 0 : 1)
                    .setFormat(handle == 3 ? MtpConstants.FORMAT_EXIF_JPEG : MtpConstants.FORMAT_ASSOCIATION).build();
        }

        /**
         * Writes two bytes to the target path and reports success, or false if the file cannot be
         * opened, for example when its folder is missing.
         */
        @Implementation protected boolean native_import_file(int handle, String path) {
            try (FileOutputStream out = new FileOutputStream(path)) {
                out.write(new byte[]{(byte) 0xFF, (byte) 0xD8});
                return true;
            } catch (Exception e) {
                return false;
            }
        }
    }

    /** A still-image camera on the bus, with the user's permission given or not. */
    private UsbDevice camera(boolean permitted) {
        // The device is created without its constructor, so its name and interfaces are set by
        // reflection.
        UsbDevice camera = Shadow.newInstanceOf(UsbDevice.class);
        ReflectionHelpers.setField(camera, "mName", "/dev/bus/usb/001/002");
        ReflectionHelpers.setField(camera, "mInterfaces", new UsbInterface[]{new UsbInterface(0, 0, "ptp", 6, 1, 1)});
        // The flag decides whether UsbManager reports permission for this device.
        shadowOf((UsbManager) context.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(camera, permitted);
        return camera;
    }

    @Test
    @Config(shadows = CameraMtp.class)
    public void attachedCameraWithPermissionIsOpenedWithItsConnection() {
        // Cleared first, so a connection left by an earlier test cannot satisfy the check.
        CameraMtp.opened = null;
        context.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, camera(true)));
        // The broadcast is delivered on the main looper, so the looper is idled before checking.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(CameraMtp.opened);
        // The receiver must not log "与MTP建立连接失败" under RemoteLog.
        assertFalse(ShadowLog.getLogsForTag("RemoteLog").stream().anyMatch(l -> l.msg.contains("与MTP建立连接失败")));
    }

    @Test
    public void mtpBrowserLeavesOutACameraThatDidNotOpen() {
        camera(true);
        // Without the CameraMtp shadow the device does not open, and the first entry is "未连接设备".
        assertEquals("未连接设备", new MtpBrowser(new MtpClient(context)).refreshDevices()[0]);
    }

    @Test
    @Config(shadows = CameraMtp.class)
    public void mtpBrowserGoesBackFromAnEmptyFolderToTheListingAbove() {
        camera(true);
        MtpBrowser browser = new MtpBrowser(new MtpClient(context));
        // The first entry is the manufacturer set in native_get_device_info.
        assertEquals("Canon", browser.refreshDevices()[0]);
        for (int i = 0; i < 4; i++) browser.onItemClick(0); // SD, DCIM, then its empty folder
        // The clicks open the device, SD, DCIM and then the empty folder; opening an empty folder
        // leaves DCIM's listing in place, so item 0 is still EMPTY.
        assertEquals("EMPTY", browser.getItem(0));
        browser.goBack();
        // One goBack reaches the level named STATE_STORAGES, whose listing begins with DCIM.
        assertEquals(MtpBrowser.STATE_STORAGES, browser.getLevel());
        assertEquals("DCIM", browser.getItem(0));
    }

    @Test
    @Config(shadows = CameraMtp.class)
    public void retriedImportEndsUnderThePhotosName() throws Exception {
        File folder = new File(context.getCacheDir(), "DslrDashboard");
        folder.mkdirs();
        // The target name has an extra g after .JPG; the file must end up as IMG_0001.JPG, with
        // the g-suffixed path gone.
        MtpImporter.importFileWithRetry(new MtpDevice(camera(true)), 3, new File(folder, "IMG_0001.JPGg").getPath(), 0);
        // The rename finishes asynchronously, so the test waits for the final name.
        idleUntil(() -> new File(folder, "IMG_0001.JPG").exists());
        assertTrue(new File(folder, "IMG_0001.JPG").exists());
        assertFalse(new File(folder, "IMG_0001.JPGg").exists());
    }

    @Test
    @Config(shadows = CameraMtp.class)
    public void chosenPhotoIsImportedIntoTheAppsPictureFolder() {
        // MtpImporter reads its device from a static field, which must be set before importFiles.
        MtpImporter.device = new MtpDevice(camera(true));
        // Handle 3 is the photo in CameraMtp's tree; the file is checked right after the call,
        // with no wait.
        MtpImporter.importFiles(new java.util.ArrayList<>(java.util.Arrays.asList(3)));
        assertTrue(new File(android.os.Environment.getExternalStorageDirectory(), "Pictures/DslrDashboard/IMG_0001.JPG").exists());
    }

    @Test
    public void attachedDeviceAsksPermissionAndTheGrantOpensIt() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        UsbManager usb = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        // This camera has no interfaces and, below, no permission.
        UsbDevice camera = Shadow.newInstanceOf(UsbDevice.class);
        ReflectionHelpers.setField(camera, "mName", "/dev/bus/usb/001/002");
        shadowOf(usb).addOrUpdateUsbDevice(camera, false);

        context.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, camera));
        shadowOf(Looper.getMainLooper()).idle();
        // With FLAG_NO_CREATE the call returns an existing matching PendingIntent or null, so a
        // non-null result shows the receiver requested permission through a USB_PERMISSION
        // broadcast to UsbBroadcastReceiver.
        PendingIntent request = PendingIntent.getBroadcast(context, 0, new Intent("com.android.example.USB_PERMISSION")
                .setClass(context, UsbBroadcastReceiver.class), PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_NO_CREATE);
        assertNotNull(request);

        shadowOf(usb).addOrUpdateUsbDevice(camera, true);
        // Permission is granted in UsbManager first, then the request is sent with the device and
        // EXTRA_PERMISSION_GRANTED true as fill-in extras.
        request.send(context, 0, new Intent().putExtra(UsbManager.EXTRA_DEVICE, camera).putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
        shadowOf(Looper.getMainLooper()).idle();
        // The grant path logs a RemoteLog message ending in "MTP设备2".
        assertTrue(ShadowLog.getLogsForTag("RemoteLog").stream().anyMatch(l -> l.msg.endsWith("MTP设备2")));
    }
}
