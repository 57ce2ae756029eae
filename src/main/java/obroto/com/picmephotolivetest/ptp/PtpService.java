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

    /** The one service of the app; the USB service unless another was set. */
    class Singleton {
        private static PtpService instance;

        public static PtpService getInstance(Context context) {
            if (instance == null) {
                instance = new PtpUsbService(context.getApplicationContext());
            }
            return instance;
        }

        public static void setInstance(PtpService service) {
            instance = service;
        }
    }
}
