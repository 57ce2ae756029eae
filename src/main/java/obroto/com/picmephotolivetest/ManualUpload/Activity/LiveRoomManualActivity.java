/*
 * Lets the user collect photos for one live room into an upload grid and choose the upload quality
 * and the room's process tag. Photos arrive from the in-app multi-picker through galleryCallback,
 * or as file paths returned by the Wi-Fi SD card screen in onActivityResult. Each batch becomes
 * PhotoUploadItem entries at the front of photoItems, and message 1 to the handler refreshes the
 * grid and the count. Tags are fetched from the server, and the chosen tag position and resolution
 * level persist in the "upload" preferences. When the SD card screen returns on a Wi-Fi network
 * without validated internet, the process is bound to a cellular network, and leaving the screen
 * clears that binding.
 */
package obroto.com.picmephotolivetest.ManualUpload.Activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.galleryfinal.model.PhotoInfo;
import cn.finalteam.galleryfinal.FunctionConfig;
import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.ThemeConfig;

import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.google.gson.Gson;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import obroto.com.picmephotolivetest.ApiUrls;
import obroto.com.picmephotolivetest.ManualUpload.GalleryImageLoader;
import obroto.com.picmephotolivetest.ManualUpload.GalleryScrollListener;
import obroto.com.picmephotolivetest.ManualUpload.adapter.ManualUploadAdapter;
import obroto.com.picmephotolivetest.ManualUpload.model.PhotoUploadItem;
import obroto.com.picmephotolivetest.Model.LiveRoomModel;
import obroto.com.picmephotolivetest.Model.TagModel;
import obroto.com.picmephotolivetest.R;
import obroto.com.picmephotolivetest.Util.DialogUtil;
import obroto.com.picmephotolivetest.Util.NetworkUtil;
import obroto.com.picmephotolivetest.Util.exif.ExifReader;
import obroto.com.picmephotolivetest.Util.ActivityUtils.StatusBarUtil;
import obroto.com.picmephotolivetest.adapter.TagListAdapter;

public class LiveRoomManualActivity extends AppCompatActivity implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener{

    /**
     * Set to this activity in onCreate and used for dialogs, toasts and the "upload" preferences,
     * so none of those work before onCreate runs.
     */
    private Context context;
    /**
     * Read from the "LiveRoomModel" intent extra; its id keys the tag request and the saved tag,
     * and its enhancement flag gates the higher quality levels.
     */
    private LiveRoomModel liveRoom;
    private GalleryFinal.OnHanlderResultCallback galleryCallback;
    /**
     * Built in initGallery and passed to every openGalleryMuti call, limiting a pick to 8 photos
     * with photoList as the preselected list.
     */
    private FunctionConfig galleryConfig;
    private List<PhotoInfo> photoList;
    private ManualUploadAdapter photoAdapter;
    private TagListAdapter tagAdapter;
    private ConnectivityManager connectivityManager;
    /**
     * Holds the most recent cellular request that has not fired yet; onAvailable sets it back to
     * null once it binds, and onDestroy unregisters whatever is left.
     */
    private ConnectivityManager.NetworkCallback networkCallback;

    private ImageView backView;
    private TextView titleView;
    private TextView localTextView;
    private TextView allPhotoCountView;
    private TextView qualityView;
    private TextView wifiSdcardView;
    /**
     * Cleared and refilled in place by loadTags rather than replaced, so the list object given to
     * TagListAdapter in setupTagList stays the same one.
     */
    public ArrayList<TagModel> tags;
    /**
     * A position in tags, not a tag id; 0 when nothing valid is saved for this room.
     */
    public int selectedTag = 0;
    private GridView photoGridView;
    /**
     * Shared with ManualUploadAdapter; the newest batch of photos is always inserted at the front.
     */
    private List<PhotoUploadItem> photoItems;

    /**
     * Quality level, where 0, 1 and 2 match the three rows of the resolution dialog; a missing
     * preference becomes 2.
     */
    private int resolution = 0;

    /**
     * Holds the row ticked while the resolution dialog is open, and is copied into resolution only
     * when the user confirms.
     */
    private int selectedResolution = 0;

    /**
     * Request code for the gallery picker; the SD card screen is started with code 1, and
     * onActivityResult does not check either code.
     */
    private final int requestCode = 1001;
    public int imageMaxSize = 1800;
    public int quality = 80;

    private List<String> pickedPaths;

    /**
     * Created when the activity is constructed, so messages are handled on the main thread and may
     * touch views. Message 1 also rewrites the count from photoItems.size(), which overrides the
     * running total set in galleryCallback.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @SuppressLint("SetTextI18n")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    photoAdapter.notifyDataSetChanged();
                    // The adapter is set again after the notify, which rebinds the grid to it.
                    photoGridView.setAdapter(photoAdapter);
                    break;
                case 1: // refresh view
                    allPhotoCountView.setText(photoItems.size() + "");
                    photoAdapter.notifyDataSetChanged();
                    photoGridView.setAdapter(photoAdapter);
                    break;
                default:
                    break;
            }

        }
    };


    /**
     * The picker callback is built here, before onCreate, but it touches allPhotoCountView only
     * when a pick finishes, and by then the views are bound.
     */
    public LiveRoomManualActivity() {
        photoList = new ArrayList<>();
        photoItems = new ArrayList<>();
        pickedPaths = new LinkedList<>();
        tags = new ArrayList<>();
        galleryCallback = new GalleryFinal.OnHanlderResultCallback() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onHanlderSuccess(int requestCode, List<PhotoInfo> resultList) {
                // Adds the number picked to the shown count, for example "3" plus 2 photos gives
                // "5". Message 1 then replaces the count with photoItems.size().
                if (resultList!=null){
                    if(allPhotoCountView.getText()!="0") {
                        String count=allPhotoCountView.getText().toString();
                        allPhotoCountView.setText(String.valueOf(Integer.parseInt(count)+resultList.size()));
                    } else {
                        allPhotoCountView.setText(String.valueOf(resultList.size()));
                    }
                    // Items must be added before the refresh message is sent, or the handler would
                    // draw the old list and count.
                    addPhotos(resultList);
                    handler.sendEmptyMessage(1);
                }
            }

            @Override
            public void onHanlderFailure(int resultCode, String errorMsg) {
                Toast.makeText(LiveRoomManualActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
            }
        };
    }



    @SuppressLint({"SetTextI18n", "Assert"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.live_room_manual);
        StatusBarUtil.setStatusBarColor(LiveRoomManualActivity.this, Color.WHITE);
        // A missing extra leaves liveRoom null, and the title, tag request and quality checks
        // below all dereference it.
        liveRoom = (LiveRoomModel) getIntent().getSerializableExtra("LiveRoomModel");
        connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

        // Order matters: initGallery binds the views that applyResolution writes to, and
        // setupTagList creates the tagAdapter that the loadTags response updates.
        initGallery();
        applyResolution();
        setupTagList();
        loadTags();

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears any cellular binding before the screen closes, so later traffic in the
                // process follows the default route.
                unbindNetwork();
                finish();
            }
        });

        localTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GalleryFinal.openGalleryMuti(requestCode, galleryConfig, galleryCallback);
            }
        });

        qualityView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any nonzero flag opens the chooser here, while applyResolution honours a saved
                // level only when the flag is exactly 1. Otherwise a non-cancelable notice
                // appears, and its only button does nothing beyond closing it.
                if (liveRoom.isPictureQulityEnhance != 0) {
                    showResolutionDialog();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage("请先购买图片增强增值服务");
                    builder.setCancelable(false);
                    builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    });
                    builder.show();
                }
            }
        });

        wifiSdcardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The SD card screen is offered only on API 23 and above. The binding is cleared
                // first, so that screen's traffic uses the system default network, and its result
                // returns to onActivityResult.
                if (Build.VERSION.SDK_INT >= 23) {
                    unbindNetwork();
                    Intent intent = new Intent(context, WifiSdcardWebActivity.class);
                    startActivityForResult(intent, 1);
                } else {
                    Toast.makeText(context, "本功能只适用于系统为 Android 6.0以上版本手机", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // For example, id 42 and name "Hall" give "(42)Hall".
        titleView.setText("(" + liveRoom.id +")" + liveRoom.name);
    }


    /**
     * Calls GalleryFinal.init with the theme, the pick limit and the image loader, then binds all
     * views and the photo grid. It must run before any view is used.
     */
    private void initGallery() {
        // 相册选择器的主题与选择配置
        ThemeConfig themeconfig= new ThemeConfig.Builder()
                .setTitleBarBgColor(Color.WHITE)
                .setTitleBarTextColor(Color.BLACK)
                .setTitleBarIconColor(Color.BLACK)
                .setFabNornalColor(Color.DKGRAY)
                .setFabPressedColor(Color.BLACK)
                .setCheckNornalColor(Color.LTGRAY)
                .setCheckSelectedColor(Color.DKGRAY)
                .setIconBack(R.drawable.icon_nav_back)
                .build();
        galleryConfig = new FunctionConfig.Builder()
                .setSelected(photoList)
                .setMutiSelectMaxSize(8)
                .build();
        GalleryImageLoader imageLoader = new GalleryImageLoader();
        GalleryScrollListener scrollListener = new GalleryScrollListener(false, true);
        GalleryFinal.init(new cn.finalteam.galleryfinal.CoreConfig.Builder(this, imageLoader, themeconfig)
                .setFunctionConfig(galleryConfig)
                .setPauseOnScrollListener(scrollListener)
                .setNoAnimcation(true).build());

        wifiSdcardView = findViewById(R.id.manual_wifi_sdcard);
        qualityView = findViewById(R.id.manual_img_quality);
        localTextView = findViewById(R.id.manual_local_textview);
        backView = findViewById(R.id.back);
        titleView = findViewById(R.id.nav_title);
        allPhotoCountView = findViewById(R.id.allPhotoText);
        photoGridView = findViewById(R.id.manual_gv);
        // The adapter receives quality and imageMaxSize as they stand now, and onCreate calls this
        // before applyResolution, so it gets the field defaults of 80 and 1800.
        photoAdapter = new ManualUploadAdapter(LiveRoomManualActivity.this, photoItems, liveRoom, quality, imageMaxSize);
        photoGridView.setOnScrollListener(this);
        photoGridView.setOnItemClickListener(this);
        photoGridView.setAdapter(photoAdapter);
    }

    /**
     * Shows a progress dialog and requests the room's live info by liveId. On success or a
     * JSONException the dialog is dismissed, and a network error dismisses it too. Only a ret_flag
     * of "1" touches the tag list.
     */
    public void loadTags() {
        DialogUtil.showProgressDialog(context, "加载中", "");

        NetworkUtil.newGetBuilder(ApiUrls.baseUrl + ApiUrls.liveInfoPath)
                .addQueryParameter("liveId", String.valueOf(liveRoom.id))
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {

                        try {
                            if (jsonObject.getString("ret_flag").equals("1")) {
                                tags.removeAll(tags);
                                Gson gson = new Gson();
                                // getString returns the text form of the "data" value, so it
                                // parses whether the server sends a nested object or a string
                                // holding one.
                                String result = jsonObject.getString("data");
                                JSONObject json = new JSONObject(result);
                                result = json.getString("tags");

                                JSONArray jsonArray = new JSONArray(result);
                                for (int j = 0; j < jsonArray.length(); j ++) {
                                    TagModel tag = gson.fromJson(jsonArray.get(j).toString(), TagModel.class);
                                    tags.add(tag);
                                }
                                // With no tags from the server, a single placeholder with the
                                // fixed id 9999999 and the room's "id" from data is added, so
                                // position 0 is always valid afterwards.
                                if (jsonArray.length() == 0) {
                                    TagModel tagModel = new TagModel();
                                    tagModel.id = 9999999;
                                    tagModel.tagName = "全部";
                                    tagModel.liveId = json.getInt("id");
                                    tags.add(tagModel);
                                }
                                SharedPreferences preferences = context.getSharedPreferences("upload", MODE_PRIVATE);
                                // The stored value is a list position, not a tag id, and it is
                                // kept per room under the key "<roomId>tag" (for example "42tag").
                                // The -100 default means nothing is saved yet, and it maps to
                                // position 0, as does a position beyond the room's tags now.
                                selectedTag = preferences.getInt(liveRoom.id + "tag", -100);
                                if (selectedTag == -100 || selectedTag >= tags.size()) {
                                    selectedTag = 0;
                                }
                                // The adapter tracks the highlighted row separately from
                                // selectedTag, so both must be set.
                                tagAdapter.selectedPosition = selectedTag;
                                tagAdapter.notifyDataSetChanged();
                            }
                            DialogUtil.dismissProgressDialog();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            DialogUtil.dismissProgressDialog();
                        }
                    }

                    @Override
                    public void onError(com.androidnetworking.error.ANError anError) {
                        DialogUtil.dismissProgressDialog();
                    }
                });
    }

    /**
     * Shows the tags in a horizontal list over the shared tags list. Tapping the current tag does
     * nothing; any other tag asks for confirmation before it becomes selected.
     */
    public void setupTagList() {
        RecyclerView tagListView = findViewById(R.id.tagRecycle);
        tagAdapter = new TagListAdapter(this,tags, tagListView);
        tagListView.setAdapter(tagAdapter);
        tagListView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL,false));
        tagAdapter.listener = new TagListAdapter.OnTagClickListener() {
            @Override
            public void onItemClick(View view, final int position) {
                if (position == selectedTag) return;
                String message = "是否进入流程标签\"" + tags.get(position).tagName + "\"";
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(message);
                builder.setPositiveButton("取消",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                });
                // The confirming action is on the negative button and the no-op on the positive
                // one, so the on-screen placement follows the platform's layout for those roles.
                builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        tagAdapter.selectedPosition = position;
                        selectedTag = position;
                        tagAdapter.notifyDataSetChanged();
                        SharedPreferences preferences = context.getSharedPreferences("upload", MODE_PRIVATE);
                        SharedPreferences.Editor editor = preferences.edit();
                        // Written under the same "<roomId>tag" key that loadTags reads, so
                        // choosing position 3 in room 42 stores 3 under "42tag". apply() writes to
                        // disk in the background.
                        editor.putInt(liveRoom.id + "tag", selectedTag);
                        editor.apply();
                    }
                });
                builder.show();

            }
        };
    }

    /**
     * Turns the saved level into a label, a maximum image size and a JPEG quality: 0 gives 2500
     * and 100, 1 gives 2200 and 90, and anything else gives 1800 and 80. A saved 0 with the flag
     * set to 0 applies the standard values, but resolution stays 0, so the chooser would tick row
     * 0.
     */
    private void applyResolution() {
        SharedPreferences preferences = context.getSharedPreferences("upload", MODE_PRIVATE);
        resolution = preferences.getInt("resolution", -1);
        if (resolution == -1) resolution = 2;
        if (resolution == 0 && liveRoom.isPictureQulityEnhance == 1) {
            qualityView.setText("超清");
            imageMaxSize = 2500;
            quality = 100;
        } else if (resolution == 1 && liveRoom.isPictureQulityEnhance == 1) {
            qualityView.setText("高清");
            imageMaxSize = 2200;
            quality = 90;
        } else {
            qualityView.setText("标清");
            imageMaxSize = 1800;
            quality = 80;
        }
    }

    private void showResolutionDialog() {
        final String[] items = {"超清(2500*1875)","高清(2200*1650)","标清(1800*1350)"};
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("选择传图质量");
        // Resetting from resolution on every opening means a cancelled dialog leaves no pending
        // choice behind.
        selectedResolution = resolution;
        builder.setSingleChoiceItems(items, resolution, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                selectedResolution = which;
            }
        });
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only this button changes anything: it stores the level, then applies the same
                // three mappings as applyResolution, without the flag check, since the click
                // handler has already checked it.
                resolution = selectedResolution;
                SharedPreferences preferences = context.getSharedPreferences("upload", MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("resolution", resolution);
                editor.apply();
                if (resolution == 0) {
                    qualityView.setText("超清");
                    imageMaxSize = 2500;
                    quality = 100;
                } else if (resolution == 1) {
                    qualityView.setText("高清");
                    imageMaxSize = 2200;
                    quality = 90;
                } else {
                    qualityView.setText("标清");
                    imageMaxSize = 1800;
                    quality = 80;
                }
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key clears the cellular binding and finishes here, and the event still goes to
        // super afterwards.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            unbindNetwork();
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // A cellular request still waiting must not bind the process after the screen is gone.
        if (networkCallback != null) connectivityManager.unregisterNetworkCallback(networkCallback);
        super.onDestroy();
    }

    /**
     * Builds one item per picked photo with progress 0, state 0 and an EXIF-based time, and
     * inserts each at index i so a batch keeps its order ahead of older items. With [A,B] present,
     * adding [C,D] gives [C,D,A,B].
     */
    private void addPhotos(List<PhotoInfo> list) {
        for (int i = 0; i < list.size(); i ++) {
            PhotoUploadItem photoUploadItem = new PhotoUploadItem();
            PhotoInfo photoInfo = list.get(i);
            String path = photoInfo.getPhotoPath();
            photoUploadItem.setPhotoId(photoInfo.getPhotoId());
            photoUploadItem.setPath(path);
            photoUploadItem.setTime(getPhotoTime(path));
            photoUploadItem.setProgress(0.0f);
            photoUploadItem.setState(0);
            // Takes the file name and keeps the text before its first dot, so
            // "/sdcard/DCIM/IMG_01.jpg" gives "IMG_01" and "a.b.jpg" gives "a".
            photoUploadItem.setName(path.substring(path.lastIndexOf("/") + 1, path.length()).split("\\.")[0] + "");
            photoItems.add(i, photoUploadItem);
        }
    }

    /**
     * Works like addPhotos for plain path strings from the SD card screen, except that no photo id
     * is set.
     */
    private void addPaths(List<String> list) {
        for (int i = 0; i < list.size(); i ++) {
            PhotoUploadItem photoUploadItem = new PhotoUploadItem();
            String path = list.get(i);
            photoUploadItem.setPath(path);
            photoUploadItem.setTime(getPhotoTime(path));
            photoUploadItem.setProgress(0.0f);
            photoUploadItem.setState(0);
            photoUploadItem.setName(path.substring(path.lastIndexOf("/") + 1, path.length()).split("\\.")[0] + "");
            photoItems.add(i, photoUploadItem);
        }
    }

    /**
     * Returns epoch milliseconds as a string. It uses the EXIF DateTime tag when it can be read
     * and parsed, and falls back to the current time for an empty path, a missing or short tag,
     * an IOException or a ParseException.
     */
    private static String getPhotoTime(String photoPath) {
        String date = System.currentTimeMillis()+ "";
        if (!photoPath.equals("")) {
            try {
                // ExifReader is a shared instance, so readExif must come right before
                // getTagStringValue, which reads whatever file was loaded last.
                ExifReader.getInstance().readExif(photoPath);
                String regDate = ExifReader.getInstance().getTagStringValue(ExifReader.TAG_DATE_TIME);
                if (regDate == null || regDate.length() < 19) return date;
                // "yyyy:MM:dd HH:mm:ss" is 19 characters, so anything after the timestamp is cut
                // off before parsing; a shorter value cannot hold one. The formatter uses the device's default time zone.
                regDate = regDate.substring(0,19);
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
                Date d = formatter.parse(regDate);
                date = d.getTime()+ "";
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return date;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs for every returning activity, before the result is examined.
        checkNetwork();
        try {
            // If data is null or has no "paths" extra, the exception is caught and no photos are
            // added, but checkNetwork above has still run.
            pickedPaths = (List<String>) data.getExtras().getSerializable("paths");
            Log.d("结果", pickedPaths.toString());
            addPaths(pickedPaths);
            handler.sendEmptyMessage(1);
        } catch (Exception e) {}
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {

    }

    @Override
    public void onScroll(AbsListView absListView, int i, int i1, int i2) {

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        return;
    }

    /**
     * Clears any process binding set by requestCellularNetwork, so traffic follows the system default
     * route again. Below API 21 it does nothing.
     */
    private void unbindNetwork() {
        if (Build.VERSION.SDK_INT >= 23) {
            connectivityManager.bindProcessToNetwork(null);
        } else if (android.os.Build.VERSION.SDK_INT >= 21) {
            ConnectivityManager.setProcessDefaultNetwork(null);//为了兼容6.0以下版本
        }
    }

    private void checkNetwork() {
        // Acts only on API 23 and above when the active network is Wi-Fi. If that network lacks
        // the validated-internet capability, it asks for a cellular network to bind the process
        // to.
        if(isWifiActive() && Build.VERSION.SDK_INT >= 23){
            NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
            if(!networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)){
                requestCellularNetwork();
            }
            Log.i("Avalible", "NetworkCapalbilities:" + networkCapabilities.toString());
        }
    }

    /**
     * Registers a request for any cellular network. On API 21 and 22 the callback binds with the
     * static setProcessDefaultNetwork, and on 23 and above with bindProcessToNetwork.
     */
    private void requestCellularNetwork() {
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            NetworkRequest.Builder builder = new NetworkRequest.Builder();
            builder.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);//请求移动数据网络
            NetworkRequest request = builder.build();//创建NetworkRequest对象
            // The callback unregisters itself after the first onAvailable, so each
            // requestCellularNetwork call binds the process at most once. Repeated calls each register
            // a new request; the latest one still waiting is dropped in onDestroy.
            networkCallback = new ConnectivityManager.NetworkCallback() {

                @TargetApi(Build.VERSION_CODES.M)
                @Override
                public void onAvailable(Network network) {
                    super.onAvailable(network);
                    Log.i("test", "已根据功能和传输类型找到合适的网络");
                    if (Build.VERSION.SDK_INT >= 23) {
                        connectivityManager.bindProcessToNetwork(network);
                    } else if (android.os.Build.VERSION.SDK_INT >= 21) {
                        ConnectivityManager.setProcessDefaultNetwork(network);//为了兼容6.0以下版本
                    }
                    connectivityManager.unregisterNetworkCallback(this);
                    // Clears the field only if no newer request replaced it, so onDestroy can
                    // still unregister a later pending callback.
                    if (networkCallback == this) networkCallback = null;
                }
            };
            connectivityManager.requestNetwork(request,networkCallback);//发起网络请求
        }
    }

    /**
     * Uses the legacy NetworkInfo type; with no active network it returns false.
     */
    private boolean isWifiActive() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
