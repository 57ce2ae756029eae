/*
 * Stand-in for a USB camera, which these machines lack: a camera whose storage cards are folders of
 * JPEG files, one card each. It answers the PTP operations of PtpCamera from the folders, so the
 * rest of the camera layer (its worker, decoding and callbacks) runs as with a real one. A JPEG file
 * that appears in a folder is reported as a new photo, one that goes away as removed.
 */
package camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.media.ExifInterface;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import obroto.com.picmephotolivetest.ptp.PtpCamera;
import obroto.com.picmephotolivetest.ptp.model.ObjectInfo;

public class FolderCamera extends PtpCamera {
    private static final long SCAN_INTERVAL_MS = 1000;
    private static final int THUMB_SIDE = 160;

    private final File[] folders;
    /** Files by handle; a handle is given once, in the order the files were found. */
    private final Map<Integer, File> files = new HashMap<>();
    private int nextHandle = 1;
    private long lastScan;

    public FolderCamera(File... folders) {
        this.folders = folders;
    }

    @Override
    public String getDeviceInfo() {
        return "Folder camera " + folders[0].getName();
    }

    @Override
    protected void openSession() {
        scan();
    }

    @Override
    protected void closeSession() {
    }

    @Override
    protected void close() {
    }

    @Override
    protected int[] getStorageIds() {
        int[] ids = new int[folders.length];
        for (int i = 0; i < ids.length; i++) ids[i] = storageId(i);
        return ids;
    }

    /** Card i's id, as a camera numbers its card slots: 0x00010001, 0x00020001, ... */
    private static int storageId(int i) {
        return (i + 1) << 16 | 1;
    }

    @Override
    protected String getStorageLabel(int storageId) throws IOException {
        return folder(storageId).getName();
    }

    private File folder(int storageId) throws IOException {
        for (int i = 0; i < folders.length; i++) {
            if (storageId(i) == storageId) return folders[i];
        }
        throw new IOException("No storage " + storageId);
    }

    @Override
    protected int[] getObjectHandles(int storageId, int objectFormat) throws IOException {
        File folder = folder(storageId);
        // files that came after the session opened are left to pollEvents, which reports them as added
        List<Integer> handles = new ArrayList<>();
        for (Map.Entry<Integer, File> entry : files.entrySet()) {
            if (entry.getValue().getParentFile().equals(folder)) handles.add(entry.getKey());
        }
        Collections.sort(handles);
        int[] result = new int[objectFormat == 0 || objectFormat == FORMAT_EXIF_JPEG ? handles.size() : 0];
        for (int i = 0; i < result.length; i++) result[i] = handles.get(i);
        return result;
    }

    @Override
    protected ObjectInfo getObjectInfo(int handle) throws IOException {
        File file = file(handle);
        ObjectInfo info = new ObjectInfo();
        info.storageId = storageId(Arrays.asList(folders).indexOf(file.getParentFile()));
        info.objectFormat = FORMAT_EXIF_JPEG;
        info.filename = file.getName();
        String date = new ExifInterface(file.getPath()).getAttribute(ExifInterface.TAG_DATETIME_ORIGINAL);
        Date captured = new Date(file.lastModified());
        if (date != null) {
            try {
                captured = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US).parse(date);
            } catch (ParseException e) {
                // the file's time stands
            }
        }
        info.captureDate = new SimpleDateFormat("yyyyMMdd'T'HHmmss", Locale.US).format(captured);
        return info;
    }

    /** The thumbnail the JPEG carries, else one made from the picture, as a camera makes it. */
    @Override
    protected byte[] getThumb(int handle) throws IOException {
        File file = file(handle);
        byte[] thumbnail = new ExifInterface(file.getPath()).getThumbnail();
        if (thumbnail != null) return thumbnail;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= THUMB_SIDE) sample *= 2;
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
        if (bitmap == null) return null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        return out.toByteArray();
    }

    @Override
    protected byte[] getObject(int handle) throws IOException {
        try (RandomAccessFile in = new RandomAccessFile(file(handle), "r")) {
            byte[] bytes = new byte[(int) in.length()];
            in.readFully(bytes);
            return bytes;
        }
    }

    /** Looks at the folder once a second for files added or removed. */
    @Override
    protected void pollEvents() throws IOException {
        if (System.currentTimeMillis() - lastScan < SCAN_INTERVAL_MS) return;
        List<Integer> before = new ArrayList<>(files.keySet());
        scan();
        for (int handle : files.keySet()) {
            if (!before.contains(handle)) objectAdded(handle);
        }
        for (int handle : before) {
            if (!files.containsKey(handle)) objectRemoved(handle);
        }
    }

    private File file(int handle) throws IOException {
        File file = files.get(handle);
        if (file == null) throw new IOException("No object " + handle);
        return file;
    }

    /** Gives new JPEG files handles, each card's oldest first, and forgets the files gone. */
    private void scan() {
        lastScan = System.currentTimeMillis();
        List<File> present = new ArrayList<>();
        for (File folder : folders) {
            File[] found = folder.listFiles((dir, name) -> name.toLowerCase(Locale.US).matches(".*\\.jpe?g"));
            if (found == null) found = new File[0];
            Arrays.sort(found, (a, b) -> a.lastModified() != b.lastModified()
                    ? Long.compare(a.lastModified(), b.lastModified()) : a.getName().compareTo(b.getName()));
            present.addAll(Arrays.asList(found));
        }
        files.values().retainAll(present);
        for (File file : present) {
            if (!files.containsValue(file)) files.put(nextHandle++, file);
        }
    }
}
