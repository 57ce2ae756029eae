/*
 * Runs the live-room screen, where photos on a USB-connected camera are listed, previewed,
 * uploaded and sent to print. As camera listener it receives new objects and downloaded pictures
 * from the PTP service. Each photo is a map in the gallery fragment's allPhotoMaps whose "state"
 * moves from waiting or queued through uploading to uploaded, failed or hidden. A downloaded
 * picture either fills the full-screen pager or is compressed on a worker thread, put to an OSS
 * bucket and then registered with the server. Room tags, the print list and server file names come
 * from chained HTTP calls started in onCreate, and upload settings persist in the "upload"
 * preferences.
 */
package obroto.com.picmephotolivetest.Activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.usb.UsbDevice;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.google.gson.Gson;

import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import obroto.com.picmephotolivetest.Activity.CustomDatePicker.widget.DateTimePicker;
import obroto.com.picmephotolivetest.ApiUrls;
import obroto.com.picmephotolivetest.AppConstants;
import obroto.com.picmephotolivetest.CameraSettings;
import obroto.com.picmephotolivetest.MagicBeaty.engine.BeautyEngine;
import obroto.com.picmephotolivetest.MagicBeaty.render.GlRenderer;
import obroto.com.picmephotolivetest.Model.AliOssToken;
import obroto.com.picmephotolivetest.Model.LiveAppPrintImage;
import obroto.com.picmephotolivetest.Model.LiveRoomModel;
import obroto.com.picmephotolivetest.Model.PrintListItem;
import obroto.com.picmephotolivetest.Model.TagModel;
import obroto.com.picmephotolivetest.R;
import obroto.com.picmephotolivetest.Util.AliOssTokenUtil;
import obroto.com.picmephotolivetest.Util.AppManager;
import obroto.com.picmephotolivetest.Util.BitmapUtil;
import obroto.com.picmephotolivetest.Util.DateFormatter;
import obroto.com.picmephotolivetest.Util.DialogUtil;
import obroto.com.picmephotolivetest.Util.NetworkUtil;
import obroto.com.picmephotolivetest.Util.PreferenceUtil;
import obroto.com.picmephotolivetest.Util.RemoteLog;
import obroto.com.picmephotolivetest.Util.Singleton;
import obroto.com.picmephotolivetest.Util.VibratorUtil;
import obroto.com.picmephotolivetest.Util.ActivityUtils.StatusBarUtil;
import obroto.com.picmephotolivetest.adapter.PrintListAdapter;
import obroto.com.picmephotolivetest.adapter.TagListAdapter;
import obroto.com.picmephotolivetest.components.PrintDialog;
import obroto.com.picmephotolivetest.components.WebSocketTask;
import obroto.com.picmephotolivetest.injection.ViewInjector;
import obroto.com.picmephotolivetest.injection.binding.ViewId;
import obroto.com.picmephotolivetest.ptp.Camera;
import obroto.com.picmephotolivetest.ptp.PtpCamera;
import obroto.com.picmephotolivetest.ptp.PtpService;
import obroto.com.picmephotolivetest.ptp.PtpUsbService;
import obroto.com.picmephotolivetest.ptp.model.LiveViewData;
import obroto.com.picmephotolivetest.ptp.view.GalleryAdapter;
import obroto.com.picmephotolivetest.ptp.view.GalleryFragment;
import obroto.com.picmephotolivetest.ptp.view.SessionActivity;
import obroto.com.picmephotolivetest.ptp.view.SessionView;

import uk.co.senab.photoview.PhotoView;

/**
 * Photo maps in galleryFragment.allPhotoMaps are shared by this activity, the gallery adapter and
 * the compression and upload threads. The keys read or written in this class are state, progress,
 * property, selected, imageId, fileName, objectHandle, captureDate, thumbImg and printState;
 * "property" 0 marks a photo whose next downloaded picture goes to the preview pager instead of to
 * upload.
 */
public class LiveRoomActivity extends SessionActivity implements Camera.CameraListener {
    private final String logTag = LiveRoomActivity.class.getSimpleName();
    @ViewId(value = R.id.back)
    ImageView backButton;
    @ViewId(value = R.id.nav_title)
    TextView titleText;

    @ViewId(value = R.id.upload)
    ImageView uploadImageBtn;

    @ViewId(value = R.id.halfAutoUploadImgV)
    ImageView halfAutoUploadIcon;

    @ViewId(value = R.id.munual_choose)
    TextView manualChooseText;

    @ViewId(value = R.id.bottomEdit)
    LinearLayout bottomEditBar;

    @ViewId(value = R.id.bottomMoreMenu)
    LinearLayout bottomMoreMenu;

    @ViewId(value = R.id.returnLive)
    TextView returnLiveText;

    @ViewId(value = R.id.bottomdelete)
    LinearLayout bottomDeleteBar;

    @ViewId(value = R.id.bottomUpload)
    LinearLayout bottomUploadBar;

    @ViewId(value = R.id.bottomReupload)
    LinearLayout bottomReuploadBar;

    @ViewId(value = R.id.moreBtn)
    TextView moreButton;

    @ViewId(value = R.id.cancel)
    TextView cancelText;

    @ViewId(value = R.id.img_quality)
    TextView imageQualityText;

    @ViewId(value = R.id.upload_type)
    TextView uploadTypeText;

    /**
     * Shows which of the two storage rows is listed; tapping it offers a switch to the other row
     * when the storage adapter has more than one.
     */
    @ViewId(value = R.id.sdcard)
    public TextView storageCardText;

    @ViewId(value = R.id.changeOrientation)
    TextView orientationText;

    /**
     * Full-screen preview pager. Page 0 is a leading page with no photo, so page p shows
     * allPhotoMaps entry p - 1.
     */
    @ViewId(value = R.id.viewPager)
    public ViewPager bigImagePager;

    /**
     * Covers the gallery while the preview pager is open; its visibility is what onKeyDown checks
     * first.
     */
    @ViewId(value = R.id.pager_cover)
    public RelativeLayout bigImageCover;

    @ViewId(value = R.id.quit)
    ImageView quitButton;

    @ViewId(value = R.id.tagRecycle)
    RecyclerView tagRecyclerView;

    @ViewId(value = R.id.printListBtn)
    TextView printListButton;

    @ViewId(value = R.id.printReturnLive)
    TextView printReturnButton;

    @ViewId(value = R.id.printNavBtn)
    TextView printNavButton;

    /**
     * Printed and to-print totals, kept in step with printedCount and toPrintCount by the counter
     * methods at the end of the class.
     */
    @ViewId(value = R.id.printedNumText)
    public TextView printedCountText;

    @ViewId(value = R.id.toPrintNumText)
    public TextView toPrintCountText;

    @ViewId(value = R.id.printListView)
    RecyclerView printListRecycler;

    @ViewId(value = R.id.printListLayout)
    RelativeLayout printListContainer;

    /**
     * Created in initPrintViews after the print-enabled check, over the same printItems list that
     * the print-list methods edit.
     */
    public PrintListAdapter printAdapter;
    private TagListAdapter tagAdapter;
    private List<String> tagNames;
    private BeautyEngine beautyEngine;
    private GlRenderer glRenderer;
    /**
     * Set when the camera service is started from onStart.
     */
    private boolean serviceStarted;
    private boolean cameraConnecting;
    private SessionView sessionView;

    private boolean datePickerEnabled;
    private DateTimePicker dateTimePicker;
    /**
     * Filled by the date-time picker callback; while hasSelectedTime is true, half-auto queueing
     * starts from this time instead of the stored last upload time.
     */
    private String selectedUploadTime;
    private boolean hasSelectedTime;

    /**
     * Values stored under a photo map's "state" key. The edit bar, the preview upload button and
     * queuePhotosInRange set QUEUED; uploadToOss sets UPLOADED or FAILED, or puts an UPLOADING
     * photo back to QUEUED when the OSS put fails.
     */
    public static final int PHOTO_STATE_WAITING = 0;
    public static final int PHOTO_STATE_QUEUED = 1;
    public static final int PHOTO_STATE_UPLOADING = 2;
    public static final int PHOTO_STATE_UPLOADED = 3;
    public static final int PHOTO_STATE_FAILED = 4;
    public static final int PHOTO_STATE_PAUSED = 5;
    public static final int PHOTO_STATE_HIDDEN = 6;
    public static final int PHOTO_STATE_PRINTED = 7;

    /**
     * Print item states, compared with PrintListItem states and with the states in the server's
     * print list when counting printed and to-print copies.
     */
    public static final int PRINT_STATE_WAITING = 0;
    public static final int PRINT_STATE_SENDING = 1;
    public static final int PRINT_STATE_DONE = 2;

    /**
     * Values passed to the gallery adapter's setBottomState when edit mode is entered or left.
     */
    public static final int BOTTOM_STATE_EDIT = 0;
    public static final int BOTTOM_STATE_NORMAL = 1;
    public static final int BOTTOM_STATE_LOCKED = 2;
    /**
     * Found among AppManager's activities in onCreate and may stay null; then the retry buttons
     * only finish this screen and the storage tab position is not passed back.
     */
    public LiveRoomList liveRoomList;
    public PagerAdapter bigImagePagerAdapter;
    public PtpService ptpService;
    public CameraSettings cameraSettings;
    public Camera camera;
    public GalleryFragment galleryFragment;
    public UsbDevice usbDevice;
    /**
     * Read from the "LiveRoomModel" intent extra in loadLiveInfo; the retry dialogs pass it on the
     * same way when they restart the screen.
     */
    public LiveRoomModel liveRoom;
    public Context context;
    long lastSyncTime;
    /**
     * Index in the quality dialog: 0 and 1 are the two enhanced settings, 2 is the standard one.
     * pendingResolution holds the dialog's choice until it is confirmed.
     */
    public int imageResolution = 0;
    public int pendingResolution = 0;
    /**
     * 0 queues each new photo as soon as it appears, 2 enables time-range queueing from the
     * half-auto icon, and any other value leaves new photos waiting for manual selection.
     * pendingUploadType holds the dialog's choice until it is confirmed.
     */
    public int uploadType = 0;
    public int pendingUploadType = 0;
    /**
     * Position in tagModels of the process tag sent with each upload, stored per room under the
     * key room id + "tag".
     */
    private int selectedTagIndex = 0;
    /**
     * 0 or 1, the storage adapter row whose images are listed. The storage dialog flips it after
     * asking for the other row's handles.
     */
    public int storageIndex = 0;

    ArrayList<TagModel> tagModels = new ArrayList<>();

    boolean uploadPaused = false;
    /**
     * Pager page now shown; the photo it belongs to is allPhotoMaps entry currentBigImagePos - 1.
     */
    int currentBigImagePos = 0;
    /**
     * Counts pictures received on the upload path since the pager was last rebuilt. The
     * page-change handler adds it to the page index when it rebuilds the pager, then resets it.
     */
    int pendingDownloadCount = 0;

    public boolean editMode = false;
    /**
     * Server records of uploaded files, one map per file with fileName, imageId and
     * showStateFromApp, all as strings; rebuilt by loadImageOriginNames.
     */
    public ArrayList<Map> imageInfoList = new ArrayList<Map>();

    public Map<Integer, Map> printMaps = new HashMap<>();

    /**
     * One inflated page per photo plus the leading empty page. It is emptied whenever the viewer
     * closes and refilled each time it opens or the page changes.
     */
    public List<View> bigImageViews = new ArrayList<>();
    /**
     * Longest side and JPEG quality passed to compressForUpload. They are always set as a pair
     * from imageResolution: 2500/100, 2200/90 or the default 1800/80.
     */
    int imageMaxSize = 1800, imageQuality = 80;
    /**
     * Set by every onObjectAdded call and cleared when the storage row is switched.
     */
    public boolean hasNewObjects = false;
    /**
     * Set from the server's shown-image count after uploads, through checkPictureNumAdd.
     */
    public boolean needsPictureNumAdd = false;
    public boolean printEnabled = true;
    /**
     * Keyed by camera file name, with values of the form liveId_num_state. When that photo's
     * upload succeeds the value is split on "_", so "12_2_1" sends 2 copies for room 12 with state
     * 1.
     */
    public Map<String, String> printParamsByName = new HashMap<>();
    public int unusedCount = 0;
    /**
     * Opens the preview on a tapped photo. It builds one page per photo plus the leading page,
     * shows the page after the tapped index, marks that photo for preview and asks the camera for
     * its full picture. The progress dialog stays up until onCapturedPictureReceived puts the
     * picture into the page.
     */
    public GalleryAdapter.bigimgClickInter bigImageClickListener = new GalleryAdapter.bigimgClickInter() {
        @SuppressLint("InflateParams")
        @Override
        public void bigimgClick(int position) {
            DialogUtil.showProgressDialog(context, "\u8bf7\u7a0d\u7b49", "");
            //加载视图
            for (int i = 0; i < galleryFragment.allPhotoMaps.size() + 1; i++) {
                bigImageViews.add(getLayoutInflater().inflate(R.layout.live_room_bigimg, null));
            }
            bigImagePager.setAdapter(bigImagePagerAdapter);

            // Tapping gallery position 0 opens page 1, the first page that holds a photo.
            bigImagePager.setCurrentItem(position + 1);

            bigImageCover.setVisibility(View.VISIBLE);
            pendingDownloadCount = 0;
            currentBigImagePos = position + 1;
            //状态为未上传时显示传图按钮
            if (galleryFragment.allPhotoMaps.get(currentBigImagePos - 1).get("state").equals(PHOTO_STATE_WAITING)) {
                uploadImageBtn.setVisibility(View.VISIBLE);
            } else {
                uploadImageBtn.setVisibility(View.INVISIBLE);
            }
            // Setting "property" to 0 before the request sends the returned picture to the preview
            // branch of onCapturedPictureReceived rather than to compression and upload.
            Camera camera = getCamera();
            (galleryFragment.allPhotoMaps.get(position)).put("property", 0);
            camera.retrievePicture((int) (galleryFragment.allPhotoMaps.get(position)).get("objectHandle"));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The context field is set first because the dialogs, preferences and network callbacks
        // below all use it.
        super.onCreate(savedInstanceState);
        context = this;
        cameraSettings = new CameraSettings(this);
        // The PTP service is a process-wide singleton; confirmExit shuts it down and clears it.
        ptpService = PtpService.Singleton.getInstance(this);

        // The room-list activity is looked up here so the retry dialogs can start a fresh room
        // screen from it. If several activities match, the last one in AppManager's list is kept.
        AppManager.getInstance().addActivity(this);
        List<Activity> activities = AppManager.getInstance().getActivities();
        for (Activity activity : activities) {
            if (activity instanceof LiveRoomList) {
                liveRoomList = (LiveRoomList) activity;
            }
        }
        // orientation 2 selects the landscape full-screen layout; any other value selects
        // portrait.
        if (Singleton.orientation == 2) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setContentView(R.layout.live_room_landscape);
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setContentView(R.layout.live_room);
            StatusBarUtil.setStatusBarColor(this, Color.WHITE);
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Views are injected from whichever layout was just set, so this must follow
        // setContentView. In the calls below, loadLiveInfo reads liveRoom and printEnabled from
        // the intent before the title and initGallery's print setup use them. Its tag response
        // arrives later and fills tagAdapter, which initTagList creates in the meantime.
        ViewInjector.getInstance().injectViewsInPlace(this);
        //加载直播信息
        loadLiveInfo();
        //初始化滤镜渲染器
        initRenderer();
        //初始化主界面
        initGallery();
        //初始化标签
        initTagList();
        //返回事件
        backButton.setOnClickListener(v -> confirmExit());
        //直播间名称
        titleText.setText(liveRoom.name);
        //加载上传类型和质量
        loadUploadSettings();
        // A USB connection is started here only when usbDevice is already set; otherwise the
        // service found in onStart is relied on.
        if (usbDevice != null) {
            ((PtpUsbService) ptpService).connect(context, usbDevice);
        }
    }


    @Override
    protected void onStart() {
        // The camera service is started on every onStart, so returning to the screen registers
        // this activity as listener again.
        super.onStart();
        startCameraService();
    }

    /**
     * The intent is passed on to the service's initialize call, and this activity becomes its
     * camera listener.
     */
    private void startCameraService() {
        serviceStarted = true;
        ptpService.setCameraListener(this);
        ptpService.initialize(this, getIntent());
        RemoteLog.logTemp("LiveRoomActivity.onStart");
    }

    /**
     * Marks every waiting photo whose capture time lies in [startTime, endTime) as queued. Photos
     * without a capture date are skipped. The latest queued capture time is saved as the half-auto
     * mark. Capture dates are read as millisecond numbers, so a non-numeric date would throw here.
     */
    public void queuePhotosInRange(long startTime, long endTime) {
        int queuedCount = 0;
        long latestQueuedTime = 0;
        for (Map photo : galleryFragment.allPhotoMaps) {
            String dateStr = (String) photo.get("captureDate");
            if (dateStr == null || dateStr.equals("")) continue;
            long photoTime = Long.parseLong(dateStr);
            if (photoTime >= startTime && photoTime < endTime && (int) photo.get("state") == PHOTO_STATE_WAITING) {
                if (photoTime > latestQueuedTime) latestQueuedTime = photoTime;
                queuedCount++;
                photo.put("state", PHOTO_STATE_QUEUED);
                // checkUpload runs at the 1st, 11th, 21st queued photo and so on, and the gallery
                // is redrawn after every 5th. Redraws are posted to the main looper because this
                // method may run off the UI thread.
                if (queuedCount % 10 == 1) {
                    galleryFragment.checkUpload();
                }
                if (queuedCount % 5 == 0) {
                    new Handler(Looper.getMainLooper()).post(() -> galleryFragment.galleryAdapter.notifyDataSetChanged());
                }
            }
        }
        // Stored only when something was queued; with no match the previous mark stays.
        if (latestQueuedTime != 0) {
            PreferenceUtil.savePreference(this, PreferenceUtil.lastHalfAutoUploadTimeKey, "" + latestQueuedTime);
        }
        // A final checkUpload and redraw cover the photos queued after the last periodic call.
        galleryFragment.checkUpload();
        new Handler(Looper.getMainLooper()).post(() -> galleryFragment.galleryAdapter.notifyDataSetChanged());
    }

    /**
     * Queues photos taken since a start time and up to now. The start is the time picked in the
     * date-time picker if one was picked. Otherwise it is the stored half-auto mark, and if that
     * is empty it is now, which gives an empty range.
     */
    public void queueNewPhotos() {
        long startTime;
        if (hasSelectedTime) {
            startTime = DateFormatter.parseDate(selectedUploadTime).getTime();
        } else {
            String saved = PreferenceUtil.getPreference(this, PreferenceUtil.lastHalfAutoUploadTimeKey);
            if (!saved.equals("")) {
                startTime = Long.parseLong(saved);
            } else {
                startTime = new Date().getTime();
            }
        }
        long endTime = new Date().getTime();
        queuePhotosInRange(startTime, endTime);
        // The mark is overwritten with endTime after the call, so the next half-auto run starts
        // where this one ended even if nothing was queued.
        PreferenceUtil.savePreference(this, PreferenceUtil.lastHalfAutoUploadTimeKey, "" + endTime);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the innermost open layer in order: the preview pager, the print list, then
        // edit mode. Only when none is open does it ask to leave the room. It always returns
        // false.
        if (bigImageCover.getVisibility() == View.VISIBLE) {
            bigImageCover.setVisibility(View.INVISIBLE);
            // removeAll with the list itself empties it, so the pager adapter reports zero pages
            // after the notify.
            bigImageViews.removeAll(bigImageViews);
            bigImagePagerAdapter.notifyDataSetChanged();
        } else if (printListContainer.getVisibility() == View.VISIBLE) {
            printListContainer.setVisibility(View.INVISIBLE);
        } else if (editMode) {
            bottomEditBar.setVisibility(View.INVISIBLE);
            editMode = false;
            galleryFragment.galleryAdapter.notifyDataSetChanged();
        } else confirmExit();
        return false;
    }

    /**
     * Sets up the horizontal process-tag list over tagModels, which loadLiveInfo fills once the
     * room info arrives.
     */
    public void initTagList() {
        tagAdapter = new TagListAdapter(this, tagModels, tagRecyclerView);
        tagRecyclerView.setAdapter(tagAdapter);
        tagRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        tagAdapter.listener = (data, position) -> {
            // Tapping the tag that is already selected does nothing.
            if (position == selectedTagIndex) return;
            String message = "\u662f\u5426\u8fdb\u5165\u6d41\u7a0b\u6807\u7b7e\"" + tagModels.get(position).tagName + "\"";
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(message);
            // The positive button only closes the dialog; the negative button applies the tag,
            // redraws the list and stores the index per room, so room 42 uses the key "42tag".
            builder.setPositiveButton("\u53d6\u6d88", (dialogInterface, i) -> {
                //nothing
            });
            builder.setNegativeButton("\u786e\u5b9a", (dialogInterface, i) -> {
                tagAdapter.selectedPosition = position;
                selectedTagIndex = position;
                tagAdapter.notifyDataSetChanged();
                SharedPreferences uploadSetting = context.getSharedPreferences("upload", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = uploadSetting.edit();
                editor.putInt(liveRoom.id + "tag", selectedTagIndex);
                editor.apply();
            });
            builder.show();
        };
    }

    /**
     * The renderer is built over an offscreen GLSurfaceView; it and the beauty engine are passed
     * to compressForUpload and released in confirmExit.
     */
    public void initRenderer() {
        beautyEngine = BeautyEngine.getInstance();
        glRenderer = new GlRenderer(context, new GLSurfaceView(context));
    }

    /**
     * The gallery fragment comes from the layout. Print mode starts off and its counter bar is
     * hidden; initPrintViews, called through initButtons, shows the bar again when printing is
     * enabled.
     */
    private void initGallery() {
        galleryFragment = (GalleryFragment) getFragmentManager().findFragmentById(R.id.dslr_album_fragment);
        GalleryFragment.isPrintMode = false;
        printStateLayout.setVisibility(View.GONE);
        initBigImageViewer();
        initButtons();
    }

    /**
     * Creates the picker that can begin at "2010-01-01 00:00" and opens at initDate.
     * hasSelectedTime is cleared so an earlier pick is not reused; the callback sets the time and
     * the flag again. Callers still have to call show.
     */
    private void showDateTimePicker(String initDate) {
        hasSelectedTime = false;
        dateTimePicker = new DateTimePicker(this, time -> {
            selectedUploadTime = time;
            hasSelectedTime = true;
        }, "2010-01-01 00:00", initDate);
        dateTimePicker.setCancelable(true);
        dateTimePicker.setLoop(false);
    }

    /**
     * Missing settings read as -1 and fall back to index 2 for quality and 0 for upload type.
     */
    private void loadUploadSettings() {
        SharedPreferences uploadSetting = context.getSharedPreferences("upload", Context.MODE_PRIVATE);
        imageResolution = uploadSetting.getInt("resolution", -1);
        uploadType = uploadSetting.getInt("uploadType", -1);
        if (imageResolution == -1) {
            imageResolution = 2;
        }
        if (uploadType == -1) {
            uploadType = 0;
        }
        // An enhanced setting is used only when the room has isPictureQulityEnhance equal to 1. A
        // saved index 0 in a room without it falls through to 1800/80.
        if (imageResolution == 0 && liveRoom.isPictureQulityEnhance == 1) {
            imageQualityText.setText("\u8d85\u6e05");
            imageMaxSize = 2500;
            imageQuality = 100;
        } else if (imageResolution == 1 && liveRoom.isPictureQulityEnhance == 1) {
            imageQualityText.setText("\u9ad8\u6e05");
            imageMaxSize = 2200;
            imageQuality = 90;
        } else {
            imageQualityText.setText("\u6807\u6e05");
            imageMaxSize = 1800;
            imageQuality = 80;
        }

        // The half-auto icon is shown only for type 2; for other types it is left as the layout
        // declares it.
        if (uploadType == 0) {
            uploadTypeText.setText("\u81ea\u52a8\u4e0a\u4f20");
        } else if (uploadType == 2) {
            uploadTypeText.setText("\u534a\u81ea\u52a8\u4e0a\u4f20");
            halfAutoUploadIcon.setVisibility(View.VISIBLE);
        } else {
            uploadTypeText.setText("\u624b\u52a8\u4e0a\u4f20");
        }
    }

    /**
     * The items are listed in index order 0, 1, 2, matching imageResolution. Cancelling leaves
     * both the setting and the stored value unchanged. The enhancement check is made by the click
     * handler that opens this dialog, not here.
     */
    private void showResolutionDialog() {
        String[] items = {"\u8d85\u6e05(2500*1875)", "\u9ad8\u6e05(2200*1650)", "\u6807\u6e05(1800*1350)"};
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("\u9009\u62e9\u4f20\u56fe\u8d28\u91cf");
        pendingResolution = imageResolution;
        builder.setSingleChoiceItems(items, imageResolution, (dialogInterface, i) -> pendingResolution = i);
        builder.setPositiveButton("\u786e\u5b9a", (dialogInterface, i) -> {
            imageResolution = pendingResolution;
            SharedPreferences uploadSetting = context.getSharedPreferences("upload", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = uploadSetting.edit();
            editor.putInt("resolution", imageResolution);
            editor.apply();
            // The same index-to-size mapping as loadUploadSettings, without the room check.
            if (imageResolution == 0) {
                imageQualityText.setText("\u8d85\u6e05");
                imageMaxSize = 2500;
                imageQuality = 100;
            } else if (imageResolution == 1) {
                imageQualityText.setText("\u9ad8\u6e05");
                imageMaxSize = 2200;
                imageQuality = 90;
            } else {
                imageQualityText.setText("\u6807\u6e05");
                imageMaxSize = 1800;
                imageQuality = 80;
            }
        });
        builder.setNegativeButton("\u53d6\u6d88", (dialogInterface, i) -> {
        });
        builder.show();
    }

    /**
     * The items are listed in the order of their uploadType values 0, 1 and 2. The choice is
     * stored and its label and half-auto icon updated only on confirm.
     */
    private void showUploadTypeDialog() {
        String[] items = {"\u81ea\u52a8\u4e0a\u4f20", "\u624b\u52a8\u4e0a\u4f20", "\u534a\u81ea\u52a8\u4e0a\u4f20"};
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("\u9009\u62e9\u4e0a\u4f20\u65b9\u5f0f");
        pendingUploadType = uploadType;
        builder.setSingleChoiceItems(items, uploadType, (dialogInterface, i) -> pendingUploadType = i);
        builder.setPositiveButton("\u786e\u5b9a", (dialogInterface, i) -> {
            uploadType = pendingUploadType;
            SharedPreferences uploadSetting = context.getSharedPreferences("upload", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = uploadSetting.edit();
            editor.putInt("uploadType", uploadType);
            editor.apply();
            if (uploadType == 0) {
                uploadTypeText.setText("\u81ea\u52a8\u4e0a\u4f20");
                halfAutoUploadIcon.setVisibility(View.INVISIBLE);
            } else if (uploadType == 2) {
                uploadTypeText.setText("\u534a\u81ea\u52a8\u4e0a\u4f20");
                halfAutoUploadIcon.setVisibility(View.VISIBLE);

                // Choosing half-auto opens the picker at the current time, formatted as yyyy-MM-dd
                // HH:mm, which is the format the picker is given.
                selectedUploadTime = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date());
                showDateTimePicker(selectedUploadTime);
                dateTimePicker.show(selectedUploadTime);
            } else {
                uploadTypeText.setText("\u624b\u52a8\u4e0a\u4f20");
                halfAutoUploadIcon.setVisibility(View.INVISIBLE);
            }
        });
        builder.setNegativeButton("\u53d6\u6d88", (dialogInterface, i) -> {
            //nothing
        });
        builder.show();
    }

    private void initPrintViews() {
        // The print tab listener is always set so it can show a message when printing is off. The
        // steps after the early return run only for rooms with printing enabled.
        printNavButton.setOnClickListener(v -> {
            if (!printEnabled) {
                Toast.makeText(context, "\u6ca1\u6709\u5f00\u901a\u6b64\u529f\u80fd", Toast.LENGTH_SHORT).show();
                return;
            }
            // Entering print mode hides the upload and more controls, shows the print buttons and
            // switches the gallery to 2 columns; print return undoes each step and goes back to 3
            // columns.
            uploadTypeText.setVisibility(View.GONE);
            moreButton.setVisibility(View.GONE);
            printListButton.setVisibility(View.VISIBLE);
            printReturnButton.setVisibility(View.VISIBLE);
            galleryFragment.changeColumns(2);
            GalleryFragment.isPrintMode = true;
            printStateLayout.setVisibility(View.VISIBLE);
            galleryFragment.galleryAdapter.notifyDataSetChanged();
        });
        if (!printEnabled) return;

        //状态剩余张数
        printStateLayout.setVisibility(View.VISIBLE);
        //获取webSocket
        WebSocketTask webSocketTask = new WebSocketTask(liveRoom.id, galleryFragment);
        // The websocket task gets the room id and gallery fragment and runs on its own thread,
        // started once per screen.
        Thread t = new Thread(webSocketTask);
        t.start();
        //返回直播
        printReturnButton.setOnClickListener(v -> {
            printReturnButton.setVisibility(View.GONE);
            printListButton.setVisibility(View.GONE);
            uploadTypeText.setVisibility(View.VISIBLE);
            moreButton.setVisibility(View.VISIBLE);
            galleryFragment.changeColumns(3);
            GalleryFragment.isPrintMode = false;
            printStateLayout.setVisibility(View.GONE);
            galleryFragment.galleryAdapter.notifyDataSetChanged();
        });
        //进入打印列表
        printListButton.setOnClickListener(v -> {
            printListContainer.setVisibility(View.VISIBLE);
            printAdapter.notifyDataSetChanged();
        });
        //打印列表返回
        backPrintButton.setOnClickListener(v -> printListContainer.setVisibility(View.INVISIBLE));
        // The adapter shares printItems, so the edits below show after a notify.
        printAdapter = new PrintListAdapter(context, printItems);
        printListRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        printListRecycler.setAdapter(printAdapter);
        // Select-all copies the checkbox state to every print item.
        selectAllCheckBox.setOnClickListener(v -> {
            boolean isChecked = selectAllCheckBox.isChecked();
            for (PrintListItem item : printItems) {
                item.setCheck(isChecked);
            }
            printAdapter.notifyDataSetChanged();
        });
        //置顶
        topButton.setOnClickListener(v -> {
            // The message shows how many items are checked, but moveCheckedToTop reads the check
            // marks again when confirmed.
            int checkCount = getCheckedPrintItems().size();
            AlertDialog alertDialog = new AlertDialog.Builder(context).create();
            alertDialog.setMessage("\u662f\u5426\u7f6e\u9876\u6240\u9009" + checkCount + "\u5f20\u56fe\u7247");
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "\u786e\u5b9a", (dialog, which) -> {
                moveCheckedToTop();
                dialog.dismiss();
                selectAllCheckBox.setChecked(false);
            });
            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "\u53d6\u6d88", (dialog, which) -> {
                dialog.dismiss();
                selectAllCheckBox.setChecked(false);
            });
            alertDialog.show();
        });
        //补印
        reprintButton.setOnClickListener(v -> {
            // The checked items are collected when the button is tapped, and the confirm handler
            // works on that list.
            final List<PrintListItem> itemList = getCheckedPrintItems();
            int checkCount = itemList.size();
            AlertDialog alertDialog = new AlertDialog.Builder(context).create();
            alertDialog.setMessage("\u662f\u5426\u8865\u5370\u6240\u9009" + checkCount + "\u5f20\u56fe\u7247");
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "\u786e\u5b9a", (dialog, which) -> {
                for (PrintListItem item : itemList) {
                    // Each reprint is a new list entry in the sending state, copied from the
                    // checked item with its image and id. The original is unchecked and a print
                    // request is sent with its copy count and show state.
                    PrintListItem newItem = new PrintListItem(item.getThumbImg(), item.getFileName(), item.getPrintNum(), PRINT_STATE_SENDING, false);
                    newItem.setImgMin(item.getImgMin());
                    newItem.setImageId(item.getImageId());
                    item.setCheck(false);
                    printItems.add(newItem);
                    PrintDialog.sendPrint(liveRoom.id, item.getImageId(), item.getPrintNum(), item.getShowStateFromApp());
                }
                printAdapter.notifyDataSetChanged();
                dialog.dismiss();
                selectAllCheckBox.setChecked(false);
            });
            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "\u53d6\u6d88", (dialog, which) -> {
                dialog.dismiss();
                selectAllCheckBox.setChecked(false);
            });
            alertDialog.show();
        });
        //取消打印
        cancelPrintButton.setOnClickListener(v -> {
            // Only items not yet done are cancelled, and their count is subtracted from the
            // to-print total. For 3 checked items, one of them done, the total drops by 2.
            final List<PrintListItem> itemList = getCheckedPrintItems();
            int checkCount = itemList.size();
            AlertDialog alertDialog = new AlertDialog.Builder(context).create();
            alertDialog.setMessage("\u662f\u5426\u53d6\u6d88\u6240\u9009" + checkCount + "\u5f20\u56fe\u7247(\u5982\u679c\u662f\u5df2\u53d1\u9001\u72b6\u6001\u7684\u4e0d\u80fd\u53d6\u6d88)");
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "\u786e\u5b9a", (dialog, which) -> {
                int countSent = 0;
                for (PrintListItem item : itemList) {
                    // getState returns a boxed value, so equals compares it with PRINT_STATE_DONE
                    // by value.
                    if (!item.getState().equals(PRINT_STATE_DONE)) {
                        //状态设置为已取消
                        item.setState(AppConstants.PrintStatus.CANCELLED);
                        item.setCheck(false);
                        countSent++;
                    }
                }
                subtractToPrintCount(countSent);
                printAdapter.notifyDataSetChanged();
                dialog.dismiss();
                selectAllCheckBox.setChecked(false);
            });
            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "\u53d6\u6d88", (dialog, which) -> {
                dialog.dismiss();
                selectAllCheckBox.setChecked(false);
            });
            alertDialog.show();
        });
    }

    /**
     * Returns a new list of the print items checked at call time; the order is that of printItems.
     */
    private List<PrintListItem> getCheckedPrintItems() {
        List<PrintListItem> itemList = new ArrayList<>();
        for (PrintListItem item : printItems) {
            if (item.isCheck()) itemList.add(item);
        }
        return itemList;
    }

    /**
     * Marks each checked item with top() and unchecks it, then sorts printItems by PrintListItem's
     * own ordering and redraws.
     */
    public void moveCheckedToTop() {
        for (PrintListItem item : printItems) {
            if (item.isCheck()) {
                item.top();
                item.setCheck(false);
            }
        }
        Collections.sort(printItems);
        printAdapter.notifyDataSetChanged();
    }

    /**
     * Print items shown in the print list, filled from the server in loadLiveInfo and extended by
     * reprints and print-on-upload.
     */
    public List<PrintListItem> printItems = new ArrayList<>();

    /**
     * Appends and redraws the whole list.
     */
    public void addPrintItem(PrintListItem item) {
        printItems.add(item);
        printAdapter.notifyDataSetChanged();
    }

    /**
     * position indexes printItems directly and must be in range.
     */
    public void setPrintItemState(Integer newState, int position) {
        PrintListItem item = printItems.get(position);
        item.setState(newState);
        printAdapter.notifyItemChanged(position);
    }

    /**
     * Only the first item with a matching non-null image id is changed; the list is redrawn even
     * when none matches.
     */
    public void setPrintStateByImageId(Integer newState, int imageId) {
        for (PrintListItem item : printItems) {
            if (item.getImageId() != null && item.getImageId() == imageId) {
                item.setState(newState);
                break;
            }
        }
        printAdapter.notifyDataSetChanged();
    }

    //操作按钮及功能
    private void initButtons() {
        // Print views are set up first, then the other buttons. The half-auto icon queues photos
        // taken since the last mark.
        initPrintViews();
        halfAutoUploadIcon.setOnClickListener(v -> queueNewPhotos());
        //返回直播室
        returnLiveText.setOnClickListener(v -> {
            // Closing the more menu makes the print tab usable again, since opening the menu greys
            // it out and blocks clicks.
            printNavButton.setClickable(true);
            printNavButton.setTextColor(0xFF78A6DB);
            bottomMoreMenu.setVisibility(View.INVISIBLE);
        });
        //显示更多菜单
        moreButton.setOnClickListener(v -> {
            printNavButton.setClickable(false);
            printNavButton.setTextColor(Color.LTGRAY);
            bottomMoreMenu.setVisibility(View.VISIBLE);
        });

        // The quality dialog opens only when the room has the enhancement service (non-zero flag);
        // otherwise a notice is shown.
        imageQualityText.setOnClickListener(v -> {
            if (liveRoom.isPictureQulityEnhance != 0)
                showResolutionDialog(); // 0:没有增强服务1:有增强服务
            else {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage("\u8bf7\u5148\u8d2d\u4e70\u56fe\u7247\u589e\u5f3a\u589e\u503c\u670d\u52a1");
                builder.setCancelable(false);
                builder.setPositiveButton("\u786e\u5b9a", (dialogInterface, i) -> {
                });
                builder.show();
            }
        });

        uploadTypeText.setOnClickListener(v -> showUploadTypeDialog());
        orientationText.setOnClickListener(v -> {
            // Toggles orientation between 1 and 2 and restarts with the same intent, so onCreate
            // picks the other layout.
            Singleton.orientation = Singleton.orientation == 1 ? 2 : 1;
            Intent intent = getIntent();
            // the restarted room takes over the running camera, which onDestroy would shut down
            camera = null;
            finish();
            startActivity(intent);
        });
        // Entering manual selection clears every selection so earlier picks do not carry over.
        manualChooseText.setOnClickListener(v -> {
            galleryFragment.galleryAdapter.setBottomState(BOTTOM_STATE_EDIT);
            bottomEditBar.setVisibility(View.VISIBLE);
            editMode = true;
            galleryFragment.galleryAdapter.notifyDataSetChanged();
            for (Map photo : galleryFragment.allPhotoMaps) {
                if (photo.get("selected").equals(1)) photo.put("selected", 0);
            }
        });

        // Leaves edit mode without changing any photo state.
        cancelText.setOnClickListener(v -> {
            galleryFragment.galleryAdapter.setBottomState(BOTTOM_STATE_NORMAL);
            bottomEditBar.setVisibility(View.GONE);
            editMode = false;
            galleryFragment.galleryAdapter.notifyDataSetChanged();
        });

        // Selected photos that are not uploading are queued and unselected, then checkUpload is
        // called. A selected photo that is uploading stays selected.
        bottomUploadBar.setOnClickListener(v -> {
            galleryFragment.galleryAdapter.setBottomState(BOTTOM_STATE_NORMAL);
            for (Map photo : galleryFragment.allPhotoMaps) {
                if (photo.get("selected").equals(1) && !photo.get("state").equals(PHOTO_STATE_UPLOADING)){
                    photo.put("state", PHOTO_STATE_QUEUED);
                    photo.put("selected", 0);
                }
            }
            galleryFragment.checkUpload();
            bottomEditBar.setVisibility(View.GONE);
            editMode = false;
            galleryFragment.galleryAdapter.notifyDataSetChanged();
        });

        // Reupload follows the same rule as upload, so uploaded or failed photos that are selected
        // go back to the queue.
        bottomReuploadBar.setOnClickListener(v -> {
            galleryFragment.galleryAdapter.setBottomState(BOTTOM_STATE_NORMAL);
            for (Map photo : galleryFragment.allPhotoMaps) {
                if (photo.get("selected").equals(1) && !photo.get("state").equals(PHOTO_STATE_UPLOADING)) {
                    photo.put("state", PHOTO_STATE_QUEUED);
                    photo.put("selected", 0);
                }
            }
            galleryFragment.checkUpload();
            bottomEditBar.setVisibility(View.GONE);
            editMode = false;
            galleryFragment.galleryAdapter.notifyDataSetChanged();
        });
        // Hides selected photos on the server. Only photos that are uploaded and have a non-zero
        // image id are sent; the others are left as they are.
        bottomDeleteBar.setOnClickListener(v -> {
            galleryFragment.galleryAdapter.setBottomState(BOTTOM_STATE_NORMAL);
            bottomEditBar.setVisibility(View.GONE);
            editMode = false;
            galleryFragment.galleryAdapter.notifyDataSetChanged();

            // The ids are joined as repeated query parameters, so ids 5 and 9 give
            // "imageIds=5&imageIds=9".
            StringBuilder imageIdsBuilder = new StringBuilder();
            DialogUtil.showProgressDialog(context, "", "\u9690\u85cf\u4e2d");
            for (Map photo : galleryFragment.allPhotoMaps) {
                if (photo.get("selected").equals(1) && photo.get("state").equals(PHOTO_STATE_UPLOADED) && !photo.get("imageId").equals(0)) {
                    if (!imageIdsBuilder.toString().equals("")) {
                        imageIdsBuilder.append("&");
                    }
                    imageIdsBuilder.append("imageIds=");
                    imageIdsBuilder.append(photo.get("imageId"));
                }
            }
            String api = ApiUrls.baseUrl + ApiUrls.batchUpdateShowStatePath + "?" + imageIdsBuilder;
            NetworkUtil.newPutBuilder(api)
                    .addBodyParameter("showStateFromApp", "0")
                    .build().getAsJSONObject(new JSONObjectRequestListener() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    try {
                        // ret_flag is read as an int here and compared as text.
                        String ret_flag = jsonObject.getInt("ret_flag") + "";
                        if (ret_flag.equals("1")) {
                            Toast.makeText(context, "\u9690\u85cf\u6210\u529f", Toast.LENGTH_SHORT).show();
                            // On success every selected photo is unselected, and those that were
                            // uploaded with a non-zero id become hidden.
                            for (Map photo : galleryFragment.allPhotoMaps) {
                                if (photo.get("selected").equals(1)) {
                                    photo.put("selected", 0);
                                    if (photo.get("state").equals(PHOTO_STATE_UPLOADED) && !photo.get("imageId").equals(0)) {
                                        photo.put("state", PHOTO_STATE_HIDDEN);
                                    }
                                }
                            }
                        }
                        galleryFragment.galleryAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        // A parse error and a failed request both show the same failure message;
                        // the progress dialog is closed on every path.
                        Toast.makeText(context, "\u9690\u85cf\u5931\u8d25", Toast.LENGTH_SHORT).show();
                    }
                    DialogUtil.dismissProgressDialog();
                }

                @Override
                public void onError(ANError anError) {
                    Toast.makeText(context, "\u9690\u85cf\u5931\u8d25", Toast.LENGTH_SHORT).show();
                    DialogUtil.dismissProgressDialog();
                }
            });
        });
        storageCardText.setOnClickListener(v -> {
            // Switching needs at least two storage rows. It is refused when row 0's handle equals
            // 0X00010000 while index 1 is shown, or row 1's handle equals 0X00020000 while index 0
            // is shown.
            if (galleryFragment.storageAdapter.getCount() > 1) {
                if (galleryFragment.storageAdapter.getItemHandle(0) == 0X00010000 && storageIndex == 1) {
                    Toast.makeText(context, "\u6682\u65e0\u5176\u4ed6\u5b58\u50a8\u5361\uff0c\u65e0\u6cd5\u5207\u6362", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (galleryFragment.storageAdapter.getItemHandle(1) == 0X00020000 && storageIndex == 0) {
                    Toast.makeText(context, "\u6682\u65e0\u5176\u4ed6\u5b58\u50a8\u5361\uff0c\u65e0\u6cd5\u5207\u6362", Toast.LENGTH_SHORT).show();
                    return;
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                // The message names the target slot, numbered from 1.
                builder.setMessage("\u662f\u5426\u5207\u6362\u81f3\u5b58\u50a8\u5361" + (storageIndex == 0 ? 2 : 1));
                builder.setCancelable(false);
                builder.setPositiveButton("\u786e\u5b9a", (dialogInterface, i) -> {
                    //重新加载直播信息
                    loadLiveInfo();

                    // Both photo lists, the handles whose info was asked for and the adapter handles
                    // are emptied before new handles are requested, so entries from the old card
                    // never mix with the new one.
                    galleryFragment.allPhotoMaps.removeAll(galleryFragment.allPhotoMaps);
                    galleryFragment.uploadingImgs.removeAll(galleryFragment.uploadingImgs);
                    galleryFragment.infoRequested.clear();
                    galleryFragment.galleryAdapter.setHandles(new int[0]);
                    galleryFragment.galleryAdapter.notifyDataSetChanged();
                    // Handles are requested for the other row before storageIndex flips, and only
                    // EXIF JPEG objects are asked for.
                    camera.retrieveImageHandles(galleryFragment, galleryFragment.storageAdapter.getItemHandle(storageIndex == 0 ? 1 : 0), PtpCamera.FORMAT_EXIF_JPEG);
                    // After the flip the room list gets the new tab position and the label shows
                    // the slot number, so index 1 reads as slot 2.
                    storageIndex = storageIndex == 0 ? 1 : 0;
                    if (liveRoomList != null) liveRoomList.tabPosition = storageIndex;
                    storageCardText.setText("\u5b58\u50a8\u5361" + (storageIndex + 1));
                    hasNewObjects = false;
                });
                builder.setNegativeButton("\u53d6\u6d88", (dialogInterface, i) -> {
                });
                builder.show();
            }
        });
    }

    private void initBigImageViewer() {
        // Closing the viewer empties the page list so the next open rebuilds it.
        quitButton.setOnClickListener(v -> {
            bigImageCover.setVisibility(View.INVISIBLE);
            bigImageViews.removeAll(bigImageViews);
            bigImagePagerAdapter.notifyDataSetChanged();
        });
        uploadImageBtn.setOnClickListener(v -> {
            // Queues the photo on the current page, hides the button and calls checkUpload.
            galleryFragment.allPhotoMaps.get(currentBigImagePos - 1).put("state", PHOTO_STATE_QUEUED);
            Toast.makeText(context, "\u5df2\u7ecf\u52a0\u5165\u4e0a\u4f20\u961f\u5217", Toast.LENGTH_SHORT).show();
            uploadImageBtn.setVisibility(View.INVISIBLE);
            galleryFragment.checkUpload();
        });

        // Pages are the views in bigImageViews. Instantiating adds the stored view to the
        // container, and destroying removes it.
        bigImagePagerAdapter = new PagerAdapter() {

            public int getCount() {
                return bigImageViews.size();
            }

            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView(bigImageViews.get(position));
            }

            @NonNull
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                container.addView(bigImageViews.get(position));
                return bigImageViews.get(position);
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }
        };

        bigImagePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageSelected(int position) {
            }

            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @SuppressLint("InflateParams")
            public void onPageScrollStateChanged(int state) {
                // Work is done only once the pager settles on a page different from the one last
                // handled.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    int position = bigImagePager.getCurrentItem();
                    if (position == currentBigImagePos) return;
                    DialogUtil.showProgressDialog(context, "\u8bf7\u7a0d\u7b49", "");
                    currentBigImagePos = bigImagePager.getCurrentItem();
                    // Settling on page 0 with no pending downloads only shows a message, since
                    // that page holds no photo.
                    if (position == 0 && pendingDownloadCount == 0) {
                        Toast.makeText(context, "PL:\u6ed1\u5230\u5934\u54af", Toast.LENGTH_SHORT).show();
                    } else {
                        // The pages are rebuilt for the current photo count. The page index is
                        // shifted by pendingDownloadCount: settling on page 3 with 2 pending opens
                        // page 5 and requests photo 4's picture for preview.
                        bigImageViews.removeAll(bigImageViews);
                        for (int i = 0; i < galleryFragment.allPhotoMaps.size() + 1; i++) {
                            bigImageViews.add(getLayoutInflater().inflate(R.layout.live_room_bigimg, null));
                        }
                        bigImagePager.setAdapter(bigImagePagerAdapter);

                        bigImagePager.setCurrentItem(position + pendingDownloadCount);
                        bigImageCover.setVisibility(View.VISIBLE);
                        (galleryFragment.allPhotoMaps.get(position + pendingDownloadCount - 1)).put("property", 0);
                        getCamera().retrievePicture((int) (galleryFragment.allPhotoMaps.get(position + pendingDownloadCount - 1)).get("objectHandle"));
                        pendingDownloadCount = 0;
                    }
                    // 第0页前没有图片
                    if (currentBigImagePos > 0 && galleryFragment.allPhotoMaps.get(currentBigImagePos - 1).get("state").equals(PHOTO_STATE_WAITING)) {
                        // Page 0 has no photo, so the button is shown only from page 1 on and only
                        // for a waiting photo.
                        uploadImageBtn.setVisibility(View.VISIBLE);
                    } else {
                        uploadImageBtn.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Open dialogs are closed and the activity leaves AppManager's list.
        DialogUtil.dismissAllDialogs();

        AppManager.getInstance().removeActivity(this);

        // The camera is shut down unless the orientation toggle cleared it so the restarted screen
        // can keep it.
        if (camera != null) {
            ((PtpCamera) camera).shutdown();
        }
    }

    public void loadLiveInfo() {
        // Shows a progress dialog that the print-list and file-name responses close. The room and
        // its print flag are re-read from the intent on each call, including storage switches.
        DialogUtil.showProgressDialog(context, "\u52a0\u8f7d\u4e2d", "");
        liveRoom = (LiveRoomModel) getIntent().getSerializableExtra("LiveRoomModel");
        RemoteLog.logTemp("mliveRoomModel.info.isopenprint:" + liveRoom.getIsOpenPrint());
        if (liveRoom.getIsOpenPrint() == 1) {
            printEnabled = true;
        } else {
            printEnabled = false;
        }
        //加载流程标签
        NetworkUtil.newGetBuilder(ApiUrls.baseUrl + ApiUrls.liveInfoPath)
                .addQueryParameter("liveId", String.valueOf(liveRoom.id))
                .build().getAsJSONObject(new JSONObjectRequestListener() {
            // On success the tag list is rebuilt. A room with no tags gets a single placeholder
            // tag with id 9999999, which uploads then skip.
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    String ret_flag = jsonObject.getString("ret_flag");
                    if (ret_flag.equals("1")) {
                        tagModels.removeAll(tagModels);
                        Gson gson = new Gson();
                        String data = jsonObject.getString("data");
                        JSONObject jObject = new JSONObject(data);
                        String tags = jObject.getString("tags");
                        JSONArray array = new JSONArray(tags);
                        for (int i = 0; i < array.length(); i++) {
                            TagModel tagModel = gson.fromJson(array.get(i).toString(), TagModel.class);
                            tagModels.add(tagModel);
                        }
                        if (array.length() == 0) {
                            TagModel newTagModel = new TagModel();
                            newTagModel.id = 9999999; //空值标记上传到"全部"应该是此流程标签
                            newTagModel.tagName = "\u5168\u90e8";
                            newTagModel.liveId = jObject.getInt("id");
                            tagModels.add(newTagModel);
                        }
                        SharedPreferences uploadSetting = context.getSharedPreferences("upload", Context.MODE_PRIVATE);
                        // The stored tag index defaults to 0 when nothing is saved for this room.
                        selectedTagIndex = uploadSetting.getInt(liveRoom.id + "tag", -100);
                        if (selectedTagIndex == -100) selectedTagIndex = 0;
                        tagAdapter.selectedPosition = selectedTagIndex;
                        tagAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(ANError anError) {
            }
        });
        //加载打印图片列表
        NetworkUtil.newGetBuilder(ApiUrls.baseUrl + ApiUrls.printListPath)
                .addQueryParameter("liveId", liveRoom.id + "")
                .build().getAsJSONObject(new JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject jsonDataObject) {
                // The progress dialog is closed on any response or error.
                DialogUtil.dismissProgressDialog();
                try {
                    RemoteLog.logTemp("JSONObject:" + jsonDataObject.toString());
                    String ret_flag = jsonDataObject.getString("ret_flag");
                    if (ret_flag.equals("1")) {
                        Gson gson = new Gson();
                        JSONArray jsonArray = jsonDataObject.getJSONArray("data");
                        // The list and both totals are rebuilt from scratch. A done item adds its
                        // copy count to printed, and a waiting or sending item adds to to-print.
                        // Done items of 2 and 1 copies and a waiting one of 3 show "3/6".
                        printItems.clear();
                        printedCount = 0;
                        toPrintCount = 0;
                        LiveAppPrintImage liveAppPrintImage;
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonDataObj = (JSONObject) jsonArray.get(i);
                            RemoteLog.logTemp("JSONObject-item:" + jsonDataObj.toString());
                            liveAppPrintImage = gson.fromJson(jsonDataObj.toString(), LiveAppPrintImage.class);
                            PrintListItem item = new PrintListItem(null, liveAppPrintImage.getFileName(), liveAppPrintImage.getPrintNum(), liveAppPrintImage.getState(), false);
                            item.setImageId(liveAppPrintImage.getImageId());
                            item.setImgMin(liveAppPrintImage.getImgMin());
                            printItems.add(item);
                            if (item.getState() == PRINT_STATE_DONE) {
                                printedCount = printedCount + liveAppPrintImage.getPrintNum();
                            } else if ((item.getState() == PRINT_STATE_WAITING || item.getState() == PRINT_STATE_SENDING)) {
                                toPrintCount = toPrintCount + liveAppPrintImage.getPrintNum();
                            }
                        }
                        final int printed = printedCount;
                        final int toPrint = toPrintCount;
                        // The totals are copied to finals and the text is set on the main looper.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                printedCountText.setText("" + printed);
                                toPrintCountText.setText("" + toPrint);
                                printTaskText.setText(printed + "/" + (printed + toPrint));
                            }
                        });
                    }
                    // The file-name request is chained here, so it runs after every print-list
                    // response, even one with a failing ret_flag.
                    loadImageOriginNames();
                } catch (JSONException e) {
                    RemoteLog.logTemp(RemoteLog.stackTraceOf(e));
                }
            }

            @Override
            public void onError(ANError anError) {
                DialogUtil.dismissProgressDialog();
            }
        });

    }

    /**
     * Rebuilds imageInfoList from the server's file records. It then sets the gallery adapter on
     * the gallery view again so the whole list is bound anew.
     */
    private void loadImageOriginNames() {
        //加载图片名
        NetworkUtil.newGetBuilder(ApiUrls.baseUrl + ApiUrls.allImgOriginNamePath)
                .addQueryParameter("liveId", liveRoom.id + "")
                .build().getAsJSONObject(new JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject result) {
                DialogUtil.dismissProgressDialog();
                try {
                    String flag = result.getString("ret_flag");
                    if (flag.equals("1")) {
                        JSONArray data = result.getJSONArray("data");
                        imageInfoList.removeAll(imageInfoList);
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject jObject = (JSONObject) data.get(i);
                            Map<String, String> infoMap = new HashMap<String, String>();
                            infoMap.put("fileName", jObject.getString("originName"));
                            infoMap.put("imageId", jObject.getString("id"));
                            infoMap.put("showStateFromApp", jObject.getString("showStateFromApp"));
                            imageInfoList.add(infoMap);
                        }
                        galleryFragment.galleryView.setAdapter(galleryFragment.galleryAdapter);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(ANError anError) {
                DialogUtil.dismissProgressDialog();
            }
        });
    }

    private void confirmExit() {
        // Leaving the room needs confirmation; cancel only closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("\u786e\u5b9a\u8981\u9000\u51fa\u76f4\u64ad\u95f4\u5417");
        builder.setCancelable(false);
        builder.setNegativeButton("\u53d6\u6d88", (dialogInterface, i) -> dialogInterface.dismiss());
        builder.setPositiveButton("\u786e\u5b9a", (dialogInterface, i) -> {
            //清空相关回收资源
            AppManager.getInstance().removeActivity(this);
            AppManager.getInstance().instance = null;
            AppManager.getInstance().activities = null;
            // On confirm the renderer and beauty engine are released and the AppManager singleton
            // is cleared.
            glRenderer.release();
            beautyEngine.destroy();

            // 跟相机断开连接
            ptpService.shutdown();
            // The camera listener is removed after the service shuts down and the service
            // singleton is cleared, so the next room screen creates a fresh one.
            ptpService.setCameraListener(null);
            PtpService.Singleton.setInstance(null);

            dialogInterface.dismiss();
            finish();
        });
        builder.show();
    }


    /**
     * Returns the camera set by onCameraStarted, or null before it starts or after the orientation
     * toggle.
     */
    public Camera getCamera() {
        return camera;
    }


    public CameraSettings getSettings() {
        return cameraSettings;
    }

    /**
     * Accepts and ignores the session view.
     */
    public void setSessionView(SessionView sessionView) {
    }

    // Implementation of CameraListener
    @Override
    public void onCameraStarted(final Camera camera) {
        // Keeps the started camera and asks it for its storages, with the gallery fragment
        // receiving the result.
        this.camera = camera;
        RemoteLog.logTemp("LiveRoomActivity.onCameraStarted");
        RemoteLog.logError(logTag, "LiveRoomActivity.onCameraStarted->retrieveStorages");
        camera.retrieveStorages(galleryFragment);
    }

    @Override
    public void onCameraStopped(Camera camera) {
        // Asks the user to reconnect the camera. Either button finishes this screen; the retry
        // button also starts a new one through the room list if that list was found. The phone
        // vibrates for one second.
        RemoteLog.logTemp("LiveRoomActivity.onCameraStopped");
        RemoteLog.logError(logTag, "LiveRoomActivity.onCameraStopped " + camera.getDeviceInfo());
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("\u68c0\u6d4b\u5230\u76f8\u673a\u65ad\u5f00\u8fde\u63a5\uff0c\u8bf7\u786e\u4fdd\u76f8\u673a\u5df2\u8fde\u63a5\u624b\u673a\u5e76\u5f00\u542f");
        builder.setCancelable(false);
        builder.setPositiveButton("\u53d6\u6d88", (dialogInterface, i) -> {
            dialogInterface.dismiss();
            finish();
        });
        builder.setNegativeButton("\u91cd\u8bd5", (dialogInterface, i) -> {
            dialogInterface.dismiss();
            finish();
            Intent intent = new Intent(context, LiveRoomActivity.class);
            intent.putExtra("LiveRoomModel", liveRoom);
            if (liveRoomList != null) {
                liveRoomList.startActivity(intent);
            }
        });
        builder.show();

        VibratorUtil.vibrate((LiveRoomActivity) context, 1000L);
    }

    /**
     * Offers to leave or restart the room, like the camera-stopped dialog but without vibration.
     */
    void showUnknownErrorDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("\u53d1\u751f\u672a\u77e5\u9519\u8bef\uff0c\u8bf7\u9009\u62e9");
        builder.setCancelable(false);
        builder.setPositiveButton("\u53d6\u6d88", (dialogInterface, i) -> {
            dialogInterface.dismiss();
            finish();
        });
        builder.setNegativeButton("\u91cd\u8bd5", (dialogInterface, i) -> {
            dialogInterface.dismiss();
            finish();
            Intent intent = new Intent(context, LiveRoomActivity.class);
            intent.putExtra("LiveRoomModel", liveRoom);
            if (liveRoomList != null) {
                liveRoomList.startActivity(intent);
            }
        });
        builder.show();
    }

    @Override
    public void onNoCameraFound() {
        // Logs the missing camera and shows the same leave-or-retry choice.
        RemoteLog.logTemp("LiveRoomActivity.onNoCameraFound \u672a\u53d1\u73b0\u76f8\u673a\u8bbe\u5907");
        RemoteLog.logError(logTag, "LiveRoomActivity.onNoCameraFound \u672a\u53d1\u73b0\u76f8\u673a\u8bbe\u5907");
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("\u8bf7\u786e\u4fdd\u76f8\u673a\u5df2\u8fde\u63a5\u624b\u673a\u5e76\u5f00\u542f");
        builder.setCancelable(false);
        builder.setPositiveButton("\u53d6\u6d88", (dialogInterface, i) -> {
            dialogInterface.dismiss();
            finish();
        });
        builder.setNegativeButton("\u91cd\u8bd5", (dialogInterface, i) -> {
            dialogInterface.dismiss();
            finish();
            Intent intent = new Intent(context, LiveRoomActivity.class);
            intent.putExtra("LiveRoomModel", liveRoom);
            if (liveRoomList != null) {
                liveRoomList.startActivity(intent);
            }
        });
        builder.show();
    }

    /**
     * Focus, bulb and live-view callbacks need no work on this screen; the property and live-view
     * ones only write to the remote log.
     */
    @Override
    public void onFocusStarted() {
    }

    @Override
    public void onFocusEnded(boolean hasFocused) {
    }

    @Override
    public void onFocusPointsChanged() {
    }

    @Override
    public void onBulbStarted() {
    }

    @Override
    public void onBulbStopped() {
    }

    @Override
    public void onBulbExposureTime(int seconds) {
    }

    @Override
    public void onError(String error) {
        RemoteLog.logError(logTag, "LiveRoomActivity.cameraListenser.onError:" + error);
    }

    @Override
    public void onPropertyChanged(int property, int value) {
        RemoteLog.logError(logTag, "LiveRoomActivity.onPropertyChanged->property:" + property + ",value:" + value);
    }

    @Override
    public void onPropertyStateChanged(int property, boolean enabled) {
        RemoteLog.logError(logTag, "LiveRoomActivity.onPropertyStateChanged->property:" + property + ",enabled:" + enabled);
    }

    @Override
    public void onPropertyDescChanged(int property, int[] values) {
        RemoteLog.logError(logTag, "LiveRoomActivity.onPropertyStateChanged->property:" + property + ",values:" + Arrays.toString(values));
    }

    @Override
    public void onLiveViewStarted() {
        RemoteLog.logError(logTag, "LiveRoomActivity.onLiveViewStarted->property");
    }

    @Override
    public void onLiveViewData(LiveViewData data) {
        RemoteLog.logError(logTag, "LiveRoomActivity.onLiveViewData->data:" + data);
    }

    @Override
    public void onLiveViewStopped() {
        RemoteLog.logError(logTag, "LiveRoomActivity.onLiveViewStopped");
    }

    @Override
    public void onCapturedPictureReceived(
            final int objectHandle, String file, Bitmap thumbnail, Bitmap bitmap, byte[] rawImage) {
        // Finds the first photo with this object handle and handles its picture.
        RemoteLog.logError(logTag, "LiveRoomActivity.onCapturedPictureReceived->objectHandle:" + objectHandle + ",filename:" + file);
        for (Map photo : galleryFragment.allPhotoMaps) {
            if (photo.get("objectHandle").equals(objectHandle)) {
                Bitmap picture = bitmap;
                try {
                    // Both the thumbnail and the picture are turned by the EXIF angle.
                    // "thumbImg" is replaced only when the angle is non-zero. If reading the angle
                    // fails, the unrotated picture is used.
                    float degrees = BitmapUtil.getExifRotation(rawImage);
                    if (degrees != 0) {
                        Bitmap rotatedThumbnail = BitmapUtil.rotateBitmap(thumbnail, degrees);
                        picture = BitmapUtil.rotateBitmap(picture, degrees);
                        photo.put("thumbImg", rotatedThumbnail);
                    }
                } catch (Exception e) {
                    RemoteLog.logTemp("\u83b7\u53d6\u65cb\u8f6c\u89d2\u5ea6 \u65cb\u8f6c\u51fa\u9519," + RemoteLog.stackTraceOf(e));
                }
                // A photo marked 0 for preview has its picture put on its pager page, when that
                // page exists, and is marked 1 again. The progress dialog is closed either way.
                if (photo.get("property").equals(0)) {
                    int index = galleryFragment.allPhotoMaps.indexOf(photo);
                    //大图预览
                    if ((index + 1) >= 0 && (index + 1) < bigImageViews.size()) {
                        PhotoView bigImgView = bigImageViews.get(index + 1).findViewById(R.id.big_img);
                        bigImgView.setImageBitmap(picture);
                        photo.put("property", 1);
                    }
                    DialogUtil.dismissProgressDialog();
                } else {
                    // Any other picture is counted as pending and compressed and uploaded on a new
                    // thread. Progress is set to 20 before compression starts.
                    pendingDownloadCount++;
                    final Bitmap finalBitmap = picture;
                    new Thread() {
                        @Override
                        public void run() {
                            photo.put("progress", 20.0f);
                            try {
                                // Enhancement is requested only when the room is known and has the
                                // enhancement flag. Width and height sent to the server are those
                                // of the possibly rotated bitmap.
                                byte[] buffer = BitmapUtil.compressForUpload(finalBitmap, imageMaxSize, (liveRoom != null) && (liveRoom.isPictureQulityEnhance != 0), imageQuality, beautyEngine, glRenderer);
                                uploadToOss(photo, buffer, finalBitmap.getWidth(), finalBitmap.getHeight());
                            } catch (Exception e) {
                                RemoteLog.logTemp("\u538b\u7f29\u4e0a\u4f20\u51fa\u9519," + RemoteLog.stackTraceOf(e));
                            }
                        }
                    }.start();
                }
                break;
            }
        }
    }

    @Override
    public void onObjectAdded(int handle, int format, String file) {
        // Records a new camera object. The object is skipped when the newest photo has the same
        // file name. Otherwise a waiting map is put at the front of the list and the camera is
        // asked for its info.
        RemoteLog.logError(logTag, "LiveRoomActivity.onObjectAdded->handle:" + handle + ",format:" + format + ",fileName:" + file);
        hasNewObjects = true;
        if (galleryFragment.allPhotoMaps.size() != 0 && file.equals(galleryFragment.allPhotoMaps.get(0).get("fileName"))) {
            return;
        }
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("state", PHOTO_STATE_WAITING);
        map.put("progress", 1.0f);
        // property 1 means a picture downloaded for this photo goes to upload, not to preview.
        map.put("property", 1);
        map.put("selected", 0);
        map.put("imageId", 0);
        map.put("fileName", file);
        map.put("objectHandle", handle);
        galleryFragment.allPhotoMaps.add(0, map);
        // With upload type 0 the photo is queued at once; other types leave it waiting.
        if (uploadType == 0) map.put("state", PHOTO_STATE_QUEUED);
        new Handler(Looper.getMainLooper()).post(() -> galleryFragment.galleryAdapter.notifyDataSetChanged());
        camera.retrieveImageInfo(galleryFragment, handle);
    }

    @Override
    public void onObjectRemoved(int handle) {
        // Removes only the first photo whose handle matches, then redraws the gallery.
        Iterator iterator = galleryFragment.allPhotoMaps.iterator();
        while (iterator.hasNext()) {
            Map map = (Map) iterator.next();
            if (((int) map.get("objectHandle")) == handle) {
                iterator.remove();
                break;
            }
        }
        galleryFragment.galleryAdapter.notifyDataSetChanged();
    }

    /**
     * Uploads one compressed photo to OSS and registers it with the server. The STS token is
     * fetched through AliOssTokenUtil.fetchToken, which returns it to this call. When no token
     * comes back, nothing further is done for the photo.
     */
    public void uploadToOss(Map photo, byte[] buffer, Integer imgWidth, Integer imgHeight) {
        //初始化OSSClient
        SharedPreferences loginPref = context.getSharedPreferences("login", Context.MODE_PRIVATE);
        // The user id defaults to -100 when no login has stored one; it is used both for the token
        // request and as the uploader id.
        int userId = loginPref.getInt("userId", -100);
        AliOssToken ossToken = AliOssTokenUtil.fetchToken(userId);
        if (ossToken == null) return;

        String endpoint = ApiUrls.ossEndpoint;
        OSSStsTokenCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(ossToken.getAccessKeyId(), ossToken.getAccessKeySecret(), ossToken.getSecurityToken()); // STS
        // An endpoint given as an IP address is addressed path-style, with this Host header.
        ClientConfiguration conf = new ClientConfiguration();
        conf.setIpWithHeader(URI.create(endpoint).getAuthority());
        OSS oss = new OSSClient(context, endpoint, credentialProvider, conf);
        // 构造上传请求
        if (photo.get("fileName") == null){
            // A photo without a file name shows the error dialog and is not uploaded.
            showUnknownErrorDialog();
            return;
        }
        // The key uses the file name up to its first dot plus the capture date. "IMG_0001.JPG"
        // captured at 1700000000000 in room 12 becomes "imgs/live/12/IMG_0001_1700000000000.JPG".
        String baseFileName = ((String) photo.get("fileName")).split("\\.")[0];
        String captureDate = "" + photo.get("captureDate");
        String endName = baseFileName + "_" + captureDate + ".JPG";
        String objectKey = "imgs/live/" + liveRoom.id + "/" + endName;

        String bucketName = "example-bucket";
        PutObjectRequest put = new PutObjectRequest(bucketName, objectKey, buffer);
        // 设置上传进度回调
        put.setProgressCallback((PutObjectRequest request, long currentSize, long totalSize) -> {
            // Progress moves in steps, not continuously. A finished transfer shows 99, a point
            // between 40 and 60 percent shows 50, and one between 80 and 90 shows 75; 100 is set
            // only after the server confirms. For 500 of 1000 bytes the value is 50.
            if (currentSize == totalSize) {
                photo.put("progress", 99.0f);
            } else {
                float progress = (float) (currentSize * 1.0 / totalSize) * 100.0f;
                if (progress > 40f && progress < 60f && !photo.get("progress").equals(50.0f))
                    photo.put("progress", 50.0f);
                if (progress > 80f && progress < 90f && !photo.get("progress").equals(75.0f))
                    photo.put("progress", 75.0f);
            }
            new Handler(Looper.getMainLooper()).post(() -> galleryFragment.galleryAdapter.notifyDataSetChanged());
        });
        oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest putRequest, PutObjectResult result) {
                // The server gets the object key as originName, the capture date as upload time,
                // the byte count and the image size, along with the room's watermark and search
                // flags.
                Map<String, String> params = new HashMap<>();
                params.put("isNeedWatermark", liveRoom.isNeedWatermark + "");
                params.put("fileSize", buffer.length + "");
                params.put("liveId", liveRoom.id + "");
                params.put("uploadTime", photo.get("captureDate").toString());
                params.put("originName", objectKey);
                params.put("wordSearchFlag", liveRoom.wordSearchFlag + "");
                params.put("faceSearchFlag", liveRoom.faceSearchFlag + "");
                params.put("uploadUserId", userId + "");
                params.put("imgWidth", String.valueOf(imgWidth));
                params.put("imgHeight", String.valueOf(imgHeight));
                // The placeholder tag with id 9999999 stands for all photos, so no tagId is sent
                // for it, nor while the room's tags are unknown.
                if (selectedTagIndex < tagModels.size() && tagModels.get(selectedTagIndex).id != 9999999) params.put("tagId", tagModels.get(selectedTagIndex).id + "");
                NetworkUtil.newPutBuilder(ApiUrls.baseUrl + ApiUrls.ossImageCallbackPath)
                        .addBodyParameter(params)
                        .build().getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            String ret_flag = response.getString("ret_flag");
                            if (ret_flag.equals("1")) {
                                JSONObject jsonObject = new JSONObject(response.getString("data"));
                                int imageId = jsonObject.getInt("id");
                                photo.put("progress", 100.0f);
                                photo.put("state", PHOTO_STATE_UPLOADED);
                                photo.put("imageId", imageId);
                                // The server's image id is stored on the photo and its shown-image
                                // count is passed to checkPictureNumAdd.
                                checkPictureNumAdd(jsonObject.getInt("showImageCount"));
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        galleryFragment.galleryAdapter.notifyDataSetChanged();
                                    }
                                });
                                // When a print request is waiting for this file name, it is sent
                                // now with the new image id, a sending print item is added and the
                                // to-print total goes up by one.
                                String printData =
                                        galleryFragment.liveRoomActivity.printParamsByName.get((String) photo.get("fileName"));
                                if (printData != null) {
                                    String[] spl = printData.split("_");
                                    Integer liveId = Integer.parseInt(spl[0]);
                                    Integer num = Integer.parseInt(spl[1]);
                                    Integer state = Integer.parseInt(spl[2]);
                                    photo.put("printState", PRINT_STATE_SENDING);
                                    Bitmap thumbImg = (Bitmap) photo.get("thumbImg");
                                    String fileName = (String) photo.get("fileName");
                                    PrintListItem item = new PrintListItem(thumbImg, fileName, num, PRINT_STATE_SENDING, false);
                                    item.setImageId(imageId);
                                    galleryFragment.liveRoomActivity.addPrintItem(item);
                                    PrintDialog.sendPrint(liveId, imageId, num, state);
                                    galleryFragment.liveRoomActivity.incrementToPrintCount();
                                }
                                // The photo leaves the uploading set before checkUpload is called,
                                // on success, on a failing ret_flag and on a parse error alike.
                                galleryFragment.uploadingImgs.remove(photo);
                                galleryFragment.checkUpload();
                                updateUploadedCount();
                            } else {
                                photo.put("state", PHOTO_STATE_FAILED);
                                galleryFragment.uploadingImgs.remove(photo);
                                galleryFragment.checkUpload();
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        galleryFragment.galleryAdapter.notifyDataSetChanged();
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            galleryFragment.uploadingImgs.remove(photo);
                            galleryFragment.checkUpload();
                            RemoteLog.logTemp("Error\uff1aLiveRoomActivity:" + RemoteLog.stackTraceOf(e));
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        // A failed registration marks the photo failed and shows the error detail
                        // on the main looper.
                        photo.put("state", PHOTO_STATE_FAILED);
                        galleryFragment.uploadingImgs.remove(photo);
                        galleryFragment.galleryAdapter.notifyDataSetChanged();
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context, "\u4e0a\u4f20\u5931\u8d25\uff1a" + anError.getErrorDetail(), Toast.LENGTH_SHORT).show();
                            }
                        });
                        galleryFragment.checkUpload();
                    }
                });
            }

            @Override
            public void onFailure(PutObjectRequest putRequest, ClientException clientExcepion, ServiceException serviceException) {
                // A failed OSS put resets progress to 0 and puts an uploading photo back to
                // queued. The photo leaves the uploading set and checkUpload is called on the main
                // looper; the SDK's exception details are only logged.
                new Handler(Looper.getMainLooper()).post(() -> {
                    photo.put("progress", 0f);
                    if (photo.get("state").equals(PHOTO_STATE_UPLOADING)){
                        photo.put("state", PHOTO_STATE_QUEUED);
                    }
                    galleryFragment.uploadingImgs.remove(photo);
                    galleryFragment.checkUpload();
                    galleryFragment.galleryAdapter.notifyDataSetChanged();
                });

                if (clientExcepion != null) {
                    // 本地异常如网络异常等
                    clientExcepion.printStackTrace();
                }
                if (serviceException != null) {
                    // 服务异常
                    Log.e("ErrorCode", serviceException.getErrorCode());
                    Log.e("RequestId", serviceException.getRequestId());
                    Log.e("HostId", serviceException.getHostId());
                    Log.e("RawMessage", serviceException.getRawMessage());
                }
            }
        });
    }

    public void checkPictureNumAdd(Integer showImageCount) {
        // With no count given, the shown-image count is fetched from the server and the flag is
        // set to the result, so it can also be cleared. With a count given, the flag is only ever
        // set: a room without the picture-number add-on passes the limit at 31 images.
        if (showImageCount == null) {
            NetworkUtil.newGetBuilder(ApiUrls.baseUrl + ApiUrls.showImageCountPath)
                    .addQueryParameter("liveId", "" + liveRoom.id)
                    .build().getAsJSONObject(new JSONObjectRequestListener() {

                @Override
                public void onResponse(JSONObject jsonObject) {
                    try {
                        String ret_flag = jsonObject.getString("ret_flag");
                        if (ret_flag.equals("1")) {
                            needsPictureNumAdd = liveRoom.isPictureNumAdd == 0 && jsonObject.getInt("data") > 30;
                        }
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onError(ANError anError) {
                    Toast.makeText(context, anError.getErrorDetail(), Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            if (liveRoom.isPictureNumAdd == 0 && showImageCount > 30) {
                needsPictureNumAdd = true;
            }
        }
    }

    public void updateUploadedCount() {
        // Counts uploaded photos and shows "uploaded/total" on the main looper; 3 of 10 shows
        // "3/10".
        int uploadedCount = 0;
        for (Map photo : galleryFragment.allPhotoMaps) {
            if (photo.get("state").equals(PHOTO_STATE_UPLOADED)) uploadedCount++;
        }
        final int finalCount = uploadedCount;
        new Handler(Looper.getMainLooper()).post(() -> allPhotoCountText.setText(finalCount + "/" + galleryFragment.allPhotoMaps.size()));
    }

    /**
     * Print totals shown in the print counters; loadLiveInfo rebuilds them and the methods below
     * adjust them.
     */
    public int toPrintCount = 0;
    public int printedCount = 0;
    @ViewId(value = R.id.backPrint)
    ImageView backPrintButton;
    @ViewId(value = R.id.checkBoxAllPrint)
    AppCompatCheckBox selectAllCheckBox;
    @ViewId(value = R.id.btnTop)
    Button topButton;
    @ViewId(value = R.id.btnAdd)
    Button reprintButton;
    @ViewId(value = R.id.btnCancel)
    Button cancelPrintButton;

    /**
     * Counter bar for print mode, hidden when print mode is off.
     */
    public @ViewId(value = R.id.printNumStateLayout)
    RelativeLayout printStateLayout;
    public @ViewId(value = R.id.allPhotoText)
    TextView allPhotoCountText;
    public @ViewId(value = R.id.printTaskText)
    TextView printTaskText;

    List<Integer> unusedIndexList = new ArrayList<>();


    /**
     * Adds one to the to-print total. The task text shows printed over printed plus to-print, so 3
     * printed and 2 to print give "3/5".
     */
    public void incrementToPrintCount() {
        toPrintCountText.setText("" + (++toPrintCount));
        printTaskText.setText(printedCount + "/" + (printedCount + toPrintCount));
    }

    /**
     * Moves one copy from to-print to printed, so "3/5" becomes "4/5".
     */
    public void movePrintCountToPrinted() {
        printedCountText.setText("" + (++printedCount));
        toPrintCountText.setText("" + (--toPrintCount));
        printTaskText.setText(printedCount + "/" + (printedCount + toPrintCount));
    }

    /**
     * Lowers the to-print total by count; the task text's total drops by the same amount.
     */
    public void subtractToPrintCount(int count) {
        toPrintCount -= count;
        toPrintCountText.setText("" + toPrintCount);
        printTaskText.setText(printedCount + "/" + (printedCount + toPrintCount));
    }

}
