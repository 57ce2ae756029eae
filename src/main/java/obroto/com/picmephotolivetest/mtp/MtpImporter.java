/*
 * Imports JPEG photos from the first connected MTP camera into a Pictures subfolder of external
 * storage and loads thumbnails for a picker. pollNewFiles, meant to be called repeatedly, uses the
 * storage's free space to skip passes where nothing changed, then downloads the newest few JPEGs
 * not yet imported and returns the creation date of the last one saved. Static fields carry state
 * between calls: pollNewFiles sets device and storageId, which importFiles and loadThumbnails then
 * use, and importedNames records saved files. Each download goes to the name plus "g" and is
 * renamed on success; failed downloads are retried on background threads by importFileWithRetry.
 */
package obroto.com.picmephotolivetest.mtp;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.mtp.MtpConstants;
import android.mtp.MtpDevice;
import android.mtp.MtpObjectInfo;
import android.mtp.MtpStorageInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import obroto.com.picmephotolivetest.Activity.LiveRoomList;

public class MtpImporter {
    /**
     * Guards pollNewFiles against overlapping calls; each return after it is set clears it again.
     */
    private static boolean importing = false;
    private static int pendingRetries = 0;
    /**
     * 0 means no reading yet; pollNewFiles compares each new reading with it.
     */
    public static long lastFreeSpace = 0;
    /**
     * Names of files saved by any import path; pollNewFiles uses it to skip repeats once it holds
     * 8 or more names.
     */
    private static ArrayList<String> importedNames = new ArrayList<>();
    public static int storageId;
    public static MtpDevice device;

    public static long pollNewFiles(MtpClient client,long lastDate,final Context context){
        // context must be a LiveRoomList; the cast throws ClassCastException otherwise, before
        // importing is set.
        final LiveRoomList activity = (LiveRoomList)context;
        if (importing)
            return lastDate;

        importing = true;

        try {
            // Only the first device and its first storage are used; no device or no storage throws
            // and ends the pass through the catch below.
            device = client.getDevices().get(0);
            storageId = device.getStorageIds()[0];
            MtpStorageInfo info = device.getStorageInfo(storageId);

            // The first call only records the free space and goes on; after that, equal free space
            // is taken as no new files and the pass ends without listing handles.
            if (lastFreeSpace == 0) {
                lastFreeSpace = info.getFreeSpace();
            } else if (lastFreeSpace == info.getFreeSpace())
            {
                importing = false;
                return lastDate;
            } else {
                lastFreeSpace = info.getFreeSpace();
            }
        } catch (Exception ex) {
            importing = false;
            return lastDate;
        }
        try {
            // Blocks the calling thread for 2 s before listing; an interrupt is printed and the
            // pass continues.
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Parent 0 lists JPEGs anywhere on the storage, not only at its root.
        int handles[] = device.getObjectHandles(storageId, MtpConstants.FORMAT_EXIF_JPEG, 0);
        if (handles == null) {
            importing = false;
            return lastDate;
        }

        int fetchCount = handles.length;
        // Only the last 8 handles are examined: with 20 handles i runs 12 to 19, with 5 it runs 0
        // to 4.
        if (handles.length >= 8) {
            fetchCount = 8;
        }
        long latestDate = lastDate;
        for (int i = handles.length - fetchCount; i < handles.length; i++)
        {
            File extPath = Environment.getExternalStorageDirectory();
            final File folder = new File(extPath, "Pictures/DslrDashboard");
            folder.mkdirs();
            // Stops early if the camera was detached during the pass.
            if (client.getDevices().size() == 0)
                break;
            MtpObjectInfo info = client.getDevices().get(0).getObjectInfo(handles[i]);
            if (info == null)
                continue;

            // Until 8 names are recorded, files are filtered by a creation date newer than
            // lastDate; from then on by name, so an imported file is skipped whatever its date.
            if (importedNames.size() < 8)
            {
                if (info.getDateCreated() <= lastDate)
                    continue;
            }
            else {
                if (importedNames.contains(info.getName()))
                    continue;
            }

            // Names that resolve outside the folder, e.g. one containing ../, are skipped; both
            // the final name and the name plus g are checked.
            if (!isInsideFolder(folder, new File(folder, info.getName()))
                    || !isInsideFolder(folder, new File(folder, info.getName() + "g")))
                continue;

            final String path = new File(folder, info.getName() + "g").getAbsolutePath();
            try {
                int handle = info.getObjectHandle();
                if (client.getDevices().get(0).importFile(handle, path)) {
                    importedNames.add(info.getName());
                    // latestDate follows the last file saved in handle order; files handed to
                    // importFileWithRetry do not advance it.
                    latestDate = info.getDateCreated();
                    new File(path).renameTo(new File(folder + "/" + info.getName()));
                }
                else
                {
                    importFileWithRetry(client.getDevices().get(0), handle, path, 0);
                }
            } catch (Exception ex) {
                // On an exception the partial file is deleted on the main thread and the pass
                // ends, returning the date reached so far.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        File bad = new File(path);
                        bad.delete();
                    }
                });
                importing = false;
                return latestDate;
            }
        }
        importing = false;
        return latestDate;
    }

    /**
     * Returns the creation date of the last handle on the first storage, where format 0 and parent
     * 0 mean any object at any depth; it is 0 when no device is recorded or any step throws, e.g.
     * an empty storage makes handles[-1] fail. Sets device but not storageId.
     */
    public static long getLatestFileDate(MtpClient client){
        long createDate=0;
        if(client.getDevices()==null||client.getDevices().size()==0){
            return 0;
        }
        device=client.getDevices().get(0);
        int handles[];
        try {
            handles = client.getDevices().get(0).getObjectHandles(client.getDevices().get(0).getStorageIds()[0], 0, 0);
            MtpObjectInfo info = client.getDevices().get(0).getObjectInfo(handles[handles.length - 1]);
            createDate=info.getDateCreated();
        }catch (Exception ex){

        }
        return createDate;
    }

    /**
     * Each attempt sleeps 1 s on a new thread; starting at 0 gives at most 11 attempts, about 11
     * s. An interrupt ends the chain. A successful attempt records the name and renames the file
     * from path (its name plus "g") to its name, as pollNewFiles does.
     */
    public  static void importFileWithRetry(final MtpDevice device, final int handle, final String path, final int retries)
    {
        new Thread()
        {
            @Override
            public void run() {
                try {

                    Thread.sleep(1000);
                    // Dropping the trailing g gives the final file, e.g. a path ending IMG_1.JPGg
                    // gives IMG_1.JPG.
                    File done = new File(path.substring(0, path.length() - 1));
                    if (device.importFile(handle, path)) {
                        importedNames.add(done.getName());
                        new File(path).renameTo(done);
                    } else if (retries < 10)
                        importFileWithRetry(device, handle, path, retries + 1);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }
    /**
     * Adding the separator keeps a sibling folder whose name starts with the same text from
     * counting as inside; an IOException counts as outside.
     */
    private static boolean isInsideFolder(File folder, File file) {
        try {
            String base = folder.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * True if any USB device is attached, MTP or not; the recorded MTP devices are not consulted.
     */
    public static boolean hasDevice(MtpClient client){
        Map<String,UsbDevice> list= client.usbManager.getDeviceList();
        Iterator<UsbDevice> iterator=list.values().iterator();
        ArrayList<UsbDevice> currentDevicesList=new ArrayList<>();
        while (iterator.hasNext()){
            currentDevicesList.add(iterator.next());
        }
        return currentDevicesList.size()>0;
    }
    //把用户所选照片从相机导入到本地
    public static void importFiles(ArrayList<Integer> objectList){
        // Uses the static device set by pollNewFiles or getLatestFileDate; each handle's
        // exceptions are swallowed, so one bad handle does not stop the rest.
        for (int handle:objectList)
        {
            File extPath = Environment.getExternalStorageDirectory();
            final File folder = new File(extPath, "Pictures/DslrDashboard");
            folder.mkdirs();

            try {
                MtpObjectInfo info = device.getObjectInfo(handle);

                if (!isInsideFolder(folder, new File(folder, info.getName()))
                        || !isInsideFolder(folder, new File(folder, info.getName() + "g")))
                    continue;

                final String path = new File(folder, info.getName() + "g").getAbsolutePath();
                final int objectHandle = info.getObjectHandle();
                if (device.importFile(objectHandle, path)) {
                    importedNames.add(info.getName());
                    new File(path).renameTo(new File(folder + "/" + info.getName()));
                }
                else
                {
                    importFileWithRetry(device, objectHandle, path, 0);
                }
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Walks handles from the end of the list backwards and keeps JPEGs whose adjusted creation
     * time is at or before latestTime, stopping after count; a count of 0 or less never matches
     * the size check, so every match is taken.
     */
    public static ArrayList<Map> loadThumbnails(long latestTime,int count,final Context context){
        int []list;
        long createTime;
        ArrayList<Map> thumbnails = new ArrayList<>();
        byte[] b;
        try {
            list = device.getObjectHandles(storageId, MtpConstants.FORMAT_EXIF_JPEG, 0);
            for (int i = list.length - 1; i >= 0; i--) {
                MtpObjectInfo objectInfo = device.getObjectInfo(list[i]);
                createTime = objectInfo.getDateCreated();
                //SDK 23及以下的创建时间减去8小时
                if (Build.VERSION.SDK_INT <= 23) {
                    // 8 h is 28,800,000 ms; the adjusted value is both compared and stored under
                    // imgTime.
                    createTime = createTime - (8 * 60 * 60 * 1000);
                }
                if (createTime <= latestTime) {
                    // Each entry holds the thumbnail bytes, the adjusted time, the handle and an
                    // isSelected flag that starts false.
                    Map<String,Object> map=new HashMap<>();
                    b = device.getThumbnail(list[i]);
                    map.put("imgByte", b);
                    map.put("imgTime",createTime);
                    map.put("objectHandle",list[i]);
                    map.put("isSelected",false);
                    thumbnails.add(map);
                    if (thumbnails.size()==count) {
                        break;
                    }
                }
            }
        } catch (Exception e) {
            // An exception returns what was collected so far and skips the empty-result Toast.
            return thumbnails;
        }
        if (thumbnails.size()==0){
            // Posted to the main looper, so this method can run on a worker thread.
            new Handler (Looper.getMainLooper()).post (new Runnable () {
                @Override
                public void run () {
                    Toast.makeText(context,"数量0",Toast.LENGTH_SHORT).show();
                }
            });
        }
        return thumbnails;
    }
    
}
