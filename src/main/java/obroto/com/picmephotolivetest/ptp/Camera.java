package obroto.com.picmephotolivetest.ptp;

import android.graphics.Bitmap;

import obroto.com.picmephotolivetest.ptp.model.LiveViewData;
import obroto.com.picmephotolivetest.ptp.model.ObjectInfo;

/**
 * A connected camera. Requests run in the camera's own order and answer through the listeners;
 * every callback arrives on the main thread.
 */
public interface Camera {

    interface CameraListener {
        void onCameraStarted(Camera camera);

        void onCameraStopped(Camera camera);

        void onNoCameraFound();

        void onError(String error);

        void onPropertyChanged(int property, int value);

        void onPropertyStateChanged(int property, boolean enabled);

        void onPropertyDescChanged(int property, int[] values);

        void onLiveViewStarted();

        void onLiveViewData(LiveViewData data);

        void onLiveViewStopped();

        /**
         * thumbnail is the camera's small preview, bitmap the decoded picture and rawImage its
         * JPEG bytes as stored on the camera.
         */
        void onCapturedPictureReceived(int objectHandle, String filename, Bitmap thumbnail, Bitmap bitmap, byte[] rawImage);

        void onBulbStarted();

        void onBulbExposureTime(int seconds);

        void onBulbStopped();

        void onFocusStarted();

        void onFocusEnded(boolean hasFocused);

        void onFocusPointsChanged();

        /** A picture was stored on the camera, for example a new shot. */
        void onObjectAdded(int handle, int format, String filename);

        void onObjectRemoved(int handle);
    }

    interface StorageInfoListener {
        void onStorageFound(int handle, String label);

        void onAllStoragesFound();

        void onImageHandlesRetrieved(int[] handles);
    }

    interface RetrieveImageInfoListener {
        void onImageInfoRetrieved(int objectHandle, ObjectInfo objectInfo, Bitmap thumbnail);
    }

    /** Answers through CameraListener.onCapturedPictureReceived. */
    void retrievePicture(int objectHandle);

    void retrieveStorages(StorageInfoListener listener);

    void retrieveImageHandles(StorageInfoListener listener, int storageId, int objectFormat);

    void retrieveImageInfo(RetrieveImageInfoListener listener, int objectHandle);

    String getDeviceInfo();
}
