package obroto.com.picmephotolivetest.ptp;

import android.content.Context;
import android.content.Intent;

/**
 * Finds and connects the camera, and reports to one CameraListener.
 */
public interface PtpService {

    void setCameraListener(Camera.CameraListener listener);

    /** Reports onCameraStarted once a camera is ready, or onNoCameraFound. */
    void initialize(Context context, Intent intent);

    void shutdown();

    /**
     * The one service of the app; the USB service unless another was installed. Leaving a live room
     * sets it to null after shutting it down, and the next room gets the installed one again, which
     * shutdown left as new.
     */
    class Singleton {
        private static PtpService instance;
        private static PtpService installed;

        public static PtpService getInstance(Context context) {
            if (instance == null) {
                instance = installed != null ? installed : new PtpUsbService(context.getApplicationContext());
            }
            return instance;
        }

        public static void setInstance(PtpService service) {
            instance = service;
            if (service != null) installed = service;
        }
    }
}
