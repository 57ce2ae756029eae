/*
 * Runs the first step of creating or editing a live room. It builds or receives a LiveRoomModel
 * and, when the passed model has a server id, fills it from the server before SetupLiveRoomAdapter
 * shows it. Sub-screens return values through onActivityResult, which copies them into roomModel
 * and redraws the list. Submitting checks the name, type and start time, then hands roomModel,
 * originModel and any id returned earlier to SetupLiveRoomFlowSecondActivity. Leaving, by the back
 * arrow or the Back key, goes through a confirmation dialog.
 */
package obroto.com.picmephotolivetest.Activity.NewLiveroom;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.google.gson.Gson;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import obroto.com.picmephotolivetest.ApiUrls;
import obroto.com.picmephotolivetest.HashUtil;
import obroto.com.picmephotolivetest.Model.FlowModel;
import obroto.com.picmephotolivetest.Model.LiveAppSponsor;
import obroto.com.picmephotolivetest.Model.LiveRoomModel;
import obroto.com.picmephotolivetest.Model.TagModel;
import obroto.com.picmephotolivetest.R;
import obroto.com.picmephotolivetest.Util.AppManager;
import obroto.com.picmephotolivetest.Util.DialogUtil;
import obroto.com.picmephotolivetest.Util.NetworkUtil;
import obroto.com.picmephotolivetest.Util.RemoteLog;
import obroto.com.picmephotolivetest.Util.ActivityUtils.StatusBarUtil;
import obroto.com.picmephotolivetest.adapter.SetupLiveRoomAdapter;

public class SetupLiveRoomFlowFirstActivity extends AppCompatActivity {

    /**
     * Request codes matched in onActivityResult, where every branch acts only when the result code
     * is 1; of these, this class itself starts only REQUEST_ID, for the second step.
     */
    public static final int REQUEST_TYPE = 1;
    public static final int REQUEST_TAGS = 2;
    public static final int REQUEST_WATERMARK = 3;
    public static final int REQUEST_IMAGE = 4;
    public static final int REQUEST_FLOWS = 5;
    public static final int REQUEST_LOCATION = 6;
    public static final int REQUEST_DESCRIPTION = 7;
    public static final int REQUEST_MIN_IMAGE = 8;
    public static final int REQUEST_PHOTOGRAPHER = 9;
    public static final int REQUEST_STORE_TIME = 10;

    public static final int REQUEST_ID = 11;

    public static final int REQUEST_SPONSORS = 12;
    public static final int REQUEST_YUYUE = 13;

    /**
     * Created near the end of onCreate; the load response and onActivityResult both call
     * notifyDataSetChanged on it, and submit reads the name field from its currentNameHolder.
     */
    private SetupLiveRoomAdapter adapter;
    Context context;


    RelativeLayout serveDescCover;
    /**
     * The model being edited; the adapter and every result branch write into this same instance.
     */
    LiveRoomModel roomModel;
    /**
     * Snapshot of the starting state, passed on to later steps. For a passed model it is a clone
     * taken before the server reply fills anything in; for a new room it is the very same object
     * as roomModel, so it follows every edit.
     */
    LiveRoomModel originModel;
    /**
     * Id handed back by the second step under REQUEST_ID; it stays 0 until then and is sent
     * forward as the "id" extra, which the second step applies only when nonzero.
     */
    int liveId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.actvt_setup_liveroom);
        StatusBarUtil.setStatusBarColor(this, Color.WHITE);
        context = this;

        RecyclerView recycleView = findViewById(R.id.recycle);
        roomModel = new LiveRoomModel();
        // A new model gets an empty tag list so the adapter and the tag result branch have a list
        // to work with; a passed-in model replaces this object below and brings its own lists.
        roomModel.tags = new ArrayList<>();


        ImageView back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExitDialog();
            }
        });
        TextView rightText = findViewById(R.id.rightText);
        rightText.setVisibility(View.VISIBLE);
        rightText.setText("服务说明");
        rightText.setTextColor(getResources().getColor(R.color.bluetext));
        rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // serveDescCover is looked up just below; this listener reads it only when
                // clicked, after onCreate has assigned it.
                serveDescCover.setVisibility(View.VISIBLE);

            }
        });

        serveDescCover = findViewById(R.id.serve_desc_cover);
        serveDescCover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                serveDescCover.setVisibility(View.INVISIBLE);
            }
        });


        // The caller may pass a model to edit; without one the screen starts from the fresh model
        // above.
        LiveRoomModel liveRoomModel = (LiveRoomModel) getIntent().getSerializableExtra("model");
        if (liveRoomModel != null) {
            originModel = (LiveRoomModel)liveRoomModel.clone();
        } else {
            originModel = this.roomModel;
        }

        if (liveRoomModel != null) {

            // An id of 0 marks a room not yet saved, so only a nonzero id loads the full details;
            // the title switches to edit mode and a progress dialog stays up until the reply or
            // the error arrives.
            if (liveRoomModel.id != 0) {
                ((TextView) findViewById(R.id.nav_title)).setText("编辑直播");
                DialogUtil.showProgressDialog(this, "", "加载中");
                // roomModel now refers to the passed object, so the reply below fills that object
                // directly.
                roomModel = liveRoomModel;
                NetworkUtil.newGetBuilder(ApiUrls.baseUrl + ApiUrls.liveInfoPath)
                        .addQueryParameter("liveId", String.valueOf(this.roomModel.id))
                        .build()
                        .getAsJSONObject(new JSONObjectRequestListener() {
                            @Override
                            public void onResponse(JSONObject response) {
                                System.out.println(response);
                                DialogUtil.dismissProgressDialog();
                                try {
                                    // A ret_flag of "1" means success; any other value leaves the
                                    // model as passed and shows a failure toast.
                                    if (response.getString("ret_flag").equals("1")) {

                                        //补全数据
                                        //tag
                                        Gson gson = new Gson();
                                        JSONObject object = new JSONObject(response.getString("data"));

                                        Log.d("TAGJSONOBJECT", "jsonObject : " + object.toString());

                                        // Tags, flows and sponsors are appended to the lists
                                        // already on the model, so each of those lists must be
                                        // non-null; the server returns each as a JSON array in
                                        // string form, decoded one element at a time with Gson.
                                        JSONArray tagArray = new JSONArray(object.getString("tags"));
                                        for (int i = 0; i < tagArray.length(); i++) {
                                            TagModel model = gson.fromJson(tagArray.get(i).toString(), TagModel.class);
                                            roomModel.tags.add(model);
                                        }

                                        JSONArray flowArray = new JSONArray(object.getString("flows"));
                                        for (int i = 0; i < flowArray.length(); i++) {
                                            FlowModel model = gson.fromJson(flowArray.get(i).toString(), FlowModel.class);
                                            roomModel.flows.add(model);
                                        }


                                        JSONArray sponsorArray = new JSONArray(object.getString("sponsors"));
                                        for (int i = 0; i < sponsorArray.length(); i++) {
                                            LiveAppSponsor sponsor = gson.fromJson(sponsorArray.get(i).toString(), LiveAppSponsor.class);
                                            roomModel.Sponsors.add(sponsor);
                                        }

                                        // Each getString or getInt throws JSONException when its
                                        // key is absent, which skips every later assignment but
                                        // keeps the ones already made.
                                        roomModel.minImg = object.getString("minImg");// 缩略图
                                        roomModel.setMinImgRedirectUrl(object.getString("minImgRedirectUrl"));
                                        roomModel.setShareText(object.getString("shareText"));
                                        roomModel.setShareImage(object.getString("shareImage"));
                                        roomModel.isNeedWatermark = object.getInt("isNeedWatermark");
                                        roomModel.setIsNeedWatermark2(object.getInt("isNeedWatermark2"));
                                        roomModel.setWatermarkStyleLocation(object.getString("watermarkStyleLocation"));
                                        roomModel.setWatermarkStyleLocation2(object.getString("watermarkStyleLocation2"));
                                        roomModel.watermarkImagePath = object.getString("watermarkImagePath");
                                        roomModel.setWatermarkImagePath2(object.getString("watermarkImagePath2"));

                                        try {

                                            // On that failure yuyueId keeps whatever value the
                                            // passed model already held.
                                            roomModel.yuyueId = Integer.valueOf(object.getString("yuyueId"));
                                        } catch (Exception e) {
                                            // yuyueId may be missing or not a number
                                        }

                                        // Only the exact string "1" enables guest upload; any
                                        // other value stores 0.
                                        if(object.getString("guestUploadEnable").equals("1")){
                                            roomModel.setGuestUploadEnable(1);
                                        }else{
                                            roomModel.setGuestUploadEnable(0);
                                        }

                                        roomModel.isOpenVideo = object.getInt("isOpenVideo");
                                        roomModel.isOpenPrint = object.getInt("isOpenPrint");

                                        // adapter is assigned later in onCreate; this line runs in
                                        // the asynchronous response after that assignment and
                                        // redraws the rows with the filled model.
                                        adapter.notifyDataSetChanged();

                                    } else {
                                        Toast.makeText(context, "获取直播间信息失败", Toast.LENGTH_SHORT).show();
                                    }
                                } catch (JSONException e) {
                                    // The progress dialog was already dismissed above, so a parse
                                    // failure leaves a partly filled model on screen with only a
                                    // remote log entry.
                                    RemoteLog.logTemp(e.getMessage());
                                }
                            }

                            @Override
                            public void onError(ANError error) {
                                DialogUtil.dismissProgressDialog();
                                Toast.makeText(context, "获取直播间信息失败", Toast.LENGTH_SHORT).show();
                            }
                        });

            }
        }

        //直播口令
        SecureRandom random = new SecureRandom();
        // Token derivation: 16 secure random bytes become 32 lowercase hex characters, which are
        // hashed and cut to the first 8 characters; for example bytes 0x0a, 0xff print as "0aff".
        // The hash result must be non-null and at least 8 characters long, or this throws.
        byte[] seed = new byte[16];
        random.nextBytes(seed);
        StringBuilder seedText = new StringBuilder();
        for (byte b : seed) {
            seedText.append(String.format("%02x", b));
        }
        String token = Objects.requireNonNull(HashUtil.hash(seedText.toString())).substring(0,8);
        // An existing token is kept, so editing a room does not change it; liveToken must be
        // non-null here.
        if (roomModel.liveToken.length() ==0){

            roomModel.liveToken = token;
        }


        adapter = new SetupLiveRoomAdapter(this, roomModel);
        recycleView.setAdapter(adapter);
        recycleView.setLayoutManager(new LinearLayoutManager(this, OrientationHelper.VERTICAL, false));

        TextView submitBtn = findViewById(R.id.submit);
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The name is read from the bound name row rather than the model, so the adapter
                // must have bound that row before submit is pressed.
                roomModel.name = adapter.currentNameHolder.editText.getText().toString();

                // Accepts 1 to 15 characters, counted as UTF-16 units.
                if (roomModel.name.length() < 1 || roomModel.name.length() > 15) {
                    Toast.makeText(context, "请输入格式正确的直播名（不能有空格）小于15个字符", Toast.LENGTH_SHORT).show();
                    return;
                }
                // -1 marks an unchosen type, and a start time of 0 marks an unset date.
                if (roomModel.type == -1) {
                    Toast.makeText(context, "请选择活动类型", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (roomModel.startTime == 0) {
                    Toast.makeText(context, "请选择直播日期", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Rejects starts more than 30 days ahead: 1000L*60*60*24*30 = 2,592,000,000 ms,
                // above the int maximum of 2,147,483,647, hence the long literal. Start times in
                // the past pass this check.
                if (roomModel.startTime - new Date().getTime() > 1000L * 60 * 60 * 24 * 30) {
                    Toast.makeText(context, "直播开始时间请控制在30天内", Toast.LENGTH_SHORT).show();
                    return;
                }


                Intent intent = new Intent(context, SetupLiveRoomFlowSecondActivity.class);
                intent.putExtra("model", roomModel);
                intent.putExtra("id", liveId);
                intent.putExtra("originModel", originModel);
                // The second step reports back under REQUEST_ID with result code 1 and the saved
                // id, which onActivityResult stores in liveId.
                startActivityForResult(intent, REQUEST_ID);

            }
        });


    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Each branch reads from data, so a result code of 1 must come with an Intent; results
        // with any other code only redraw the list.
        if (requestCode == REQUEST_TYPE && resultCode == 1) {
            roomModel.type = data.getIntExtra("type", -1);
        } else if (requestCode == REQUEST_TAGS && resultCode == 1) {
            // Replaces the whole tag list with the returned model's instead of merging.
            roomModel.tags = ((LiveRoomModel) data.getSerializableExtra("model")).tags;
        } else if (requestCode == REQUEST_WATERMARK && resultCode == 1) {
            roomModel.watermarkImagePath = data.getStringExtra("servicePath");
            roomModel.localwatermarkImagePath = data.getStringExtra("localPath");
        } else if (requestCode == REQUEST_IMAGE && resultCode == 1) {
            roomModel.img = data.getStringExtra("servicePath");
            roomModel.localimg = data.getStringExtra("localPath");
        } else if (requestCode == REQUEST_FLOWS && resultCode == 1) {
            roomModel.flows = ((LiveRoomModel) data.getSerializableExtra("model")).flows;
        } else if (requestCode == REQUEST_LOCATION && resultCode == 1) {
            roomModel.region = ((LiveRoomModel) data.getSerializableExtra("model")).region;
            roomModel.address = ((LiveRoomModel) data.getSerializableExtra("model")).address;
            roomModel.province = ((LiveRoomModel) data.getSerializableExtra("model")).province;
            roomModel.city = ((LiveRoomModel) data.getSerializableExtra("model")).city;
        } else if (requestCode == REQUEST_DESCRIPTION && resultCode == 1) {
            roomModel.description = ((LiveRoomModel) data.getSerializableExtra("model")).description;
        } else if (requestCode == REQUEST_MIN_IMAGE && resultCode == 1) {
            roomModel.minImg = data.getStringExtra("servicePath");
            roomModel.localMinImg = data.getStringExtra("localPath");
        } else if (requestCode == REQUEST_PHOTOGRAPHER && resultCode == 1) {
            roomModel.photographeruseridstr = data.getStringExtra("photographeruseridstr");
        } else if (requestCode == REQUEST_STORE_TIME && resultCode == 1) {
            roomModel.storeTime = data.getStringExtra("storeTime");
            roomModel.storeTimeFlag = data.getIntExtra("storeTimeFlag", 0);
            roomModel.storeTimePrice = data.getStringExtra("storeTimePrice");
        } else if (requestCode == REQUEST_ID && resultCode == 1) {
            // Only this branch sets liveId; the next submit carries it to the second step.
            liveId = data.getIntExtra("id", 0);
        } else if (requestCode == REQUEST_SPONSORS && resultCode == 1) {
            // Copies the same sponsor, thumbnail, share and watermark fields that the server load
            // fills in, all from the returned model.
            roomModel.Sponsors = ((LiveRoomModel) data.getSerializableExtra("model")).Sponsors;
            roomModel.minImg = ((LiveRoomModel) data.getSerializableExtra("model")).minImg;
            roomModel.setMinImgRedirectUrl(((LiveRoomModel) data.getSerializableExtra("model")).getMinImgRedirectUrl());
            roomModel.setShareText(((LiveRoomModel) data.getSerializableExtra("model")).getShareText());
            roomModel.setShareImage(((LiveRoomModel) data.getSerializableExtra("model")).getShareImage());
            roomModel.isNeedWatermark = ((LiveRoomModel) data.getSerializableExtra("model")).isNeedWatermark;
            roomModel.setIsNeedWatermark2(((LiveRoomModel) data.getSerializableExtra("model")).getIsNeedWatermark2());
            roomModel.setWatermarkStyleLocation(((LiveRoomModel) data.getSerializableExtra("model")).getWatermarkStyleLocation());
            roomModel.setWatermarkStyleLocation2(((LiveRoomModel) data.getSerializableExtra("model")).getWatermarkStyleLocation2());
            roomModel.watermarkImagePath = ((LiveRoomModel) data.getSerializableExtra("model")).watermarkImagePath;
            roomModel.setWatermarkImagePath2(((LiveRoomModel) data.getSerializableExtra("model")).getWatermarkImagePath2());
        }

        else if (requestCode ==REQUEST_YUYUE && resultCode ==1){

            roomModel.yuyueId = ((LiveRoomModel) data.getSerializableExtra("model")).yuyueId;
            Log.d("TAGYUYUEID",String.valueOf(roomModel.yuyueId));
        }


        // Runs after every result, matched or not, so the rows redraw with the current model.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The exit dialog also removes the activity before finish, so removal can run twice for
        // one instance.
        AppManager.getInstance().removeActivity(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The Back key opens the same exit confirmation as the toolbar arrow; false is returned
        // for every key and the superclass is not called.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            showExitDialog();
        }
        return false;
    }


    private void showExitDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The message depends on whether roomModel has a server id: 0 means a new room, anything
        // else an edit.
        if (roomModel.id == 0) {
            builder.setMessage("确定要退出新建直播吗");
        } else {
            builder.setMessage("确定要退出编辑直播吗");
        }
        // Not cancelable, so the dialog closes only through one of its two buttons.
        builder.setCancelable(false);
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Confirming unregisters the activity and finishes it without setting a result.
                AppManager.getInstance().removeActivity(SetupLiveRoomFlowFirstActivity.this);
                dialog.dismiss();
                finish();

            }
        });
        builder.show();
    }


}
