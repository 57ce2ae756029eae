/*
 * Loads a live room's intro video and its other videos into per-slot parallel lists, shows them
 * through UploadVideoAdapter, and saves the edited list back to the server. When a file is picked,
 * its slot is given a local path and, through requestVodAuth, a VideoId plus an auth/address pair
 * kept under the file's name. The VOD upload client's callbacks look that pair up by file name
 * when an upload starts and report progress into the dialog's UploadProgressAdapter. Once the
 * count of successful uploads equals the adapter's upload count, every row is sent in one PUT and
 * the list is loaded again. showDialog has to run before upload events arrive, because the
 * callbacks read uploadAdapter and the handler refreshes it.
 */
package obroto.com.picmephotolivetest.Activity.NewLiveroom;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.vod.upload.VODUploadCallback;
import com.alibaba.sdk.android.vod.upload.VODUploadClient;
import com.alibaba.sdk.android.vod.upload.VODUploadClientImpl;
import com.alibaba.sdk.android.vod.upload.common.UploadStateType;
import com.alibaba.sdk.android.vod.upload.model.UploadFileInfo;
import com.alibaba.sdk.android.vod.upload.model.VodInfo;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import obroto.com.picmephotolivetest.ApiUrls;
import obroto.com.picmephotolivetest.Model.LiveRoomModel;
import obroto.com.picmephotolivetest.Model.LiveVideoModel;
import obroto.com.picmephotolivetest.R;
import obroto.com.picmephotolivetest.Util.ActivityUtils.StatusBarUtil;
import obroto.com.picmephotolivetest.Util.NetworkUtil;
import obroto.com.picmephotolivetest.Util.UriUtil;
import obroto.com.picmephotolivetest.adapter.UploadVideoAdapter;
import obroto.com.picmephotolivetest.adapter.UploadProgressAdapter;
import obroto.com.picmephotolivetest.adapter.UploadedFile;

/**
 * Acts as the refresh listener for its own SwipeRefreshLayout, so a pull gesture goes straight to
 * onRefresh and from there to loadVideoList.
 */
public class EditUploadVideoActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Read once, in initOssUploader, as the region for the upload client; changing it later does
     * not affect a client that already exists.
     */
    public static String regionId = "cn-shanghai";
    /**
     * Passed once to setRecordUploadProgressEnabled in initOssUploader; like regionId, it only
     * matters before the client is built.
     */
    public static boolean checkpointEnabled = true;

    /**
     * Set to this activity in onCreate before any request or adapter uses it; Toasts and both
     * adapters take it.
     */
    private Context context;

    /**
     * The default instance is replaced in onCreate by the "model" extra; its id is sent as liveId
     * both when loading and in every saved row.
     */
    public LiveRoomModel liveRoom = new LiveRoomModel();
    /**
     * Replaced by a new adapter after each successful load. The upload callbacks read this field
     * at call time, so they always see the most recent adapter.
     */
    private UploadVideoAdapter videoAdapter;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;

    /**
     * Holds the intro video from the latest load; it only feeds slot 0 of the parallel lists.
     */
    private LiveVideoModel liveVideo = new LiveVideoModel();
    /**
     * Keys are slot indexes starting at 1, matching the parallel lists. A reload overwrites the
     * keys for the returned videos but keeps any higher keys from an earlier, longer load.
     */
    private HashMap<Integer,LiveVideoModel> videoMap = new HashMap<>();

    /**
     * These six lists are parallel and start at a fixed size, one entry per slot. Every write
     * here removes and re-inserts at the same index, so index i always describes the same slot;
     * only the adapter's row deletes shorten them. The adapter is built over these same list objects.
     */
    private ArrayList<String> videoPaths = new ArrayList<>(Arrays.asList("","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","",""));
    /**
     * VOD VideoId per slot: from the server for loaded videos, or written by requestVodAuth after
     * a file is picked; "" otherwise.
     */
    private ArrayList<String> vodVideoIds = new ArrayList<>(Arrays.asList("","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","",""));
    /**
     * Server video URL per slot; slot 0 takes the intro video's URL.
     */
    private ArrayList<String> videoUrls = new ArrayList<>(Arrays.asList("","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","",""));
    /**
     * Display name per slot; slot 0 is reset to "" on every load.
     */
    private ArrayList<String> videoNames = new ArrayList<>(Arrays.asList("","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","",""));
    /**
     * The isShowBannerLocation value per slot, kept as the string the model returns.
     */
    private ArrayList<String> bannerLocations = new ArrayList<>(Arrays.asList("","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","",""));
    /**
     * Server row id per slot; "" means the slot has no saved row yet.
     */
    private ArrayList<String> videoIds = new ArrayList<>(Arrays.asList("","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","",""));

    /**
     * Replaced by every successful requestVodAuth. A started upload takes the pair fetched for its
     * file name (fileAuths), and these only when there is none.
     */
    private String uploadAuth = "eyJTZWN1cml0eVRva2VuIjoiQ0FJUzJ3UjFxNkZ0NUIyeWZTaklyNG5TSWZIbHJJMFczSmFLWmxYOXFHOFdCTWHgZ4qNWJK1geVTICuHWYDLzSUPi0A4K4ljwPn4OHcme0YqxoNlQVNJYYj1A8GNTk2idZ4fPZEksqyAhANsffn7JVPRYYPkSQSqVZKEHanXKBtzHmB9J2T1e9LvM7TZFASHK0VqMAYPA5kwPTUKF3MEuWRZJvUAOk24z7xOV0L1TJEhsGYvDhT7GDIdfI4FVrKlhubzpoA6U7yZECevX6R2Y52vVzSRa7kzn7MPWDejAhk5hnUItQUjNLxNPFPrHqTerLdgE7DEI7iEWIA5ROH1Y7n7BGtNsSjdxz9brLTpC3E7H71oHDs6SBbpnSdjIXJ8V0u2GpuXIfSNJiKsDSOyDsg3P7p3jDUCJCcwrYWeq1KSOFvCdiSGA82HgDa5voZXrwMopRM1kVEOABkqBNTis3A6uTclhOpxMXZxc3k2VCzbLOSvSTDXLEPvFPOXLPw2ZSD2PMlUVJPAOCYLHYGyMMTUiDAZekPHNUuAQAf3J7Y0FCMBY6LOM1dxduKvI008AdhOuTpeP1Y5VKXSZBxJRLk2O6DyAPhNItNhDPNFw3dYJmJQzB0kjii7FOPiSiNrIcytA9ZnQpOKXNyOKRXOBu1QM5c9GURJRVy0RRytnPjlgTR5SX1SD4M4n6DGUzT6O8i7E6o0nVSZTHjeMYB5ppIIxoGHmJd3a5QpD6IubJGRWoRVhiSKrR3XA625HeVXCyBvnfkhDVQMZGUhr9Jyx0aXLPrcwTfWZfQSWA4gQ0q5Djv3TyhtIGwsK5W1URfLxWWhnYOCWyX0ZOFABwMeSXuEkD20MIHxdH1Yf0ZMyziwL3e4HWJ2yNfER7a8uVkbAHWIjpxaYidjVnVdn2kaVATIRhW1O8TBLu1ujvj9U7JTzy3zATLxzQnPw1kos0ijkeSgU5SfCY7rHRT6ADppzKlAhZorSUQ5NwVaL9lcTWQweA5yY0GDO3dqkRtTOdq9p3v8K0nYTSk5jRQKYhcPgWZhoCuCQjVdmBm6fXj7EIVDXBYJQ9Z8N9kDi7DpFCi6XPJqZoLAblHTznd4AriknC0COnrHEMU4Hp3bPiwrmaHuxzE7VaaNJ5T6NmAeuV0KnFUXeCrvbEUIVAOAZSRtPhSBNlm9LAVPFCu4QxoamYq5CO9ZjGXYAR11Hxd4Nh44N1K9MJV0pZRpRevnC1wahQWMDATQCYNSBYAnZolDJnuGFBipZqZdI31zBzOBjHRJmkHdC1odlCm7A6beIIFvnbNeD7qCGYP8Sxv8BCArLnDzS7Dwd1lvrGneVrclS9OPIo1OO1sTVOCFB3hZYEGrBKtleVnmK94FdJbwTJUKuGUqzsEYPMJViT2fQvgfMzNzPC3oKk9gTLBjLBj5BOjtZgsiPGBSE8Tyj4VQMRoZUDMlLOLhBiVJLWe8GVwnTpGNKZxJJAMAB6w9PmWjM3ndZXOgiLazUJihT6MuKtDgAYWcxoFvUrP3gUcyDTRuv08tRyUjTIV5NgreYuOsbR7kOjjjE32vg7tvahvoMDchqH==";
    /**
     * Partner of uploadAuth. The two are always replaced together and used as the fallback pair in
     * onUploadStarted.
     */
    private String uploadAddress = "eyJFbmRwb2ludCI6Imh0dHBzOi8vb3NzLWNuLXNoYW5naGFpLmFsaXl1bmNzLmNvbSIsIkJ1Y2tldCI6Im91dGluLWFlZDBiZjk3M2UyYzExZTliYzcxMDAxNjNlMDBiMTc0IiwiRmlsZU5hbWUiOiJjdXN0b21lclRyYW5zLzU2OTA5MTI3NDM4ZmE0NDc2MzQwMDY5YzgxMGEyY2Q3LzFmYjYxMThjLTE2OTlmMzkwMTY0LTAwMDQtNjgwNi1kY2UtOWQ3ZTMubXA0In0=";
    /**
     * Holds only the three fields from the latest auth response; each requestVodAuth overwrites
     * them, and only the VideoId is read back, for a log line.
     */
    private HashMap<String, String> vodAuthInfo = new HashMap<>();
    /**
     * Keyed by the last path segment alone, so two picked files with the same name in different
     * folders share one entry, and the later request overwrites the earlier pair.
     */
    private HashMap<String, String[]> fileAuths = new HashMap<>();

    //file uploader
    public VODUploadClient ossUploader;

    //dialog
    private Dialog dialog;
    /**
     * The dialog's progress list; it is rebound to a fresh adapter each time showDialog runs.
     */
    private ListView listView;
    /**
     * Created anew, over an empty list, by every showDialog call. The upload callbacks dereference
     * it, so they depend on the dialog having been shown.
     */
    public UploadProgressAdapter uploadAdapter;
    private Button confirmButton;
    /**
     * Built with the no-argument constructor inside onCreate, so it is bound to the main looper;
     * the upload callbacks post an empty message to it so that notifyDataSetChanged runs on the UI
     * thread.
     */
    private Handler handler;

    //variables
    public int uploadedCount = 0;


    /**
     * The order matters here: liveRoom must be set before the load thread reads liveRoom.id, and
     * initRecyclerView must come before that load so that its posted runnable finds recyclerView
     * and refreshLayout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_upload_video);
        context = this;
        // If the extra is a LiveRoomModel serialized by the caller, its id drives every request in
        // this screen.
        liveRoom = (LiveRoomModel) getIntent().getSerializableExtra("model");
        //setup status bar color
        StatusBarUtil.setStatusBarColor(this, Color.WHITE);

        //init video recycler view
        initRecyclerView();
        //load video list
        Thread loadVideo = new Thread(new Runnable() {
            @Override
            public void run() {
                loadVideoList();
            }
        });
        // loadVideoList only builds and enqueues an asynchronous request, so this thread ends at
        // once and the result arrives in the listener.
        loadVideo.start();
        //init oss uploader
        initOssUploader();
    }

    /**
     * The adapter receives the same list objects this activity writes to, so later in-place writes
     * show up after a notify without rebuilding it.
     */
    private void initRecyclerView(){
        videoAdapter = new UploadVideoAdapter(context,bannerLocations,videoPaths,vodVideoIds,videoUrls,videoNames,videoIds);
        recyclerView = findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(videoAdapter);
        // The scroll listener only calls the base methods, so scrolling behaves as it would with
        // no listener.
        recyclerView.setOnScrollListener(scrollListener);
        ImageView back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //refresh video list
        refreshLayout = findViewById(R.id.refresh);
        // The spinner this starts is stopped in loadVideoList's success runnable or in its error
        // paths.
        refreshLayout.setOnRefreshListener(this);
    }

    /**
     * The request code doubles as the slot index, so the picker has to be launched with the index
     * of the slot the file belongs to. Any result other than RESULT_OK leaves the slot unchanged.
     */
    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        //get video file
        if (resultCode == RESULT_OK) {
            Uri uri = data.getData();
            final String path = UriUtil.getPath(getBaseContext(),uri);
            // Removing and then re-inserting at requestCode keeps the list length and the slot
            // positions, as the parallel lists require.
            videoPaths.remove(requestCode);
            videoPaths.add(requestCode,path);
            Thread requestVodAuth = new Thread(new Runnable() {
                @Override
                public void run() {
                    // The file name is the last path segment; for example, ".../DCIM/clip.mp4"
                    // gives "clip.mp4". This name keys fileAuths and has to match the name
                    // onUploadStarted derives from the uploader's path. Passing 0 stores the auth
                    // without resuming the uploader.
                    requestVodAuth(requestCode,path.split("/")[path.split("/").length - 1],0);
                }
            });
            requestVodAuth.start();
        }
    }

    /**
     * GETs the room's videos by liveId. Only a ret_flag of "1" is processed; the "data" field is a
     * JSON string that is parsed a second time into an object holding "liveVideo" and "videos".
     */
    public void loadVideoList(){
        NetworkUtil.newGetBuilder(ApiUrls.baseUrl + ApiUrls.videoListPath)
                .addQueryParameter("liveId",String.valueOf(liveRoom.id))
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        Log.d("TAGVIDEO",jsonObject.toString());
                        try {
                            if (jsonObject.getString("ret_flag").equals("1")){
                                Gson gson = new Gson();
                                //parse data
                                String jsonData = jsonObject.getString("data");
                                JSONObject dataObject = new JSONObject(jsonData);
                                //intro video
                                String videoString = dataObject.getString("liveVideo");
                                liveVideo = gson.fromJson(videoString,new TypeToken<LiveVideoModel>(){}.getType());
                                // When the intro video parses to null, slot 0 keeps whatever it
                                // held before.
                                if (liveVideo != null) {
                                    // Slot 0 is the intro video: its id, URL and banner flag are
                                    // written, and its path, VideoId and name are reset to "".
                                    videoIds.remove(0);
                                    videoPaths.remove(0);
                                    vodVideoIds.remove(0);
                                    videoUrls.remove(0);
                                    videoNames.remove(0);
                                    bannerLocations.remove(0);
                                    videoIds.add(0, liveVideo.getId());
                                    videoPaths.add(0, "");
                                    vodVideoIds.add(0, "");
                                    videoUrls.add(0, liveVideo.getVideoUrl());
                                    videoNames.add(0, "");
                                    bannerLocations.add(0, liveVideo.getIsShowBannerLocation());
                                }
                                //other videos
                                String videoData = dataObject.getString("videos");
                                JSONArray videoArray = new JSONArray(videoData);
                                Log.d("TAGVIDEO",videoArray.toString());
                                // Array entry i fills slot i + 1. For example, three videos fill
                                // slots 1 to 3, and slot 4 onward keeps its previous values. The
                                // array must be shorter than the lists, because remove(i + 1)
                                // needs an existing index.
                                if (videoArray.length() != 0){
                                    for(int i = 0;i < videoArray.length(); i ++){
                                        LiveVideoModel video = gson.fromJson(videoArray.get(i).toString(),new TypeToken<LiveVideoModel>(){}.getType());
                                        videoMap.put(i + 1,video);
                                        videoIds.remove(i + 1);
                                        videoPaths.remove(i + 1);
                                        vodVideoIds.remove(i + 1);
                                        videoUrls.remove(i + 1);
                                        videoNames.remove(i + 1);
                                        bannerLocations.remove(i + 1);
                                        videoIds.add(i + 1,video.getId());
                                        // For loaded videos the path slot receives the server URL,
                                        // so a saved row has a non-empty path even though no local
                                        // file exists.
                                        videoPaths.add(i + 1,video.getVideoUrl());
                                        vodVideoIds.add(i + 1,video.getVideoIdVod());
                                        videoUrls.add(i + 1,video.getVideoUrl());
                                        videoNames.add(i + 1,video.getName());
                                        bannerLocations.add(i + 1,video.getIsShowBannerLocation());
                                    }
                                    Log.d("TAGVIDEO", String.valueOf(videoArray.length()));
                                    Log.d("TAGVIDEO", String.valueOf(videoMap.size()));
                                }
                                //video adapter
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        //load adapter
                                        videoAdapter = new UploadVideoAdapter(context,bannerLocations,videoPaths,vodVideoIds,videoUrls,videoNames,videoIds);
                                        recyclerView.setAdapter(videoAdapter);
                                        videoAdapter.notifyDataSetChanged();
                                        refreshLayout.setRefreshing(false);
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            refreshLayout.setRefreshing(false);
                            Toast.makeText(context,"加载失败",Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        Log.d("TAGVIDEO",anError.toString());
                        Toast.makeText(context,"加载失败",Toast.LENGTH_SHORT).show();
                        refreshLayout.setRefreshing(false);
                    }
                });
    }

    /**
     * Every pull reloads the whole list from the server, overwriting the slots the response
     * covers.
     */
    @Override
    public void onRefresh() {
        loadVideoList();
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////    file upload part    ///////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////

    private void initOssUploader() {
        // Built with the application context, so the upload client is not tied to the activity's
        // own context.
        ossUploader = new VODUploadClientImpl(getApplicationContext());
        ossUploader.setRegion(regionId);
        ossUploader.setRecordUploadProgressEnabled(checkpointEnabled);
        //refreshes the upload progress list
        handler = new Handler() {
            // Every message, whatever its contents, triggers a full refresh of the progress list.
            @Override
            public void handleMessage(Message msg) {
                uploadAdapter.notifyDataSetChanged();
            }
        };
        // All of the file-based callbacks find their dialog row by comparing the row's file name
        // with the last segment of the request's file path.
        VODUploadCallback callback = new VODUploadCallback() {
            @Override
            public void onUploadSucceed(UploadFileInfo request) {
                OSSLog.logDebug("onsucceed ------------------" + request.getFilePath());
                Log.d("OSS-Android-SDK","onsucceed ------------------" + request.getFilePath());
                // Only the first matching row that is not already marked SUCCESS is updated, so
                // two rows with the same name are completed one after the other.
                for (int i = 0; i < uploadAdapter.getCount(); i++) {

                    //match status and set status accordingly
                    if (uploadAdapter.getItem(i).getFileName().equals(request.getFilePath().split("/")[request.getFilePath().split("/").length - 1])&&!String.valueOf(UploadStateType.SUCCESS).equals(uploadAdapter.getItem(i).getStatus())) {
                        uploadAdapter.getItem(i).setProgress(100L);
                        uploadAdapter.getItem(i).setStatus(request.getStatus().toString());
                        handler.sendEmptyMessage(0);
                        break;
                    }
                }
                // Counts every success event, including one with no matching dialog row, and the
                // count is kept across saves.
                uploadedCount += 1;
                Log.d("TAGINDEX",uploadedCount + ";" + videoAdapter.getUploadCount());
                // The save starts only when the count equals the adapter's upload count exactly.
                // For example, with three picked files, the third success starts it, and the first
                // two only update their rows.
                if(uploadedCount == videoAdapter.getUploadCount()){
                    // The request map is built on a new thread; saveVideos then enqueues it
                    // asynchronously.
                    Thread saveVideo = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            //request head
                            LiveVideoModel head = videoAdapter.getHeadVideo();
                            HashMap<Integer,LiveVideoModel> body = videoAdapter.getVideoMap();
                            HashMap<String , String > requestMap = new HashMap<>();
                            requestMap.put("videos[0].name",head.getName());
                            requestMap.put("videos[0].isShowBannerLocation",head.getIsShowBannerLocation());
                            requestMap.put("videos[0].type",head.getType());
                            requestMap.put("videos[0].id",head.getId());
                            requestMap.put("videos[0].liveId", String.valueOf(liveRoom.id));
                            requestMap.put("videos[0].videoUrl",head.getVideoUrl());
                            //log
                            Log.d("TAGVIDEO",head.getVideoUrl());
                            //request body
                            for(int i = 1;i < videoAdapter.getItemCount(); i ++){
                                LiveVideoModel item = body.get(i);
                                requestMap.put("videos[" + i + "].name",item.getName());
                                requestMap.put("videos[" + i + "].isShowBannerLocation",item.getIsShowBannerLocation());
                                requestMap.put("videos[" + i + "].videoIdVod", item.getVideoIdVod());
                                requestMap.put("videos[" + i + "].type", item.getType());
                                requestMap.put("videos[" + i + "].id", item.getId());
                                requestMap.put("videos[" + i + "].liveId", String.valueOf(liveRoom.id));
                                // A row that has a VOD VideoId is sent with an empty videoUrl, and
                                // a row without one keeps its URL. For example, a newly uploaded
                                // file sends its VideoId and "", while an older URL-only video
                                // sends "" and its URL.
                                if (item.getVideoIdVod().equals("")){
                                    requestMap.put("videos[" + i + "].videoUrl", item.getVideoUrl());
                                }else {
                                    requestMap.put("videos[" + i + "].videoUrl", "");
                                }
                            }
                            saveVideos(requestMap);
                        }
                    });
                    saveVideo.start();
                }
            }

            // A failure marks the first row with the matching name, whatever its status, and
            // leaves its progress as it was. uploadedCount does not move, so a failed file holds
            // back the save.
            @Override
            public void onUploadFailed(UploadFileInfo request, String code, String message) {
                OSSLog.logError("onfailed ------------------ " + request.getFilePath() + " " + code + " " + message);
                Log.d("OSS-Android-SDK","onfailed ------------------ " + request.getFilePath() + " " + code + " " + message);
                for (int i = 0; i < uploadAdapter.getCount(); i++) {
                    if (uploadAdapter.getItem(i).getFileName().equals(request.getFilePath().split("/")[request.getFilePath().split("/").length - 1])) {
                        // error message
                        uploadAdapter.getItem(i).setStatus(request.getStatus().toString());
                        handler.sendEmptyMessage(0);
                        break;
                    }
                }
            }

            // Progress is an integer percentage: 2,621,440 of 10,485,760 bytes gives 262,144,000 /
            // 10,485,760 = 25. A totalSize of zero would divide by zero here.
            @Override
            public void onUploadProgress(UploadFileInfo request, long currentSize, long totalSize) {
                OSSLog.logDebug("onProgress ------------------ " + request.getFilePath() + " " + currentSize + " " + totalSize);
                Log.d("OSS-Android-SDK","onProgress ------------------ " + request.getFilePath() + " " + currentSize + " " + totalSize);
                for (int i = 0; i < uploadAdapter.getCount(); i++) {
                    //match status
                    if (uploadAdapter.getItem(i).getFileName().equals(request.getFilePath().split("/")[request.getFilePath().split("/").length - 1])&&!String.valueOf(UploadStateType.SUCCESS).equals(uploadAdapter.getItem(i).getStatus())) {
                        uploadAdapter.getItem(i).setProgress(currentSize * 100 / totalSize);
                        uploadAdapter.getItem(i).setStatus(request.getStatus().toString());
                        handler.sendEmptyMessage(0);
                        break;
                    }
                }
            }

            // Resumes with the shared uploadAuth, which is the most recently fetched auth, not the
            // entry in fileAuths for the file in progress.
            @Override
            public void onUploadTokenExpired() {
                OSSLog.logError("onExpired ------------- ");
                Log.d("OSS-Android-SDK","onExpired ------------- ");
                ossUploader.resumeWithAuth(uploadAuth);
            }

            // Both retry callbacks only log; the SDK carries on with the retry itself.
            @Override
            public void onUploadRetry(String code, String message) {
                OSSLog.logError("onUploadRetry ------------- ");
                Log.d("OSS-Android-SDK","onUploadRetry ------------- ");
            }

            @Override
            public void onUploadRetryResume() {
                OSSLog.logError("onUploadRetryResume ------------- ");
                Log.d("OSS-Android-SDK","onUploadRetryResume ------------- ");
            }

            // A file whose name has no entry in fileAuths falls back to the shared uploadAuth and
            // uploadAddress, which hold the latest response or their initial values.
            @Override
            public void onUploadStarted(UploadFileInfo request) {
                OSSLog.logError("onUploadStarted ------------- ");
                Log.d("OSS-Android-SDK","onUploadStarted ------------- ");
                Log.d("OSS-Android-SDK","fileName:" + request.getFilePath().split("/")[request.getFilePath().split("/").length - 1]);
                // Each started request is given the auth and address pair fetched for its file name,
                // so every picked file goes to its own VideoId.
                String[] auth = fileAuths.get(request.getFilePath().split("/")[request.getFilePath().split("/").length - 1]);
                ossUploader.setUploadAuthAndAddress(request, auth != null ? auth[0] : uploadAuth, auth != null ? auth[1] : uploadAddress);
                OSSLog.logError("file path:" + request.getFilePath() + ", endpoint: " + request.getEndpoint() + ", bucket:"
                        + request.getBucket() + ", object:" + request.getObject() + ", status:" + request.getStatus());
                Log.d("OSS-Android-SDK","file path:" + request.getFilePath() + ", endpoint: " + request.getEndpoint() + ", bucket:"
                        + request.getBucket() + ", object:" + request.getObject() + ", status:" + request.getStatus());
            }
        };
        // The callback is registered first, and the part size, template group and storage location
        // are then set on the same client.
        ossUploader.init(callback);
        // 1,048,576 bytes is 1 MiB, so a 10 MiB file goes up in 10 parts.
        ossUploader.setPartSize(1048576L);
        ossUploader.setTemplateGroupId("xxx");
        ossUploader.setStorageLocation("xxx");
    }

    /**
     * Every field is derived from id. For example, id 5 gives a title and a description ending in
     * 5, category 5, a tag ending in 5, and a cover URL ending in "5.jpg", with watermark off and
     * priority 7.
     */
    public VodInfo buildTestItem(int id) {
        VodInfo vodInfo = new VodInfo();
        vodInfo.setTitle("标题\uD83D\uDE04\uD83D\uDE04\uD83D\uDE04\uD83D\uDE04\uD83D\uDE04\uD83D\uDE04\uD83D\uDE04\uD83D\uDE04" + id);
        vodInfo.setDesc("描述." + id);
        vodInfo.setCateId(id);
        vodInfo.setIsProcess(true);
        vodInfo.setCoverUrl("http://www.taobao.com/" + id + ".jpg");
        List<String> tags = new ArrayList<>();
        tags.add("标签" + id);
        vodInfo.setTags(tags);
        vodInfo.setIsShowWaterMark(false);
        vodInfo.setPriority(7);
        return vodInfo;
    }

    /**
     * Stores the returned VideoId in the slot's vodVideoIds entry and keeps the auth and
     * address for the file name (also as the shared pair). Pass startUpload as 1 to also push the new auth into the uploader right away. Any
     * exception, or a network error, leaves earlier state as it was and shows nothing.
     */
    public void requestVodAuth(final int index, final String fileName , final int startUpload){
        // The fileName query is the bare name passed in, and the response fields are read from the
        // top level of the JSON object.
        NetworkUtil.newGetBuilder(ApiUrls.baseUrl + ApiUrls.uploadVodAuthPath)
                .addQueryParameter("fileName",fileName)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject object) {
                        try {
                            vodAuthInfo.put("VideoId",object.getString("VideoId"));
                            vodAuthInfo.put("UploadAddress",object.getString("UploadAddress"));
                            vodAuthInfo.put("UploadAuth",object.getString("UploadAuth"));
                            // The in-place replace at index keeps the parallel lists aligned, the
                            // same way onActivityResult does.
                            vodVideoIds.remove(index);
                            vodVideoIds.add(index,object.getString("VideoId"));
                            uploadAuth = object.getString("UploadAuth");
                            uploadAddress = object.getString("UploadAddress");
                            // Stored under the same fileName that onUploadStarted rebuilds from
                            // the uploader's path, which is how each upload finds its own pair.
                            fileAuths.put(fileName, new String[]{uploadAuth, uploadAddress});
                            if (startUpload == 1){
                                ossUploader.resumeWithAuth(uploadAuth);
                            }
                            // Only this slot's row is redrawn, so it shows its new VideoId.
                            videoAdapter.notifyItemChanged(index);
                            Log.d("TAGSTRING",String.valueOf(vodAuthInfo.get("VideoId")));
                        } catch (Exception e) {

                        }
                    }

                    @Override
                    public void onError(ANError anError) {

                    }
                });
    }

    /**
     * requestMap must use the videos[i].field keys built in the success callback. After a save the
     * list is loaded again, so saved rows take their server ids and a second save updates them.
     */
    public void saveVideos(HashMap<String , String > requestMap){
        // PUTs every videos[i].field entry as a form body parameter in a single request.
        NetworkUtil.newPutBuilder(ApiUrls.baseUrl + ApiUrls.videoSavePath)
                .addBodyParameter(requestMap)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject object) {
                        Log.d("TAGSAVEINFO",object.toString());
                        Toast.makeText(context,"保存成功",Toast.LENGTH_SHORT).show();
                        loadVideoList();
                    }

                    @Override
                    public void onError(ANError anError) {
                        // A failed save only shows a toast: uploadedCount stays equal to the
                        // upload count, and the list is not reloaded.
                        Toast.makeText(context,"保存失败",Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * PUTs only the row id to the delete endpoint; this method neither touches the local lists nor
     * reloads them.
     */
    public void deleteVideo(String id){
        NetworkUtil.newPutBuilder(ApiUrls.baseUrl + ApiUrls.videoDeletePath)
                .addBodyParameter("id",id)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject object) {
                        Toast.makeText(context,"删除成功",Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError(ANError anError) {
                        Toast.makeText(context,"删除失败",Toast.LENGTH_SHORT).show();
                    }
                });
    }


    /**
     * Each call creates a new dialog and, through initDialogViews, a new empty progress list. The
     * width is MATCH_PARENT so the dialog spans the screen, and since it cannot be cancelled, only
     * the confirm button closes it.
     */
    public void showDialog() {
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        View diaView = LayoutInflater.from(this).inflate(R.layout.view_dialog, null);
        dialog.setContentView(diaView);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window dialogWindow = dialog.getWindow();
        lp.copyFrom(dialogWindow.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.show();
        dialogWindow.setAttributes(lp);
        dialog.setCancelable(false);
        initDialogViews(diaView);
        setConfirmListener();
    }

    /**
     * Depends on showDialog having created the dialog first.
     */
    public void dismissDialog() {
        dialog.dismiss();
    }

    /**
     * The row list starts empty every time, so callbacks for uploads tracked by an earlier dialog
     * find no row here.
     */
    private void initDialogViews(View view) {
        ArrayList<UploadedFile> list = new ArrayList<>();
        uploadAdapter = new UploadProgressAdapter(this, R.layout.listitem, list);
        listView = view.findViewById(R.id.listView);
        listView.setAdapter(uploadAdapter);
        confirmButton = view.findViewById(R.id.bt_confirm);
    }

    /**
     * Confirming only closes the dialog; uploads keep running and their callbacks keep updating
     * uploadAdapter.
     */
    private void setConfirmListener() {
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }

        });
    }

    //scroll listener
    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        // Both overrides only defer to RecyclerView's own handling.
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

        }
    };

}
