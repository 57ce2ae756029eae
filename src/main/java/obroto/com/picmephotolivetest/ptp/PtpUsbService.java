/*
 * Locates a USB device exposing a still-image interface with bulk endpoints both ways, asks the
 * user's permission when needed, claims the interface and wraps it in a started PtpCamera. One
 * broadcast receiver, registered on the first connect, handles the permission answer, which
 * resumes connect, and detachment, which stops the current camera and reports onCameraStopped.
 * initialize reuses a running camera, otherwise takes the device from the intent or from the
 * attached devices. shutdown stops the camera and unregisters the receiver, leaving the service
 * ready for another initialize.
 */
package obroto.com.picmephotolivetest.ptp;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

/**
 * Finds a camera attached over USB (an interface of the still-image class with bulk endpoints),
 * asks the user's permission and connects it as a PtpCamera.
 */
public class PtpUsbService implements PtpService {
    private static final String ACTION_USB_PERMISSION = "obroto.com.picmephotolivetest.ptp.USB_PERMISSION";

    private final Context context;
    private final UsbManager usbManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Handed to each new camera, and told directly about service-level events.
     */
    private Camera.CameraListener listener;
    private PtpCamera camera;
    /**
     * The current camera's device, matched against detach broadcasts.
     */
    private UsbDevice cameraDevice;
    /**
     * Prevents registering twice and unregistering a receiver that was never registered.
     */
    private boolean receiverRegistered;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            // A grant resumes connect with the device; a denial or missing device is reported as
            // no camera found.
            if (ACTION_USB_PERMISSION.equals(intent.getAction())) {
                if (device != null && intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                    connect(context, device);
                } else if (listener != null) {
                    listener.onNoCameraFound();
                }
            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(intent.getAction())
                    && camera != null && device != null && device.equals(cameraDevice)) {
                // Kept because stopCamera clears the field before the listener is told.
                PtpCamera stopped = camera;
                stopCamera();
                if (listener != null) listener.onCameraStopped(stopped);
            }
        }
    };

    public PtpUsbService(Context context) {
        this.context = context;
        this.usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
    }

    @Override
    public void setCameraListener(Camera.CameraListener listener) {
        this.listener = listener;
        // Forwarded so a running camera reports to the new listener too.
        if (camera != null) camera.setListener(listener);
    }

    @Override
    public void initialize(Context context, Intent intent) {
        // A camera that was shut down is dropped so a new one is looked for.
        if (camera != null && !camera.isRunning()) stopCamera();
        if (camera != null) {
            // A running camera is reused and onCameraStarted is called at once, synchronously,
            // unlike a new camera whose report is posted after its session opens.
            if (listener != null) listener.onCameraStarted(camera);
            return;
        }
        // A device carried by the intent takes precedence; otherwise the first attached device
        // with a camera interface is used.
        UsbDevice device = intent == null ? null : (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
        if (device == null && usbManager != null) {
            for (UsbDevice d : usbManager.getDeviceList().values()) {
                if (findCameraInterface(d) != null) {
                    device = d;
                    break;
                }
            }
        }
        if (device == null) {
            // Posted, so onNoCameraFound arrives only after initialize has returned.
            handler.post(() -> {
                if (listener != null) listener.onNoCameraFound();
            });
            return;
        }
        connect(context, device);
    }

    /** Connects the device, first asking the user's permission when the app has none. */
    public void connect(Context context, UsbDevice device) {
        // Registered before the permission request so the answer is received.
        registerReceiver();
        if (!usbManager.hasPermission(device)) {
            Intent intent = new Intent(ACTION_USB_PERMISSION).setPackage(this.context.getPackageName());
            // API 31 and above need an explicit mutability flag; mutable, because the system adds
            // the device and grant extras to this intent.
            int flags = Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_MUTABLE : 0;
            usbManager.requestPermission(device, PendingIntent.getBroadcast(this.context, 0, intent, flags));
            return;
        }
        UsbInterface usbInterface = findCameraInterface(device);
        UsbDeviceConnection connection = usbInterface == null ? null : usbManager.openDevice(device);
        // force true lets the claim detach a kernel driver bound to the interface.
        if (connection == null || !connection.claimInterface(usbInterface, true)) {
            if (connection != null) connection.close();
            if (listener != null) listener.onError("The camera cannot be opened");
            return;
        }
        UsbEndpoint bulkOut = null, bulkIn = null, interruptIn = null;
        // With several endpoints of one kind the last one listed wins; interruptIn may stay null,
        // and then the camera polls no events.
        for (int i = 0; i < usbInterface.getEndpointCount(); i++) {
            UsbEndpoint e = usbInterface.getEndpoint(i);
            if (e.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                if (e.getDirection() == UsbConstants.USB_DIR_OUT) bulkOut = e;
                else bulkIn = e;
            } else if (e.getType() == UsbConstants.USB_ENDPOINT_XFER_INT) {
                interruptIn = e;
            }
        }
        cameraDevice = device;
        camera = new PtpCamera(connection, usbInterface, bulkOut, bulkIn, interruptIn);
        // The listener is set before start so onCameraStarted reaches it.
        camera.setListener(listener);
        camera.start();
    }

    @Override
    public void shutdown() {
        stopCamera();
        if (receiverRegistered) {
            context.unregisterReceiver(receiver);
            receiverRegistered = false;
        }
    }

    private void stopCamera() {
        // The camera closes on its own worker after this returns; the fields are cleared at once.
        if (camera != null) camera.shutdown();
        camera = null;
        cameraDevice = null;
    }

    private void registerReceiver() {
        if (receiverRegistered) return;
        IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        // API 33 and above need an export flag for receivers registered at runtime; this one is
        // not exported.
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
        receiverRegistered = true;
    }

    /** The still-image interface with a bulk endpoint each way, or null. */
    private static UsbInterface findCameraInterface(UsbDevice device) {
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            UsbInterface usbInterface = device.getInterface(i);
            if (usbInterface.getInterfaceClass() != UsbConstants.USB_CLASS_STILL_IMAGE) continue;
            boolean in = false, out = false;
            for (int j = 0; j < usbInterface.getEndpointCount(); j++) {
                UsbEndpoint e = usbInterface.getEndpoint(j);
                // Interrupt endpoints are not required here; connect picks them up separately.
                if (e.getType() != UsbConstants.USB_ENDPOINT_XFER_BULK) continue;
                if (e.getDirection() == UsbConstants.USB_DIR_OUT) out = true;
                else in = true;
            }
            if (in && out) return usbInterface;
        }
        return null;
    }
}
