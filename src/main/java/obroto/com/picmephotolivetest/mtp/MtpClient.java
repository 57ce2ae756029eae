/*
 * Wraps UsbManager to find, get permission for and open USB devices that expose an MTP interface,
 * keeping each MtpDevice in a map keyed by USB device name. The constructor registers a receiver
 * for attach, detach and the app's own permission-result broadcast. Attach and a granted
 * permission both run openDevice and notify every registered MtpDeviceListener; detach drops the
 * device and notifies them too. devicesByName also serves as the lock for the listener list. The
 * remaining methods look a device up by name and forward one MtpDevice call, returning null or
 * false when no device is recorded under that name.
 */
package obroto.com.picmephotolivetest.mtp;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.mtp.MtpDevice;
import android.mtp.MtpObjectInfo;
import android.mtp.MtpStorageInfo;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 安卓相机mtp连接类
 */

public class MtpClient {
    private static final String LOG_TAG = "MtpClient";
    /**
     * Action of the PendingIntent handed to requestPermission; the receiver listens for it, so the
     * user's answer comes back through onReceive.
     */
    private static final String ACTION_USB_PERMISSION = "android.mtp.MtpClient.action.USB_PERMISSION";

    /**
     * 监听mtp设备连接状态
     */
    public interface MtpDeviceListener {
        void onDeviceAttached(MtpDevice attached);
        void onDeviceDetached(MtpDevice detached);
    }

    private final Context context;
    public final UsbManager usbManager;
    public final PendingIntent permissionIntent;

    /**
     * 监听相机是否被打开的监听器
     */
    private final ArrayList<MtpDeviceListener> openedListeners =
            new ArrayList<>();
    /**
     * 已经连接的相机
     */
    private final HashMap<String, MtpDevice> devicesByName =
            new HashMap<>();

    /**
     * 等待用户授权的相机
     */
    private final ArrayList<String> pendingPermissionNames = new ArrayList<>();
    /**
     * 忽略相机（这里就不连接了）
     */
    private final ArrayList<String> ignoredNames = new ArrayList<>();

    /**
     * 接收相机连接状态广播
     */
    private final BroadcastReceiver usbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            String deviceName = device.getDeviceName();

            // The whole event is handled under the devicesByName lock, so listener callbacks run
            // while it is held; a listener calling back into this client on the same thread still
            // gets in, since Java monitors are reentrant.
            synchronized (devicesByName) {
                MtpDevice openedDevice = devicesByName.get(deviceName);
                //相机连上
                if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                    // A device already in the map is not reopened; listeners are told again with
                    // the recorded instance.
                    if (openedDevice == null) {
                        openedDevice = openDevice(device);
                    }
                    if (openedDevice != null) {
                        for (MtpDeviceListener listener : openedListeners) {
                            listener.onDeviceAttached(openedDevice);
                        }
                    }
                    //相机断开
                } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                    // Only a recorded device is removed and reported; its name is also cleared
                    // from the pending and ignored lists, so a later attach starts fresh.
                    if (openedDevice != null) {
                        devicesByName.remove(deviceName);
                        pendingPermissionNames.remove(deviceName);
                        ignoredNames.remove(deviceName);

                        for (MtpDeviceListener listener : openedListeners) {
                            listener.onDeviceDetached(openedDevice);
                        }
                    }
                    //用户处理了授权请求，没授权的话为false
                } else if (ACTION_USB_PERMISSION.equals(action)) {
                    // The pending mark is cleared before openDevice runs again, since openDevice
                    // refuses pending names; if permission is denied the device stays unopened
                    // until it is attached again or getDevices tries it, which asks again.
                    pendingPermissionNames.remove(deviceName);
                    boolean granted =
                            intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false);
                    Log.d(LOG_TAG, "ACTION_USB_PERMISSION: " + granted);
                    if (granted) {
                        if (openedDevice == null) {
                            openedDevice = openDevice(device);
                        }
                        if (openedDevice != null) {
                            for (MtpDeviceListener listener : openedListeners) {
                                listener.onDeviceAttached(openedDevice);
                            }
                        }
                    }
                }
            }
        }
    };

    public MtpClient(Context context) {
        this.context = context;
        usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        // Request code 0 and flags 0; this one PendingIntent is reused for every permission
        // request.
        permissionIntent =
                PendingIntent.getBroadcast(this.context, 0, new Intent(ACTION_USB_PERMISSION), 0);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        intentFilter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        intentFilter.addAction(ACTION_USB_PERMISSION);

        // Registered for the lifetime of this client; unregister removes it from the same context.
        context.registerReceiver(usbReceiver, intentFilter);
    }

    /**
     *
     * 根据 设备的interface描述 搞清是否是mtp设备
     * @param device usb设备
     * @return 是否是mtp设备
     */
    public static boolean isMtpDevice(UsbDevice device) {
        // Returns true on the first interface matching either signature: still-image class with
        // subclass 1 and protocol 1, or vendor-specific class with subclass 0xFF and protocol 0. A
        // device with no interfaces returns false.
        int count = device.getInterfaceCount();
        for (int i = 0; i < count; ++i) {
            UsbInterface iface = device.getInterface(i);
            if (iface.getInterfaceClass() == UsbConstants.USB_CLASS_STILL_IMAGE
                    && iface.getInterfaceSubclass() == 1
                    && iface.getInterfaceProtocol() == 1) {
                return true;
            }
            // MTP Device, but not in Still Image class
            if (iface.getInterfaceClass() == UsbConstants.USB_CLASS_VENDOR_SPEC
                    && iface.getInterfaceSubclass() == 0xFF
                    && iface.getInterfaceProtocol() == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * UsbDevice open出来
     * @param device 入参
     * @return mtpDevice打开的mtp设备，打不开时为null
     */
    public MtpDevice openDevice(UsbDevice device) {
        // Returns null when the device is not MTP or its name is ignored or pending, when
        // permission is missing (a request is sent and the name marked pending), when no
        // connection opens, or when open fails.
        MtpDevice mtpDevice = null;
        UsbDeviceConnection connection;
        String deviceName = device.getDeviceName();
        //先检查一下，这是不是MTP设备，是不是正在等待授权，是不是被忽略了
        if (!isMtpDevice(device) || ignoredNames.contains(deviceName)
                || pendingPermissionNames.contains(deviceName)) {
            Toast.makeText(context,pendingPermissionNames.size()+"未连接相机"+ignoredNames.size(),Toast.LENGTH_SHORT).show();
            return null;
        }
        //检查这个设备有没有权限被打开，没有的话用usbManager申请下权限
        if (!usbManager.hasPermission(device)) {
            // requestPermission returns at once; the answer arrives later as the
            // ACTION_USB_PERMISSION broadcast, whose handler reruns openDevice.
            usbManager.requestPermission(device, permissionIntent);
            pendingPermissionNames.add(deviceName);//把名字放到等待授权的相机里
            return null;
        } else {
            // 到这里就是可以打开
            connection = usbManager.openDevice(device);
        }
        //实际openDevice,向deviceName对应map中，放入这个Mtp设备，
        Toast.makeText(context,"相机已连接",Toast.LENGTH_SHORT).show();
        // The device enters devicesByName before open is tried, so it stays there even when the
        // connection is null or open fails and null is returned; getDevices then includes it and
        // later attach events skip openDevice for it.
        mtpDevice = new MtpDevice(device);
        devicesByName.put(device.getDeviceName(), mtpDevice);
        if (connection != null) {
            if (mtpDevice.open(connection)) {
                Log.e(LOG_TAG, "############ 刚打开: " + mtpDevice.getDeviceName());
                return mtpDevice;
            }
            Log.e(LOG_TAG, "############ 已经打开: " + mtpDevice.getDeviceName());
        } else {
            Log.e(LOG_TAG, "############ 不能打开 : ");
        }
        return null;
    }

    public void unregister() {
        context.unregisterReceiver(usbReceiver);
    }

    public void addListener(MtpDeviceListener listener) {
        // Duplicate adds are ignored, so a listener is called at most once per event.
        synchronized (devicesByName) {
            if (!openedListeners.contains(listener)) {
                openedListeners.add(listener);
            }
        }
    }

    public void removeListener(MtpDeviceListener listener) {
        synchronized (devicesByName) {
            openedListeners.remove(listener);
        }
    }

    public MtpDevice getDevice(String deviceName) {
        synchronized (devicesByName) {
            return devicesByName.get(deviceName);
        }
    }

    public MtpDevice getDevice(int deviceId) {
        synchronized (devicesByName) {
            // Converts the numeric id to the device-name form used as the map key.
            return devicesByName.get(UsbDevice.getDeviceName(deviceId));
        }
    }

    /**
     *获得已记录的相机列表，先尝试打开还没打开的usb设备
     * @return List<MtpDevice>可用相机列表
     */
    public List<MtpDevice> getDevices() {
        synchronized (devicesByName) {
            // Every USB device not yet recorded is passed to openDevice, so this call can show
            // Toasts and raise permission requests as a side effect.
            for (Map.Entry<String, UsbDevice> entry : usbManager.getDeviceList().entrySet()) {
                //从所有usb设备中筛选，
                if (devicesByName.get(entry.getValue().getDeviceName()) == null) {
                    openDevice(entry.getValue());
                }
            }
            // Returns a new list, so callers can iterate while devices attach or detach; it
            // includes devices that were recorded but never opened.
            return new ArrayList<>(devicesByName.values());
        }
    }
    public List<MtpStorageInfo> getStorages(String deviceName) {
        MtpDevice device = getDevice(deviceName);
        if (device == null) return null;
        // A null id array yields null, while storages whose info cannot be read are skipped, so
        // the result can be shorter than the id list.
        int[] ids = device.getStorageIds();
        if (ids == null) return null;
        int n = ids.length;
        ArrayList<MtpStorageInfo> storages = new ArrayList<>(n);
        for (int i = 0; i < n; ++i) {
            MtpStorageInfo storage = device.getStorageInfo(ids[i]);
            if (storage == null)
                Log.w(LOG_TAG, "getStorageInfo failed");
            else
                storages.add(storage);
        }
        return storages;
    }

    public MtpObjectInfo getObjectInfo(String deviceName, int handle) {
        MtpDevice device = getDevice(deviceName);
        if (device == null) return null;
        return device.getObjectInfo(handle);
    }

    public boolean deleteObject(String deviceName, int handle) {
        MtpDevice device = getDevice(deviceName);
        if (device == null) return false;
        return device.deleteObject(handle);
    }

    public List<MtpObjectInfo> getObjects(String deviceName, int storageId, int parentHandle) {
        MtpDevice device = getDevice(deviceName);
        if (device == null) return null;
        // Format 0 asks for all formats. A parentHandle of 0 is sent as -1 (0xFFFFFFFF), which MTP
        // reads as the storage root, whereas 0 itself would ask for objects at every depth;
        // MtpBrowser relies on this to list only the root when it enters a storage.
        int[] handles = device.getObjectHandles(storageId, 0,
                parentHandle == 0 ? -1 : parentHandle);
        if (handles == null) return null;
        int n = handles.length;
        ArrayList<MtpObjectInfo> objects = new ArrayList<>(n);
        for (int i = 0; i < n; ++i) {
            MtpObjectInfo object = device.getObjectInfo(handles[i]);
            if (object == null)
                Log.w(LOG_TAG, "getObjectInfo failed");
            else
                objects.add(object);
        }
        return objects;
    }

    public byte [] getObject(String deviceName, int handle, int size) {
        MtpDevice device = getDevice(deviceName);
        if (device == null) return null;
        return device.getObject(handle, size);
    }

    public byte [] getThumbnail(String deviceName, int handle) {
        MtpDevice device = getDevice(deviceName);
        if (device == null) return null;
        return device.getThumbnail(handle);
    }
    //把相机上的文件写到本地路径
    public boolean importFile(String deviceName, int handle, String path) {
        MtpDevice device = getDevice(deviceName);
        if (device == null) return false;
        return device.importFile(handle, path);
    }

    /**
     * Unlike getObjects, parent is passed through unchanged, so 0 here means objects anywhere on
     * the storage.
     */
    public int[] getObjectHandles (String deviceName, int storageId, int format, int parent) {
        MtpDevice device = getDevice(deviceName);
        if (device == null) return null;
        return device.getObjectHandles(storageId, format, parent);
    }
}
