package obroto.com.picmephotolivetest.ptp.model;

/**
 * One frame of a camera's live view, as handed to CameraListener.onLiveViewData.
 */
public class LiveViewData {
}
