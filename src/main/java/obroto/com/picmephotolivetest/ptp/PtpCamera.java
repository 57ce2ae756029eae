/*
 * Drives a camera over USB with PTP: each public request becomes an Action on a blocking queue,
 * and a single daemon worker thread takes them in order, running each as one or more PTP
 * transactions. Between requests the worker waits up to 100 ms on the queue, then polls the
 * interrupt endpoint for object-added and object-removed events. Results and errors are posted to
 * the main looper, either to the listener passed with the request or to the CameraListener read
 * when the post runs. start begins the worker and queues the session opening; shutdown drops what
 * is waiting, queues the session close and lets the worker exit.
 */
package obroto.com.picmephotolivetest.ptp;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import obroto.com.picmephotolivetest.ptp.model.ObjectInfo;

/**
 * A camera reached over USB with the Picture Transfer Protocol (PTP). One worker thread runs the
 * requests in the order they came and, while none is waiting, reads the camera's events. Every
 * answer is posted to the main thread. The PTP operations are protected methods, so a camera that
 * is reached some other way answers them itself and keeps the rest.
 */
public class PtpCamera implements Camera {
    /**
     * Format code of EXIF/JPEG objects; objectAdded reports only objects with this format.
     */
    public static final int FORMAT_EXIF_JPEG = 0x3801;

    /**
     * Operation codes written into the command container by transaction.
     */
    private static final int OP_GET_DEVICE_INFO = 0x1001;
    private static final int OP_OPEN_SESSION = 0x1002;
    private static final int OP_CLOSE_SESSION = 0x1003;
    private static final int OP_GET_STORAGE_IDS = 0x1004;
    private static final int OP_GET_STORAGE_INFO = 0x1005;
    private static final int OP_GET_OBJECT_HANDLES = 0x1007;
    private static final int OP_GET_OBJECT_INFO = 0x1008;
    private static final int OP_GET_OBJECT = 0x1009;
    private static final int OP_GET_THUMB = 0x100A;
    /**
     * Any response other than OK makes transaction throw a ResponseException; openSession
     * tolerates the already-open code.
     */
    private static final int RESPONSE_OK = 0x2001;
    private static final int RESPONSE_SESSION_ALREADY_OPEN = 0x201E;
    private static final int EVENT_OBJECT_ADDED = 0x4002;
    private static final int EVENT_OBJECT_REMOVED = 0x4003;
    /**
     * Container types, read from offset 4 of each container header.
     */
    private static final int TYPE_COMMAND = 1;
    private static final int TYPE_DATA = 2;
    private static final int TYPE_EVENT = 4;
    /**
     * TIMEOUT_MS bounds each USB transfer of a transaction; EVENT_TIMEOUT_MS bounds both the
     * worker's wait on the queue and each interrupt read, so an idle worker checks for events
     * about every 100 to 200 ms.
     */
    private static final int TIMEOUT_MS = 5000;
    private static final int EVENT_TIMEOUT_MS = 100;
    /** Pictures are decoded at a power-of-two sample that keeps the longer side at least this. */
    private static final int DECODE_MIN_SIDE = 2500;
    /**
     * Longer side in pixels of the thumbnail retrievePicture scales from the picture when the
     * camera has none.
     */
    private static final int THUMB_SIDE = 160;

    /** A PTP operation, run on the worker thread. */
    protected interface Action {
        void run() throws IOException;
    }

    /**
     * Keeps the camera's response code so a refused operation (handled in openSession and
     * getThumb) can be told apart from a broken transfer, which stays a plain IOException.
     */
    private static class ResponseException extends IOException {
        final int code;

        ResponseException(int code) {
            super(String.format("PTP response 0x%04X", code));
            this.code = code;
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Pending requests; only the worker thread takes from it, and shutdown clears it.
     */
    private final LinkedBlockingQueue<Action> queue = new LinkedBlockingQueue<>();
    private final Thread worker = new Thread(this::work, "PtpCamera");
    /**
     * Written on the caller's thread and read by the worker, hence volatile; it decides whether an
     * idle worker polls events or exits and whether errors are reported.
     */
    private volatile boolean running;
    /**
     * Read by each posted callback when it runs, so a listener set later still gets callbacks
     * posted earlier; null drops them.
     */
    private volatile CameraListener listener;

    private final UsbDeviceConnection connection;
    private final UsbInterface usbInterface;
    private final UsbEndpoint bulkOut;
    private final UsbEndpoint bulkIn;
    private final UsbEndpoint interruptIn;
    /**
     * Incremented before each command, so the first transaction carries id 1; only the worker
     * thread touches it, since every transaction runs inside a queued action or pollEvents.
     */
    private int transactionId;
    /**
     * Set by openSession to manufacturer and model; empty until the session is open.
     */
    private String deviceInfo = "";

    public PtpCamera(UsbDeviceConnection connection, UsbInterface usbInterface,
                     UsbEndpoint bulkOut, UsbEndpoint bulkIn, UsbEndpoint interruptIn) {
        this.connection = connection;
        this.usbInterface = usbInterface;
        this.bulkOut = bulkOut;
        this.bulkIn = bulkIn;
        this.interruptIn = interruptIn;
    }

    /** For a camera that is not reached over USB; it overrides the PTP operations. */
    protected PtpCamera() {
        // All USB handles are null here; pollEvents returns at once on the null interrupt
        // endpoint, so such a camera only serves queued requests.
        this(null, null, null, null, null);
    }

    public void setListener(CameraListener listener) {
        this.listener = listener;
    }

    /** Opens the session on the worker thread, then reports onCameraStarted. */
    public void start() {
        // Set before the worker starts, so its first empty poll checks events instead of exiting.
        running = true;
        worker.setDaemon(true);
        worker.start();
        queue(() -> {
            openSession();
            notifyListener(l -> l.onCameraStarted(this));
        });
    }

    /** Drops the waiting requests, closes the session and releases the camera. */
    public void shutdown() {
        // A second call does nothing, as running is already false.
        if (!running) return;
        // Only waiting requests are dropped; one already running finishes before the closing runs.
        queue.clear();
        queue(() -> {
            try {
                closeSession();
            } finally {
                close();
            }
        });
        // running goes false before the close runs, so a failing close is not reported through
        // onError, and the worker returns at its first empty poll after it.
        running = false;
    }

    /** False once shut down. */
    public boolean isRunning() {
        return running;
    }

    @Override
    public String getDeviceInfo() {
        return deviceInfo;
    }

    @Override
    public void retrieveStorages(StorageInfoListener listener) {
        queue(() -> {
            // Each storage is posted as soon as its label is read and onAllStoragesFound is posted
            // last, so it arrives after every onStorageFound; a failure midway skips it and goes
            // to CameraListener.onError instead.
            for (int id : getStorageIds()) {
                String label = getStorageLabel(id);
                handler.post(() -> listener.onStorageFound(id, label));
            }
            handler.post(listener::onAllStoragesFound);
        });
    }

    @Override
    public void retrieveImageHandles(StorageInfoListener listener, int storageId, int objectFormat) {
        queue(() -> {
            int[] handles = getObjectHandles(storageId, objectFormat);
            handler.post(() -> listener.onImageHandlesRetrieved(handles));
        });
    }

    @Override
    public void retrieveImageInfo(RetrieveImageInfoListener listener, int objectHandle) {
        queue(() -> {
            ObjectInfo info = getObjectInfo(objectHandle);
            // The thumbnail is null when the camera refuses GetThumb or the bytes do not decode.
            Bitmap thumbnail = decode(getThumb(objectHandle), 1);
            handler.post(() -> listener.onImageInfoRetrieved(objectHandle, info, thumbnail));
        });
    }

    @Override
    public void retrievePicture(int objectHandle) {
        queue(() -> {
            ObjectInfo info = getObjectInfo(objectHandle);
            byte[] raw = getObject(objectHandle);
            Bitmap bitmap = decodePicture(raw);
            // An undecodable picture ends the request as an error, so the listener gets onError
            // and no onCapturedPictureReceived.
            if (bitmap == null) throw new IOException("Picture " + info.filename + " cannot be decoded");
            Bitmap thumbnail = decode(getThumb(objectHandle), 1);
            if (thumbnail == null) {
                // Example: a 3000×2000 picture gives scale 160/3000 ≈ 0.053 and a 160×106
                // thumbnail; Math.max keeps each side at least 1 pixel.
                float scale = (float) THUMB_SIDE / Math.max(bitmap.getWidth(), bitmap.getHeight());
                thumbnail = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
                        Math.max(1, (int) (bitmap.getHeight() * scale)), true);
            }
            Bitmap finalThumbnail = thumbnail;
            notifyListener(l -> l.onCapturedPictureReceived(objectHandle, info.filename, finalThumbnail, bitmap, raw));
        });
    }

    /**
     * Protected so subclasses can put their own actions on the same worker, in the same order.
     */
    protected void queue(Action action) {
        queue.add(action);
    }

    /** Only pictures the gallery lists (JPEG) are reported. */
    protected void objectAdded(int handle) throws IOException {
        // Runs on the worker from pollEvents, so each added object costs one GetObjectInfo
        // transaction before anything is reported.
        ObjectInfo info = getObjectInfo(handle);
        if (info.objectFormat == FORMAT_EXIF_JPEG) {
            notifyListener(l -> l.onObjectAdded(handle, info.objectFormat, info.filename));
        }
    }

    protected void objectRemoved(int handle) {
        notifyListener(l -> l.onObjectRemoved(handle));
    }

    private interface ListenerCall {
        void call(CameraListener listener);
    }

    private void notifyListener(ListenerCall call) {
        // Every CameraListener call goes through here, so listener callbacks always run on the
        // main thread.
        handler.post(() -> {
            CameraListener l = listener;
            if (l != null) call.call(l);
        });
    }

    /** Runs until shut down and the last request (the closing) is done. */
    private void work() {
        while (true) {
            try {
                // An empty poll means no request came within 100 ms: a running camera then checks
                // for events, a shut-down one leaves the loop.
                Action action = queue.poll(EVENT_TIMEOUT_MS, TimeUnit.MILLISECONDS);
                if (action != null) {
                    action.run();
                } else if (running) {
                    pollEvents();
                } else {
                    return;
                }
            } catch (InterruptedException e) {
                return;
            } catch (IOException | RuntimeException e) {
                if (running) {
                    String message = e.getMessage();
                    notifyListener(l -> l.onError(message));
                }
            }
        }
    }

    private static Bitmap decode(byte[] jpeg, int sample) {
        // Null stands for no thumbnail and passes through; BitmapFactory returns null for bytes it
        // cannot decode.
        if (jpeg == null) return null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, options);
    }

    private static Bitmap decodePicture(byte[] jpeg) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // Reads only the dimensions; no pixels are allocated.
        BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, bounds);
        int sample = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / (sample * 2) >= DECODE_MIN_SIDE) sample *= 2;
        return decode(jpeg, sample);
    }

    // The PTP operations, over USB.

    protected void openSession() throws IOException {
        try {
            // Session id 1; a camera that still has a session open answers SESSION_ALREADY_OPEN,
            // which is accepted so that session is reused.
            transaction(OP_OPEN_SESSION, 1);
        } catch (ResponseException e) {
            if (e.code != RESPONSE_SESSION_ALREADY_OPEN) throw e;
        }
        // DeviceInfo is parsed only up to manufacturer and model; each earlier field is skipped by
        // its size.
        ByteBuffer b = transaction(OP_GET_DEVICE_INFO);
        // standard version, vendor extension id and version
        b.position(b.position() + 2 + 4 + 2);
        // Vendor extension description, discarded; the 2 bytes after it are the functional mode.
        ObjectInfo.readString(b);
        b.position(b.position() + 2);
        // operations, events, properties, capture formats and image formats supported
        for (int i = 0; i < 5; i++) {
            // Each array is a 32-bit count followed by that many 16-bit codes.
            int count = b.getInt();
            b.position(b.position() + 2 * count);
        }
        String manufacturer = ObjectInfo.readString(b);
        String model = ObjectInfo.readString(b);
        deviceInfo = manufacturer + " " + model;
    }

    protected void closeSession() throws IOException {
        transaction(OP_CLOSE_SESSION);
    }

    protected void close() {
        // Runs after closeSession even when it fails, so the interface is always released.
        connection.releaseInterface(usbInterface);
        connection.close();
    }

    protected int[] getStorageIds() throws IOException {
        return readIntArray(transaction(OP_GET_STORAGE_IDS));
    }

    protected String getStorageLabel(int storageId) throws IOException {
        ByteBuffer b = transaction(OP_GET_STORAGE_INFO, storageId);
        // storage, file system and access types, capacity, free bytes and free images
        b.position(b.position() + 2 + 2 + 2 + 8 + 8 + 4);
        String description = ObjectInfo.readString(b);
        String volumeLabel = ObjectInfo.readString(b);
        // The description is preferred; an empty one falls back to the volume label, which may be
        // empty too.
        return description.isEmpty() ? volumeLabel : description;
    }

    /** Objects of the format in the whole storage, in the camera's order. */
    protected int[] getObjectHandles(int storageId, int objectFormat) throws IOException {
        return readIntArray(transaction(OP_GET_OBJECT_HANDLES, storageId, objectFormat, 0));
    }

    protected ObjectInfo getObjectInfo(int handle) throws IOException {
        return new ObjectInfo(transaction(OP_GET_OBJECT_INFO, handle));
    }

    /** The object's thumbnail as JPEG, or null when it has none. */
    protected byte[] getThumb(int handle) throws IOException {
        try {
            // Any refused GetThumb counts as no thumbnail, while transfer failures still throw.
            return remaining(transaction(OP_GET_THUMB, handle));
        } catch (ResponseException e) {
            return null;
        }
    }

    protected byte[] getObject(int handle) throws IOException {
        // The whole object is held in memory, in one buffer sized from the container's length
        // field.
        return remaining(transaction(OP_GET_OBJECT, handle));
    }

    /** Reads one event from the interrupt endpoint, if the camera sent one. */
    protected void pollEvents() throws IOException {
        if (interruptIn == null) return;
        // At least 64 bytes, or the endpoint's packet size if larger.
        byte[] buffer = new byte[Math.max(64, interruptIn.getMaxPacketSize())];
        int n = connection.bulkTransfer(interruptIn, buffer, buffer.length, EVENT_TIMEOUT_MS);
        // An event container must reach the first parameter at offset 12, so 16 bytes; shorter
        // reads, including a timed-out one that returns a negative count, are ignored.
        if (n < 16) return;
        ByteBuffer b = ByteBuffer.wrap(buffer, 0, n).order(ByteOrder.LITTLE_ENDIAN);
        if (b.getShort(4) != TYPE_EVENT) return;
        // Masked so the 16-bit event code reads unsigned.
        int code = b.getShort(6) & 0xFFFF;
        int handle = b.getInt(12);
        if (code == EVENT_OBJECT_ADDED) objectAdded(handle);
        else if (code == EVENT_OBJECT_REMOVED) objectRemoved(handle);
    }

    private static int[] readIntArray(ByteBuffer b) {
        // A PTP array: a 32-bit count, then that many 32-bit values.
        int[] values = new int[b.getInt()];
        for (int i = 0; i < values.length; i++) values[i] = b.getInt();
        return values;
    }

    private static byte[] remaining(ByteBuffer b) {
        // Copies what follows the current position, which transaction leaves just after the
        // 12-byte header.
        byte[] bytes = new byte[b.remaining()];
        b.get(bytes);
        return bytes;
    }

    /**
     * Sends a command, reads its data phase if there is one and its response. Returns the data
     * (empty without a data phase) positioned after the container header.
     */
    private ByteBuffer transaction(int code, int... params) throws IOException {
        // Command container: 4-byte length, 2-byte type, 2-byte code, 4-byte transaction id, then
        // 4 bytes per parameter; GetObjectHandles with three parameters is 24 bytes.
        ByteBuffer command = ByteBuffer.allocate(12 + 4 * params.length).order(ByteOrder.LITTLE_ENDIAN);
        command.putInt(command.capacity()).putShort((short) TYPE_COMMAND).putShort((short) code)
                .putInt(++transactionId);
        for (int p : params) command.putInt(p);
        // A partial write counts as failure.
        if (connection.bulkTransfer(bulkOut, command.array(), command.capacity(), TIMEOUT_MS) != command.capacity()) {
            throw new IOException("PTP: the command was not sent");
        }
        // Without a data phase this 12-byte placeholder, positioned at 12, returns as an empty
        // buffer.
        ByteBuffer data = ByteBuffer.allocate(12);
        ByteBuffer container = readContainer();
        // A data container comes before the response, so the response is read after it.
        if (container.getShort(4) == TYPE_DATA) {
            data = container;
            container = readContainer();
        }
        // The response code sits at offset 6, read unsigned.
        int response = container.getShort(6) & 0xFFFF;
        if (response != RESPONSE_OK) throw new ResponseException(response);
        data.position(12);
        return data;
    }

    private ByteBuffer readContainer() throws IOException {
        byte[] buffer = new byte[16384];
        int n = connection.bulkTransfer(bulkIn, buffer, buffer.length, TIMEOUT_MS);
        // a zero-length packet may close the previous container
        if (n == 0) n = connection.bulkTransfer(bulkIn, buffer, buffer.length, TIMEOUT_MS);
        if (n < 12) throw new IOException("PTP: no answer from the camera");
        // The container's own length field decides how much is read in all; a claimed length under
        // 12 is raised so the header still fits.
        int length = ByteBuffer.wrap(buffer).order(ByteOrder.LITTLE_ENDIAN).getInt(0);
        ByteBuffer container = ByteBuffer.allocate(Math.max(length, 12)).order(ByteOrder.LITTLE_ENDIAN);
        // Bytes beyond the claimed length are dropped.
        container.put(buffer, 0, Math.min(n, container.capacity()));
        // Example: a 40000-byte container whose first read returns 16384 bytes keeps reading until
        // all 40000 are in.
        while (container.hasRemaining()) {
            n = connection.bulkTransfer(bulkIn, buffer, buffer.length, TIMEOUT_MS);
            if (n < 0) throw new IOException("PTP: the transfer broke off");
            container.put(buffer, 0, Math.min(n, container.remaining()));
        }
        return container;
    }
}
