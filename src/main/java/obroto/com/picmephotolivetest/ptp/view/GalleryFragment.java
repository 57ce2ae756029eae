package obroto.com.picmephotolivetest.ptp.view;

import android.app.Fragment;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import obroto.com.picmephotolivetest.Activity.LiveRoomActivity;
import obroto.com.picmephotolivetest.R;
import obroto.com.picmephotolivetest.ptp.Camera;
import obroto.com.picmephotolivetest.ptp.PtpCamera;
import obroto.com.picmephotolivetest.ptp.model.ObjectInfo;

/**
 * The live room's grid of the camera's photos: it loads the storages, the photo handles and each
 * photo's name, date and thumbnail, marks photos the room already has, and starts the uploads of
 * queued photos. One Map per photo, newest first, with the keys LiveRoomActivity documents.
 */
public class GalleryFragment extends Fragment implements Camera.StorageInfoListener, Camera.RetrieveImageInfoListener {
    public static boolean isPrintMode;

    public ArrayList<Map> allPhotoMaps = new ArrayList<>();
    /** Photos whose picture is being fetched or uploaded. */
    public List<Map> uploadingImgs = Collections.synchronizedList(new ArrayList<>());
    /** The most photos uploading at once. */
    public int totalCount = 3;
    public LiveRoomActivity liveRoomActivity;
    public GalleryAdapter galleryAdapter;
    public GridView galleryView;
    public StorageAdapter storageAdapter = new StorageAdapter();

    public final Set<Integer> infoRequested = new HashSet<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        liveRoomActivity = (LiveRoomActivity) getActivity();
        galleryView = (GridView) inflater.inflate(R.layout.ptp_gallery_fragment, container, false);
        galleryAdapter = new GalleryAdapter(getActivity(), this, allPhotoMaps) {
            // LiveRoomActivity sets the adapter again once it has loaded the room's photo names
            @Override
            public void registerDataSetObserver(DataSetObserver observer) {
                super.registerDataSetObserver(observer);
                markPhotosOnServer();
            }
        };
        galleryView.setAdapter(galleryAdapter);
        galleryView.setOnItemClickListener((parent, view, position, id) ->
                liveRoomActivity.bigImageClickListener.bigimgClick(position));
        return galleryView;
    }

    Camera camera() {
        return liveRoomActivity.getCamera();
    }

    public void changeColumns(int columns) {
        galleryView.setNumColumns(columns);
        galleryAdapter.notifyDataSetChanged();
    }

    /**
     * Starts queued photos (state 1) until totalCount are uploading: each becomes uploading (2) and
     * its picture is fetched, which LiveRoomActivity.onCapturedPictureReceived uploads. A photo
     * starts once its info is known, as its name and date make its object key.
     */
    public synchronized void checkUpload() {
        Camera camera = camera();
        if (camera == null) return;
        for (Map photo : new ArrayList<>(allPhotoMaps)) {
            if (uploadingImgs.size() >= totalCount) break;
            if (photo.get("state").equals(LiveRoomActivity.PHOTO_STATE_QUEUED) && photo.get("captureDate") != null) {
                photo.put("state", LiveRoomActivity.PHOTO_STATE_UPLOADING);
                photo.put("progress", 1f);
                if (!uploadingImgs.contains(photo)) uploadingImgs.add(photo);
                camera.retrievePicture((Integer) photo.get("objectHandle"));
            }
        }
        galleryView.post(galleryAdapter::notifyDataSetChanged);
    }

    /** A row drawn without a thumbnail asks for its photo's info once. */
    void onNewListItemCreated(GalleryAdapter.ViewHolder holder) {
        requestInfo(holder.objectHandle);
    }

    private void requestInfo(int handle) {
        Camera camera = camera();
        if (camera != null && infoRequested.add(handle)) camera.retrieveImageInfo(this, handle);
    }

    @Override
    public void onStorageFound(int handle, String label) {
        storageAdapter.add(handle);
    }

    /** Loads the photos of the card the room has chosen. */
    @Override
    public void onAllStoragesFound() {
        if (storageAdapter.getCount() == 0) return;
        int index = liveRoomActivity.storageIndex < storageAdapter.getCount() ? liveRoomActivity.storageIndex : 0;
        camera().retrieveImageHandles(this, storageAdapter.getItemHandle(index), PtpCamera.FORMAT_EXIF_JPEG);
    }

    /**
     * Adds the photos not listed yet, newest (the camera's last) first, and asks for the info of
     * each, which the upload by time and the matching with the room need.
     */
    @Override
    public void onImageHandlesRetrieved(int[] handles) {
        Set<Integer> listed = new HashSet<>();
        for (Map photo : allPhotoMaps) listed.add((Integer) photo.get("objectHandle"));
        for (int i = handles.length - 1; i >= 0; i--) {
            if (listed.contains(handles[i])) continue;
            Map<String, Object> map = new HashMap<>();
            map.put("state", LiveRoomActivity.PHOTO_STATE_WAITING);
            map.put("progress", 1.0f);
            map.put("property", 1);
            map.put("selected", 0);
            map.put("imageId", 0);
            map.put("objectHandle", handles[i]);
            allPhotoMaps.add(map);
        }
        galleryAdapter.setHandles(handles);
        liveRoomActivity.updateUploadedCount();
        for (Map photo : new ArrayList<>(allPhotoMaps)) requestInfo((Integer) photo.get("objectHandle"));
    }

    @Override
    public void onImageInfoRetrieved(int objectHandle, ObjectInfo objectInfo, Bitmap thumbnail) {
        Map found = null;
        for (Map photo : allPhotoMaps) {
            if (photo.get("objectHandle").equals(objectHandle)) {
                if (thumbnail != null) photo.put("thumbImg", thumbnail);
                photo.put("fileName", objectInfo.filename);
                photo.put("captureDate", captureMillis(objectInfo.captureDate));
                found = photo;
                break;
            }
        }
        markPhotosOnServer();
        galleryAdapter.notifyDataSetChanged();
        // a new photo queued for automatic upload starts now
        if (found != null && found.get("state").equals(LiveRoomActivity.PHOTO_STATE_QUEUED)) checkUpload();
    }

    /**
     * A waiting photo that the room already holds becomes uploaded (3), or hidden (6), with its
     * image id. The room names a photo by its object key, imgs/live/room/name_captureDate.JPG.
     */
    private void markPhotosOnServer() {
        if (liveRoomActivity.liveRoom == null || liveRoomActivity.imageInfoList.isEmpty()) return;
        Map<String, Map> byName = new HashMap<>();
        for (Map info : new ArrayList<>(liveRoomActivity.imageInfoList)) byName.put((String) info.get("fileName"), info);
        boolean changed = false;
        for (Map photo : allPhotoMaps) {
            String fileName = (String) photo.get("fileName");
            if (fileName == null || !photo.get("state").equals(LiveRoomActivity.PHOTO_STATE_WAITING)) continue;
            String key = "imgs/live/" + liveRoomActivity.liveRoom.id + "/" + fileName.split("\\.")[0]
                    + "_" + photo.get("captureDate") + ".JPG";
            Map info = byName.get(key);
            if (info == null) continue;
            photo.put("state", "0".equals(info.get("showStateFromApp"))
                    ? LiveRoomActivity.PHOTO_STATE_HIDDEN : LiveRoomActivity.PHOTO_STATE_UPLOADED);
            photo.put("imageId", Integer.parseInt((String) info.get("imageId")));
            changed = true;
        }
        if (changed) liveRoomActivity.updateUploadedCount();
    }

    /** The PTP date "YYYYMMDDThhmmss…" as milliseconds in this device's zone, or "". */
    static String captureMillis(String ptpDate) {
        if (ptpDate == null || ptpDate.length() < 15) return "";
        try {
            return "" + new SimpleDateFormat("yyyyMMdd'T'HHmmss", Locale.US).parse(ptpDate.substring(0, 15)).getTime();
        } catch (ParseException e) {
            return "";
        }
    }
}
