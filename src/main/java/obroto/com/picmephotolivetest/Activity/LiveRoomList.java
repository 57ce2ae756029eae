/*
 * Shows the signed-in user's live rooms as a paged, pull-to-refresh list with a bottom tab bar and
 * a side menu, and runs start-up checks for an app update, an unbound invitation code and a
 * once-a-day checklist. Login values read from the "login" preferences in onCreate drive every
 * request. Each resume, refresh-button tap or swipe calls loadLiveRooms(1), which clears the list
 * and installs a fresh EndlessScrollListener; that listener then asks for later pages of ten as
 * the user reaches the bottom. Every list load also compares the server's token with the stored
 * one and closes the screen on a mismatch. The date stored in onPause and onDestroy lets
 * showCheckListIfNeeded skip the checklist once today's date has been saved.
 */
package obroto.com.picmephotolivetest.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.google.gson.Gson;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import obroto.com.picmephotolivetest.Activity.NewLiveroom.SetupLiveRoomFlowFirstActivity;
import obroto.com.picmephotolivetest.ApiUrls;
import obroto.com.picmephotolivetest.Mine.MineActivity;
import obroto.com.picmephotolivetest.Model.LiveRoomModel;
import obroto.com.picmephotolivetest.R;
import obroto.com.picmephotolivetest.Service.ServiceActivity;
import obroto.com.picmephotolivetest.Util.ActivityUtils.StatusBarUtil;
import obroto.com.picmephotolivetest.Util.AppManager;
import obroto.com.picmephotolivetest.Util.DialogUtil;
import obroto.com.picmephotolivetest.Util.NetworkUtil;
import obroto.com.picmephotolivetest.Util.RemoteLog;
import obroto.com.picmephotolivetest.Util.Singleton;
import obroto.com.picmephotolivetest.adapter.EdgeMenuAdapter;
import obroto.com.picmephotolivetest.adapter.LiveRoomListAdapter;

/**
 * Registers itself as the swipe layout's refresh listener, so a pull-down reaches onRefresh.
 */
public class LiveRoomList extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener  {
    private final String TAG = LiveRoomList.class.getSimpleName();
    RecyclerView liveRoomView;                                  //直播间列表
    LiveRoomListAdapter liveRoomAdapter;                        //直播间列表适配器
    Context context;
    /**
     * Time in milliseconds of the last back press, which onKeyDown compares with the next press; 0
     * means there has been no press yet.
     */
    long lastBackPressTime = 0;
    private ImageView addImage;                                 //新建直播间按钮
    private TextView refreshButton;
    private SwipeRefreshLayout swipeRefresh;
    private LinearLayoutManager layoutManager;
    private EndlessScrollListener scrollListener;
    /**
     * Reset to 1 by a first-page response and increased by each later-page response.
     */
    private int pageNo = 1;
    private RelativeLayout checkListLayout;
    private ImageView checkListFinish;
    /**
     * Today's date as yyyy-MM-dd, set by showCheckListIfNeeded and written to preferences by
     * onPause and onDestroy.
     */
    private String lastLoginDate;
    private ImageView tabImage1;
    private ImageView tabImage2;
    private ImageView tabImage3;
    private TextView tabText1;
    private TextView tabText2;
    private TextView tabText3;
    private LinearLayout tabLayout1;
    private LinearLayout serviceTab;
    private LinearLayout mineTab;

    /**
     * Set back to 0 on every resume, matching the first tab that onResume highlights.
     */
    public int tabPosition = 0;
    /**
     * Read from preferences in onCreate; -100 means no stored id, which makes loadLiveRooms stop
     * with a login error.
     */
    int userId;
    /**
     * The value 5 makes loadLiveRooms send liveToken; both adapters also receive this value.
     */
    int loginType;
    String liveToken;

    /**
     * Kept in a field so repeated invitation checks reuse one builder; onDestroy clears it.
     */
    AlertDialog.Builder inviteDialogBuilder;

    //直播间信息
    ArrayList<LiveRoomModel> liveRooms = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        RemoteLog.logError(TAG, "liveroomlist create");
        super.onCreate(savedInstanceState);
        // Registering with AppManager lets the exit paths in onKeyDown and in the forced-update
        // dialog finish this screen along with the others.
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.live_room_list);
        context = this;
        StatusBarUtil.setStatusBarColor(this, Color.WHITE);
        //获取登录信息
        SharedPreferences sharedPreferences = getSharedPreferences("login", Context.MODE_PRIVATE);
        userId = sharedPreferences.getInt("userId", -100);
        loginType = sharedPreferences.getInt("logingType", -1);
        liveToken = sharedPreferences.getString("liveToken", "");
        Singleton.orientation = 1;
        // The version request only starts here; its answer arrives asynchronously, after the views
        // below have been bound.
        checkAppVersion();
        bindTabViews();
        // Must run before showCheckListIfNeeded and before any loadLiveRooms call, because those
        // use the adapter, swipe layout and checklist views found here.
        initViews();

        // A missing isStorageUserId reads as -100, so the invitation check runs whenever that flag
        // is absent or below 1.
        if (sharedPreferences.getInt("isStorageUserId",-100)<1) {
            checkInvitationBinding();
        }

        showCheckListIfNeeded();

        // The second and third tabs open other screens; this screen stays underneath and onResume
        // highlights its own tab again on return.
        serviceTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), ServiceActivity.class);
                startActivity(intent);

            }
        });
        mineTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), MineActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Only looks up the tab views; onResume sets their images and colors.
     */
    private void bindTabViews() {
        tabImage1 = this.findViewById(R.id.tab_image_1);
        tabImage2 = this.findViewById(R.id.tab_image_2);
        tabImage3 = this.findViewById(R.id.tab_image_3);

        tabText1 = this.findViewById(R.id.tab_text_1);
        tabText2 = this.findViewById(R.id.tab_text_2);
        tabText3 = this.findViewById(R.id.tab_text_3);

        tabLayout1=this.findViewById(R.id.tab_1);
        serviceTab=this.findViewById(R.id.tab_2);
        mineTab=this.findViewById(R.id.tab_3);
    }
    /**
     * Asks the server for this user's own and used invitation codes and, if none is used, shows a
     * non-cancelable dialog that can open InvitationCodeActivity with both codes.
     */
    private void checkInvitationBinding(){
        NetworkUtil.newGetBuilder(ApiUrls.baseUrl + ApiUrls.liveInvitationCodePath)
                .addQueryParameter("userId", ""+userId)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener()// passing a JSONObject listener
                {
                    @Override
                    public void onResponse(JSONObject response) {
                        System.out.println("检测邀请码绑定情况");
                        System.out.println(response.toString());
                        try {
                            // The data field arrives as a JSON string and is parsed again for each
                            // code; a missing key throws into the empty catch, and then no dialog
                            // appears.
                            String selfCode=new JSONObject(response.getString("data")).getString("selfInvitationCode");
                            String usedCode=new JSONObject(response.getString("data")).getString("usedInvitationCode");
                            System.out.println(usedCode);
                            // The text "null" in usedInvitationCode is the case treated as no code
                            // bound yet.
                            if (usedCode.equals("null")) {

                                if (inviteDialogBuilder == null) {
                                    inviteDialogBuilder = new AlertDialog.Builder(LiveRoomList.this.context);
                                }

                                inviteDialogBuilder.setCancelable(false);
                                inviteDialogBuilder.setTitle("绑定邀请码");
                                inviteDialogBuilder.setMessage("您未绑定邀请码，是否前去绑定（取消后可从侧栏->奖励机制->邀请码进入）");
                                inviteDialogBuilder.setPositiveButton("现在就去", (di, i) -> {
                                    Intent intent=new Intent(context,InvitationCodeActivity.class);
                                    intent.putExtra("selfInvitationCode",selfCode);
                                    intent.putExtra("usedInvitationCode",usedCode);
                                    context.startActivity(intent);

                                });
                                inviteDialogBuilder.setNegativeButton("以后再说", (di, i) -> {
                                });
                                inviteDialogBuilder.show();


                            }

                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                    }
                });
    }

    /**
     * Wires the two create buttons, the manual refresh button, the room list with its first scroll
     * listener, the side menu and the swipe layout.
     */
    void initViews(){
        refreshButton = findViewById(R.id.refresh);
        addImage = findViewById(R.id.add_image);
        // The add image and the copy text below both open the first step of the new-room flow.
        addImage.setOnClickListener(v -> {
            Intent intent = new Intent(context, SetupLiveRoomFlowFirstActivity.class);
            context.startActivity(intent);
        });

        TextView copy=findViewById(R.id.copy);
        copy.setOnClickListener(v->{
            Intent intent = new Intent(context, SetupLiveRoomFlowFirstActivity.class);
            context.startActivity(intent);
        });

        refreshButton.setOnClickListener(v -> {
            loadLiveRooms(1);
        });

        liveRoomAdapter = new LiveRoomListAdapter(this, liveRooms, loginType);
        liveRoomView = findViewById(R.id.live_list);
        liveRoomView.setAdapter(liveRoomAdapter);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        liveRoomView.setLayoutManager(layoutManager);
        // This first listener loads without checking the list size; the first successful page-1
        // response replaces it with one that does check.
        scrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page) {
                // onLoadMore receives 1 on the first bottom reach, so page 2 is requested.
                loadLiveRooms(page + 1);
            }
        };
        liveRoomView.addOnScrollListener(scrollListener);
        RecyclerView edgeMenu = findViewById(R.id.edge_menu);           //侧栏菜单
        edgeMenu.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        edgeMenu.setAdapter(new EdgeMenuAdapter(this, loginType));
        swipeRefresh = findViewById(R.id.down_refresh);
        swipeRefresh.setOnRefreshListener(this);
        checkListLayout = findViewById(R.id.checkListlayout);
        checkListFinish = findViewById(R.id.checkList_finish);
    }

    /**
     * Fetches the current release and, when its ord is above 35, shows a non-cancelable update
     * dialog whose download button calls downloadApk; a flag other than "1", a JSON error or a
     * network error shows nothing.
     */
    void checkAppVersion(){
        NetworkUtil.newGetBuilder(ApiUrls.baseUrl + ApiUrls.liveCurrentVersionPath).build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try{
                            if(response.getString("ret_flag").equals("1")) {
                                JSONObject jsonObject = new JSONObject(response.getString("data"));
                                String downloadURL = jsonObject.getString("apkUrl");
                                String size = jsonObject.getString("size");
                                String description = jsonObject.getString("description");
                                // Each <split> marker becomes a line break: "a<split>b" turns into
                                // "a\nb\n", ending with a newline.
                                if (description.contains("<split>")) {
                                    String[] ss = description.split("<split>");
                                    description = "";
                                    for (String s : ss) {
                                        description = description + s + "\n";
                                    }
                                }
                                if(jsonObject.getInt("ord") <= 35){
                                    return;
                                }
                                //弹出对话框
                                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                // A forced update offers only download or exit; exit finishes
                                // every activity AppManager holds, which closes the app.
                                if(jsonObject.getInt("isNeedForceUpdate") == 1){
                                    builder.setTitle("重大版本更新(" + size + ")");
                                    builder.setMessage(description);
                                    builder.setCancelable(false);
                                    builder.setPositiveButton("下载apk", (di, i) -> {
                                        downloadApk(downloadURL);
                                    });
                                    builder.setNegativeButton("退出", (di, i) -> {
                                        for(Activity activity: AppManager.getInstance().getActivities()){
                                            activity.finish();
                                        }
                                        di.dismiss();
                                    });
                                }else {
                                    // An optional update can be dismissed with cancel; since
                                    // neither dialog is cancelable, back and outside taps do not
                                    // close it.
                                    builder.setTitle("检测到新版本(" + size + ")");
                                    builder.setMessage(description);
                                    builder.setCancelable(false);
                                    builder.setPositiveButton("下载apk", (di, i) -> {
                                        downloadApk(downloadURL);
                                    });
                                    builder.setNegativeButton("取消", (di, i) -> {
                                        di.dismiss();
                                    });
                                }
                                builder.show();
                            }
                        } catch (JSONException e) {
                        }
                    }
                    @Override
                    public void onError(ANError anError) {
                    }
                });
    }

    /**
     * Downloads the APK to OBROTO/obroto.apk on external storage behind a progress dialog, then
     * opens the system installer for that file; a failed download dismisses the dialog and shows a
     * toast.
     */
    private void downloadApk(String downloadUrl) {
        DialogUtil.showProgressBar(context, "正在下载新版本");
        AndroidNetworking.download(downloadUrl, Environment.getExternalStorageDirectory().getAbsolutePath() + "/OBROTO", "obroto.apk")
                .build()
                .setDownloadProgressListener((bytesDownloaded, totalBytes) -> {
                    // Percent done is computed in long before the cast: 512 of 2048 bytes gives
                    // 51200 / 2048 = 25.
                    DialogUtil.updateProgress((int) ((100 * bytesDownloaded) / totalBytes));
                })

                .startDownload(new DownloadListener() {
                    @Override
                    public void onDownloadComplete() {
                        DialogUtil.dismissAllDialogs();
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/OBROTO/obroto.apk");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N){
                            try {
                                Uri contentUri = FileProvider.getUriForFile(context, "obroto.com.picmephotolivetest.fileprovider", file);
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
                                context.startActivity(intent);
                            }
                            catch (Exception e){
                            }
                        }
                        else {
                            // Older versions accept a plain file URI for the installer.
                            Intent intent2 = new Intent(Intent.ACTION_VIEW);
                            intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent2.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                            context.startActivity(intent2);
                        }

                    }

                    @Override
                    public void onError(ANError anError) {
                        DialogUtil.dismissAllDialogs();
                        Toast.makeText(LiveRoomList.this, "下载失败", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first event of a held back key is handled here; repeats and other keys go to
        // the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            super.onKeyDown(keyCode, event);
            long curTime = new Date().getTime();
            // Two presses within 2000 ms exit: a press at 0 shows the toast, one at 1500 finishes
            // every activity in AppManager, while one at 2500 only shows the toast again.
            if(curTime - lastBackPressTime < 2000) {
                lastBackPressTime = curTime;
                for(Activity activity: AppManager.getInstance().getActivities()){
                    activity.finish();
                }
                return false;
            }
            Toast.makeText(this, "再按一次退出应用" ,Toast.LENGTH_SHORT).show();
            lastBackPressTime = curTime;
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Requests one page of ten rooms; page 1 replaces the list and later pages append to it. Each
     * call also starts a second, independent request that checks whether the session token still
     * matches.
     */
    private void loadLiveRooms(final int page) {
        // -100 is the default when preferences hold no userId.
        if(userId == -100){
            //用户信息错误
            DialogUtil.dismissProgressDialog();
            Toast.makeText(this, "用户信息错误请重新登录", Toast.LENGTH_SHORT).show();
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", String.valueOf(userId));
        params.put("pageNo", page + "");
        params.put("pageSize", "10");


        // Only login type 5 sends the live token.
        if(loginType == 5){
            params.put("liveToken", liveToken);
        }
        NetworkUtil.newGetBuilder(ApiUrls.baseUrl + ApiUrls.liveListPath)
                .addQueryParameter(params)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener()// passing a JSONObject listener
                {
                    @Override
                    public void onResponse(JSONObject response) {
                        System.out.println(response);
                        try {
                            if(response.getString("ret_flag").equals("1")){
                                // A first-page answer empties the list and swaps in a new scroll
                                // listener, so that listener's page counter and previous total
                                // start again from zero for the fresh list.
                                if (page == 1) {
                                    liveRooms.removeAll(liveRooms);
                                    pageNo = 1;
                                    liveRoomView.removeOnScrollListener(scrollListener);
                                    scrollListener = new EndlessScrollListener(layoutManager) {
                                        @Override
                                        public void onLoadMore(int page) {
                                            // A size that is not a multiple of 10 means the last
                                            // page came back short, so no page is requested: 10
                                            // rooms ask for page 2, 17 ask for nothing. The
                                            // listener passes 1 first, so page + 1 runs 2, 3 and
                                            // so on.
                                            if (liveRooms.size() % 10 == 0) {
                                                loadLiveRooms(page + 1);
                                            }
                                        }
                                    };
                                    liveRoomView.addOnScrollListener(scrollListener);
                                } else {
                                    pageNo ++;
                                }

                                Gson gson = new Gson();
                                // The rooms sit under data.result, and each level arrives as a
                                // JSON string that is parsed in turn.
                                String json = response.getString("data");
                                String dataArrayJson = new JSONObject(json).getString("result");
                                JSONArray jsonArray = new JSONArray(dataArrayJson);
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    // Gson maps each array element to a LiveRoomModel.
                                    LiveRoomModel lr = gson.fromJson(jsonArray.get(i).toString(), LiveRoomModel.class);

                                    RemoteLog.logTemp("LiveRoomModel-json-json"+i);
                                    RemoteLog.logTemp("LiveRoomModel-json-"+i+"-"+jsonArray.get(i).toString());
                                    RemoteLog.logTemp("LiveRoomModel-"+i+"-isOpenPrint:"+lr.isOpenPrint);
                                    if (lr != null) {
                                        liveRooms.add(lr);
                                    }

                                }
                                // On success the manual refresh button hides and the spinner
                                // stops; the holder view shows only when the list is empty.
                                refreshButton.setVisibility(View.INVISIBLE);
                                swipeRefresh.setRefreshing(false);
                                if (liveRooms.size() == 0) {
                                    findViewById(R.id.holder).setVisibility(View.VISIBLE);
                                } else {
                                    findViewById(R.id.holder).setVisibility(View.INVISIBLE);
                                    liveRoomAdapter.notifyDataSetChanged();
                                }
                            }else {
                                // When the flag is not "1" the current list stays, the holder
                                // hides and the refresh button appears for a manual retry.
                                swipeRefresh.setRefreshing(false);
                                findViewById(R.id.holder).setVisibility(View.INVISIBLE);
                                liveRoomAdapter.notifyDataSetChanged();
                                Toast.makeText(LiveRoomList.this, "服务器错误", Toast.LENGTH_SHORT).show();
                                refreshButton.setVisibility(View.VISIBLE);
                            }
                        } catch (JSONException e) {
                            // Parse failures here and network errors below get the same recovery
                            // view as a server error, but with a network message.
                            swipeRefresh.setRefreshing(false);
                            findViewById(R.id.holder).setVisibility(View.INVISIBLE);
                            liveRoomAdapter.notifyDataSetChanged();
                            Toast.makeText(LiveRoomList.this, "网络错误", Toast.LENGTH_SHORT).show();
                            refreshButton.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        swipeRefresh.setRefreshing(false);
                        findViewById(R.id.holder).setVisibility(View.INVISIBLE);
                        liveRoomAdapter.notifyDataSetChanged();
                        Toast.makeText(LiveRoomList.this, "网络错误", Toast.LENGTH_SHORT).show();
                        refreshButton.setVisibility(View.VISIBLE);
                    }
                });
        // Compares the server's token for this user with the stored SSOToken; any difference,
        // including a missing stored token read as "null", shows a dialog whose only button closes
        // this screen.
        NetworkUtil.newGetBuilder(ApiUrls.baseUrl + ApiUrls.userTokenPath)
                .addQueryParameter("userId",""+userId)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener()// passing a JSONObject listener
                {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if(!response.getString("data").equals(getSharedPreferences("login", Context.MODE_PRIVATE).getString("SSOToken", "null"))){
                                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                builder.setMessage("您的帐号在另一台手机登录或身份过期，请重新登录");
                                builder.setCancelable(false);
                                builder.setNegativeButton("确定", (di, i) -> {
                                    LiveRoomList.this.finish();
                                });
                                builder.show();
                            }

                        }
                        catch (JSONException e){}
                    }

                    @Override
                    public void onError(ANError anError) {
                        System.out.println(anError.getErrorDetail());
                    }
                });


    }

    /**
     * Shows the checklist unless the stored date equals today's yyyy-MM-dd: a date saved yesterday
     * shows it, and the finish image then hides it.
     */
    private void showCheckListIfNeeded() {
            SharedPreferences sharedPreferences = getSharedPreferences("LastLoginTime", Context.MODE_PRIVATE);
            final String lastLoginTime = sharedPreferences.getString("LastLoginTime", "2018-11-01");
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            // Today's date stays in lastLoginDate for onPause and onDestroy to store.
            lastLoginDate = formatter.format(new Date());
            if (lastLoginTime.equals(lastLoginDate)) {
                checkListLayout.setVisibility(View.INVISIBLE);
            } else {
                checkListLayout.setVisibility(View.VISIBLE);
                checkListFinish.setOnClickListener(l -> {
                    checkListLayout.setVisibility(View.INVISIBLE);
                });
            }
    }

    /**
     * apply updates the in-memory preferences at once and writes to disk in the background, so a
     * later read already sees the new date.
     */
    private void saveLastLoginDate(String lastLoginDate) {
        SharedPreferences.Editor editor = getSharedPreferences("LastLoginTime", Context.MODE_PRIVATE).edit();
        editor.putString("LastLoginTime", lastLoginDate);
        editor.apply();
    }

    @Override
    protected void onResume () {
        super.onResume();
        // leaving a live room clears AppManager, so the list registers again for the next room
        AppManager.getInstance().addActivity(this);
        // Highlights the first tab on each resume, since returning from the other tabs puts this
        // list back on top.
        tabImage1.setBackgroundResource(R.drawable.tab_image_on_header);
        tabImage2.setBackgroundResource(R.drawable.tab_image_off_services);
        tabImage3.setBackgroundResource(R.drawable.tab_image_off_mine);
        tabText1.setTextColor(context.getResources().getColor(R.color.black));
        tabText2.setTextColor(context.getResources().getColor(R.color.grayText_a));
        tabText3.setTextColor(context.getResources().getColor(R.color.grayText_a));
        // The spinner shows before page 1 reloads, so each return to this screen starts from a
        // fresh list.
        swipeRefresh.setRefreshing(true);
        loadLiveRooms(1);
        tabPosition = 0;
    }

    @Override
    protected void onDestroy() {
        // Stores today's date so that a later create on the same day hides the checklist, then
        // dismisses dialogs and drops this screen from AppManager.
        saveLastLoginDate(lastLoginDate);
        inviteDialogBuilder=null;
        AppManager.getInstance().removeActivity(this);
        DialogUtil.dismissAllDialogs();
        super.onDestroy();
    }

    @Override
    public void onRefresh() {
        // Posting with zero delay runs the load on a later pass of the main thread's message loop
        // instead of inside the refresh callback.
        new Handler().postDelayed(() -> loadLiveRooms(1), 0);
    }

    //滑动到列表底部时加载下一页
    public static abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {
        /**
         * Item count seen when the last load settled; a larger count means new items have arrived.
         */
        private int previousTotal = 0;
        /**
         * Starts true, so nothing loads until the first batch of items has been seen.
         */
        private boolean loading = true;
        int visibleItemCount, totalItemCount, firstVisibleItem;
        /**
         * Increased on each bottom reach and passed to onLoadMore, so the first call gets 1.
         */
        private int currentPage = 0;
        private LinearLayoutManager layoutManager;

        protected EndlessScrollListener(LinearLayoutManager layoutManager) {
            this.layoutManager = layoutManager;
        }

        @Override
        public void onScrolled(RecyclerView view, int dx, int dy) {
            super.onScrolled(view, dx, dy);

            // The visible child count plus the first visible position reaching the total means the
            // last item is on screen.
            visibleItemCount = view.getChildCount();
            totalItemCount = layoutManager.getItemCount();
            firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

            if (loading) {
                if (totalItemCount > previousTotal) {
                    loading = false;
                    previousTotal = totalItemCount;
                }
            }

            // Example: total 10, visible 6, first visible 4 gives 10 - 6 = 4 <= 4, which calls
            // onLoadMore; loading then blocks further calls until the total grows past 10.
            if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem)) {
                currentPage++;
                onLoadMore(currentPage);
                loading = true;
            }
        }

        /**
         * Subclasses choose which page to fetch from the counter they receive.
         */
        public abstract void onLoadMore(int page);
    }

    @Override
    protected void onPause() {
        // Stores today's date on a separate thread each time the screen pauses, so a later create
        // that day skips the checklist.
        Thread thread = new Thread() {
            @Override
            public void run() {
                saveLastLoginDate(lastLoginDate);
                super.run();
            }
        };
        thread.start();
        super.onPause();

    }
}
