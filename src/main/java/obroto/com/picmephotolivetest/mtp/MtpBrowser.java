/*
 * Drives a three-level browser over MTP devices: a device list, the storages of the chosen device,
 * and the objects of a storage, where each folder opened adds one more level above STATE_STORAGES.
 * Every step rebuilds the items array that getItem and getItemCount expose, so a list view reads
 * whatever the last call left there. onItemClick moves down a level and goBack moves up. The
 * listener registered with the MtpClient keeps the parallel devices and deviceNames lists in step
 * with USB attach and detach events. Changes reach any open LiveRoomList through broadcasts.
 */
package obroto.com.picmephotolivetest.mtp;

import android.app.Activity;
import android.content.Intent;
import android.mtp.MtpConstants;
import android.mtp.MtpDevice;
import android.mtp.MtpObjectInfo;
import android.mtp.MtpStorageInfo;
import android.util.Log;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import obroto.com.picmephotolivetest.Activity.LiveRoomList;
import obroto.com.picmephotolivetest.R;
import obroto.com.picmephotolivetest.Util.AppManager;

public class MtpBrowser {
    public static final int STATE_IDLE = 0;
    public static final int STATE_DEVICES = 1;
    public static final int STATE_STORAGES = 2;
    public final String logTag = "mtpfb";

    private MtpClient client;
    private ArrayAdapter<String> adapter;
    private String label;
    private final String prefix = "LKL_";

    private String[] items;
    /**
     * Current depth: 0 lists devices, 1 lists the storages of the chosen device, 2 lists a storage
     * root, and each folder entered adds 1 (3, 4, ...).
     */
    private int level = STATE_IDLE;
    private String pathName = "";

    /**
     * devices and deviceNames are parallel: the name at index k belongs to the device at index k,
     * and a row index from the device list indexes devices directly.
     */
    private ArrayList<MtpDevice> devices = new ArrayList<>();
    private ArrayList<String> deviceNames = new ArrayList<>();
    private int storageIndex = 0;
    private int storageId = 0;
    /**
     * Storage info keyed by its row in the storage list, so enterItem can turn a clicked row into
     * a storage id; entries are overwritten, not cleared, when a device is entered again.
     */
    private HashMap<Integer, MtpStorageInfo> storageInfos = new HashMap<>();
    private MtpDevice device = null;
    /**
     * Objects listed at level 2 and above; row k of items is currentObjects.get(k), which
     * enterItem and goBack rely on when resolving a row.
     */
    private List<MtpObjectInfo> currentObjects;
    /**
     * Handle of the folder being listed; 0 stands for the storage root, which MtpClient.getObjects
     * translates before asking the device.
     */
    private int parentHandle = 0;

    public MtpBrowser(MtpClient client) {
        this.client = client;
        this.client.addListener(listener);
    }

    public int getLevel() {
        return level;
    }

    /**
     * Appends to devices and deviceNames without clearing them; reset clears both first. Devices
     * without device info (not opened) are left out, as onDeviceAttached does. With no device the
     * list is a single placeholder item.
     */
    public String[] refreshDevices() {
        for (MtpDevice dev : client.getDevices()) {
            if (null == dev.getDeviceInfo()) continue;
            String name = dev.getDeviceInfo().getManufacturer();
            devices.add(dev);
            deviceNames.add(name == null ? dev.toString() : name);
        }
        if (!deviceNames.isEmpty()) {
            items = new String[deviceNames.size()];
            int i = 0;
            for (String name : deviceNames) {
                items[i++] = name;
            }
        } else {
            items = new String[]{"未连接设备"};
            // Only the empty case broadcasts, telling LiveRoomList with state 0 that there is no
            // device.
            broadcastState(STATE_IDLE);
        }
        return items;
    }

    public int getItemCount()
    {
        return items != null ? items.length : 0;
    }

    public String getItem(int index)
    {
        return items != null ? items[index] : null;
    }

    public void setAdapter(ArrayAdapter<String> adapter) {
        this.adapter = adapter;
    }

    MtpClient.MtpDeviceListener listener = new MtpClient.MtpDeviceListener() {
        // 通知LiveRoomList相机连接状态变化
        private void broadcastConnectState(int state) {
            for (Activity activity : AppManager.getInstance().getActivities()) {
                if (activity instanceof LiveRoomList) {
                    Intent intent = new Intent();
                    intent.putExtra("state", state);
                    intent.setAction(activity.getString(R.string.DEVICE_CONNECT));
                    activity.sendBroadcast(intent);
                }
            }
        }

        @Override
        public void onDeviceAttached(MtpDevice device) {
            if (null == device) return;
            if (null == device.getDeviceInfo()) return;
            devices.add(device);
            String name = device.getDeviceInfo().getManufacturer();
            Log.e(logTag, "deviceAdded: " + (name != null ? name : device));
            deviceNames.add(name == null ? device.toString() : name);
            // The visible list is rebuilt only at the device level; while a storage or folder is
            // open the new device is recorded but items keep the current listing.
            if (getLevel() == STATE_IDLE) {
                items = new String[deviceNames.size()];
                int i = 0;
                for (String dName : deviceNames) {
                    items[i++] = dName;
                }
                broadcastConnectState(STATE_DEVICES);
            }
        }

        @Override
        public void onDeviceDetached(MtpDevice device) {
            // Only devices this browser recorded are handled; any other detach is ignored.
            if (devices.contains(device)) {
                Log.e(logTag, "deviceRemoved: " + deviceNames.get(devices.indexOf(device)));
                // The name is removed by the device's index before the device itself is removed,
                // since removing the device first would lose that index.
                deviceNames.remove(devices.indexOf(device));
                devices.remove(device);
                if (getLevel() == STATE_IDLE) {
                    items = new String[deviceNames.size()];
                    int i = 0;
                    for (String dName : deviceNames) {
                        items[i++] = dName;
                    }
                    broadcastConnectState(STATE_IDLE);
                } else if (MtpBrowser.this.device != null) {
                    if (!MtpBrowser.this.device.equals(device))
                        return;
                    // resetLevel only zeroes level; device, currentObjects and storageInfos keep
                    // their values until the next enterDevice or reset.
                    resetLevel();
                    items = new String[deviceNames.size()];
                    int i = 0;
                    for (String dName : deviceNames) {
                        items[i++] = dName;
                    }
                    broadcastConnectState(STATE_IDLE);
                }
            }
        }
    };

    /**
     * Sends an intent with action TAGLIST_UPDATE and an int extra "state" to each LiveRoomList
     * that AppManager holds; with none open nothing is sent.
     */
    private void broadcastState(int state){
        for (Activity activity:AppManager.getInstance().getActivities()){
            if (activity instanceof LiveRoomList){
                Intent intent = new Intent();
                intent.putExtra("state", state);
                intent.setAction(activity.getString(R.string.TAGLIST_UPDATE));
                activity.sendBroadcast(intent);
            }
        }

    }

    /**
     * Clears all navigation state and both device lists before refreshDevices refills them from
     * the client; the clearing is needed because refreshDevices only appends.
     */
    private void reset() {
        device = null;
        level = STATE_IDLE;
        if (currentObjects != null)
            currentObjects.clear();
        storageIndex = 0;
        parentHandle = 0;
        items = null;
        devices.clear();
        deviceNames.clear();
        storageInfos.clear();
        refreshDevices();
    }

    /**
     * which indexes devices in device-list row order; storages are listed in getStorageIds order
     * and stored in storageInfos under their rows 0, 1, and so on.
     */
    private void enterDevice(int which) {
        device = devices.get(which);
        if (device != null) {
            int[] list = device.getStorageIds();
            items = new String[list.length];
            int index = 0;
            int i = 0;
            MtpStorageInfo info;
            for (int storageId : list) {
                info = device.getStorageInfo(storageId);
                items[i++] = info.getDescription();
                storageInfos.put(index++, info);
            }
            // Moves from 0 to 1 (STATE_DEVICES).
            level++;
            Log.e(logTag, "current level: " + level);
            broadcastState(STATE_DEVICES);

        } else {
            Log.e(logTag, "setContentStrArrayToStorageInfo occurs error");
            reset();
        }
    }

    private void enterItem(int which) {
        if (level == STATE_IDLE) {
            Log.e(logTag, "current level is invalid");
            reset();
        } else if (level == STATE_DEVICES){
            // Entering a storage always starts at its root.
            parentHandle = 0;
            // which is the clicked storage row; e.g. row 1 picks the second id returned by
            // getStorageIds, as stored by enterDevice.
            storageId = storageInfos.get(which).getStorageId();
            currentObjects = client.getObjects(device.getDeviceName(), storageId, parentHandle);
            items = new String[currentObjects.size()];
            int i = 0;
            for (MtpObjectInfo info : currentObjects) {
                items[i++] = info.getName();
            }
            broadcastState(STATE_DEVICES);
            ++level;
            Log.e(logTag, "current level: " + level);
        } else if (level >= STATE_STORAGES) {
            // Only folders (FORMAT_ASSOCIATION) open; clicking a file leaves level and items
            // unchanged.
            int fmt = currentObjects.get(which).getFormat();
            Log.e(logTag, "the type of clicked item: " + Integer.toHexString(fmt));
            if (fmt == MtpConstants.FORMAT_ASSOCIATION) {
                int handle = currentObjects.get(which).getObjectHandle();
                List<MtpObjectInfo> objectInfos = client.getObjects(device.getDeviceName(), storageId, handle);
                // An empty or unreadable folder is not entered: level, parentHandle and
                // currentObjects stay as they were, and items is rebuilt from the unchanged list.
                if (objectInfos != null && !objectInfos.isEmpty()) {
                    parentHandle = handle;
                    currentObjects = objectInfos;
                    ++level;
                } else {
                    Log.e(logTag, "warning: no file in this folder");
                }
                items= new String[currentObjects.size()];
                int i = 0;
                for (MtpObjectInfo info : currentObjects) {
                    items[i++] = info.getName();
                }
            }
        } else {
            Log.e(logTag, "current level: " + level);
            reset();
        }

    }

    public void onItemClick(int which) {
        // At level 0 a click picks a device; at any deeper level it goes to enterItem, which
        // dispatches on level again.
        if (level == STATE_IDLE) {
            enterDevice(which);
        } else if (level == STATE_DEVICES || level >= STATE_STORAGES){
            enterItem(which);
        }
    }

    public void resetLevel() {
        level = STATE_IDLE;
    }

    public void goBack() {
        int i = 0;
        if (level == STATE_IDLE) return;
        --level;
        Log.e(logTag, "back to level: " + level);
        if (level >= STATE_STORAGES) {
            // Finds the folder above the one being left: the first listed object's parent is the
            // current folder, and that folder's parent is the one to show. E.g. at level 3 inside
            // a root folder with handle 7, a child's parent is 7, object 7's parent is 0, and
            // getObjects reads 0 as the storage root, giving the level 2 listing.
            parentHandle = currentObjects.get(0).getParent();
            parentHandle = client.getObjectInfo(device.getDeviceName(), parentHandle).getParent();
            currentObjects = client.getObjects(device.getDeviceName(), storageId, parentHandle);
            items = new String[currentObjects.size()];
            for (MtpObjectInfo info : currentObjects) {
                items[i++] = info.getName();
            }
        } else if (level == STATE_DEVICES) {
            int index = 0;
            MtpStorageInfo info;
            // Rebuilds the storage list from the still-selected device and refills storageInfos
            // with the same row-keyed scheme as enterDevice.
            int[] list = device.getStorageIds();
            items = new String[list.length];
            for (int storageId : list) {
                info = device.getStorageInfo(storageId);
                items[i++] = info.getDescription();
                storageInfos.put(index++, info);
            }
        } else if (level == STATE_IDLE) {
            // Same device-list rebuild as refreshDevices, but from the recorded names without
            // asking the client again.
            if (!deviceNames.isEmpty()) {
                items = new String[deviceNames.size()];
                int j = 0;
                for (String name : deviceNames) {
                    items[j++] = name;
                }
            } else {
                items= new String[]{"未连接设备"};
                broadcastState(STATE_IDLE);
            }
        }
    }
}
