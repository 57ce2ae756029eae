/*
 * Stand-in for the USB camera service, which needs a camera these machines lack: it connects a
 * FolderCamera over the given folders, one storage card each. The app's start and the tests install
 * it with PtpService.Singleton.setInstance(new FolderPtpService(folder)), or (card1, card2).
 */
package camera;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.io.File;

import obroto.com.picmephotolivetest.ptp.Camera;
import obroto.com.picmephotolivetest.ptp.PtpService;

public class FolderPtpService implements PtpService {
    private final File[] folders;
    private Camera.CameraListener listener;
    private FolderCamera camera;

    public FolderPtpService(File... folders) {
        this.folders = folders;
    }

    @Override
    public void setCameraListener(Camera.CameraListener listener) {
        this.listener = listener;
        if (camera != null) camera.setListener(listener);
    }

    /** With no first folder there is no camera. */
    @Override
    public void initialize(Context context, Intent intent) {
        if (camera != null && !camera.isRunning()) camera = null;
        if (camera != null) {
            if (listener != null) listener.onCameraStarted(camera);
            return;
        }
        if (!folders[0].isDirectory()) {
            new Handler(Looper.getMainLooper()).post(() -> {
                if (listener != null) listener.onNoCameraFound();
            });
            return;
        }
        camera = new FolderCamera(folders);
        camera.setListener(listener);
        camera.start();
    }

    @Override
    public void shutdown() {
        if (camera != null) camera.shutdown();
        camera = null;
    }
}
