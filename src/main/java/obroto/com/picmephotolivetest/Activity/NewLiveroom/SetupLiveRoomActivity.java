/*
 * An Android screen that shows the price breakdown for a live room and submits the room to the
 * server. It reads the edited room, a price model and the unedited original room from the
 * launching intent, and hands all three to a list adapter that draws the price rows and keeps the
 * running total. On submit it turns tags, flows, sponsors and option flags into indexed form
 * fields of one PUT request. On success it stores the returned id and order number, then shows a
 * success dialog or opens the payment screen, depending on whether the price is zero. The nav back
 * button and the back key both return the room id with result code 1.
 */
package obroto.com.picmephotolivetest.Activity.NewLiveroom;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import obroto.com.picmephotolivetest.Activity.LiveRoomList;
import obroto.com.picmephotolivetest.ApiUrls;
import obroto.com.picmephotolivetest.Model.FlowModel;
import obroto.com.picmephotolivetest.Model.LiveAppSponsor;
import obroto.com.picmephotolivetest.Model.LiveDetailPriceModel;
import obroto.com.picmephotolivetest.Model.LiveRoomModel;
import obroto.com.picmephotolivetest.Model.TagModel;
import obroto.com.picmephotolivetest.R;
import obroto.com.picmephotolivetest.Util.ActivityUtils.StatusBarUtil;
import obroto.com.picmephotolivetest.Util.DateTimePickerDialog.DateTimePickerCallback;
import obroto.com.picmephotolivetest.Util.NetworkUtil;
import obroto.com.picmephotolivetest.Util.AppManager;
import obroto.com.picmephotolivetest.Util.DialogUtil;
import obroto.com.picmephotolivetest.adapter.LiveRoomPriceAdapter;

/**
 * Implements DateTimePickerCallback so a date-time picker can report confirm and cancel back to
 * this screen.
 */
public class SetupLiveRoomActivity extends AppCompatActivity implements DateTimePickerCallback {
    /**
     * Request codes checked in onActivityResult: 0 for the photographer picker, 1 for the
     * storage-time picker.
     */
    public static  int  photographerRequestCode = 0;
    public static  int storeTimeRequestCode = 1;
    Context context;
    LiveRoomModel roomModel ;
    private RecyclerView recyclerView;
    private LiveRoomPriceAdapter adapter;
    /**
     * The room as it was before editing. Submit compares each option flag against it, and it reads
     * these flags without a null check, so the intent needs to supply "originModel".
     */
    LiveRoomModel originRoomModel;
    int pendingRequests = 0;
    /**
     * Replaced in onCreate by the "priceModel" extra, which may be null, and replaced again by the
     * server copy when loadPrice succeeds.
     */
    LiveDetailPriceModel priceModel = new LiveDetailPriceModel();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.actvt_setup_liveroom);
        context = this;
        StatusBarUtil.setStatusBarColor(this,Color.WHITE);
        recyclerView = this.findViewById(R.id.recycle);
        roomModel = (LiveRoomModel)getIntent().getSerializableExtra("model");
        priceModel = (LiveDetailPriceModel)getIntent().getSerializableExtra("priceModel");
        originRoomModel = (LiveRoomModel)getIntent().getSerializableExtra("originModel");
        // Only the edited room gets an empty fallback; the price model and the original room are
        // passed to the adapter as they arrive.
        if(roomModel == null){
            roomModel = new LiveRoomModel();
        }


        // The adapter gets the same roomModel instance, so edits made in its rows are exactly what
        // submit later reads.
        adapter = new LiveRoomPriceAdapter(this,roomModel,priceModel,originRoomModel);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        TextView submit = this.findViewById(R.id.submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The progress dialog is closed in both onResponse and onError.
                DialogUtil.showProgressDialog(context,"","直播间生成中");

                Map<String,String>  tagParams = new HashMap<>();
                // Starts at "0" and becomes "1" as soon as one tag is seen, so an empty tag list
                // sends "0" with no tagList fields.
                tagParams.put("isNeedUpdateTag","0");
                for(TagModel model : roomModel.tags){
                    // indexOf gives the list position, so fields come out as tagList[0].tagName,
                    // tagList[1].tagName and so on.
                    tagParams.put("tagList[" + roomModel.tags.indexOf(model) + "].tagName",model.tagName);
                    tagParams.put("isNeedUpdateTag","1");
                }

                // Unlike the tag flag, isNeedUpdateFlow is only put when at least one flow exists;
                // with no flows the key is absent.
                Map<String,String>  flowMap = new HashMap<>();
                for(FlowModel flowModel:roomModel.flows){
                    flowMap.put("flows[" + roomModel.flows.indexOf(flowModel) + "].name",flowModel.name);
                    flowMap.put("flows[" + roomModel.flows.indexOf(flowModel) + "].timeStr",flowModel.timeStr);
                    flowMap.put("flows[" + roomModel.flows.indexOf(flowModel) + "].dayStr",flowModel.dayStr);
                    flowMap.put("isNeedUpdateFlow","1");
                }

                // Sponsors carry no flag of their own here; isNeedUpdateSponsor is sent as "1" in
                // the builder whatever the list holds.
                Map<String,String>  sponsorMap = new HashMap<>();
                for(LiveAppSponsor sponsorModel:roomModel.Sponsors){
                    sponsorMap.put("sponsors[" + roomModel.Sponsors.indexOf(sponsorModel) + "].img",sponsorModel.getImg());
                    sponsorMap.put("sponsors[" + roomModel.Sponsors.indexOf(sponsorModel) + "].url",sponsorModel.getUrl());
                }



                Map<String,String>  params = new HashMap<>();
                params.put("watermarkImagePath",roomModel.getWatermarkImagePath());
                params.put("img",roomModel.getImg());
                params.put("minImg",roomModel.getMinImg());
                params.put("region",roomModel.getRegion());
                params.put("address",roomModel.getAddress());
                params.put("description",roomModel.getDescription());
                params.put("province",roomModel.getProvince());
                params.put("city",roomModel.getCity());
                params.put("autoFilter",""+roomModel.autoFilter);
                // The total is taken from the adapter, which keeps it as the user changes priced
                // options.
                params.put("price",""+ adapter.totalPrice);
                params.put("liveToken",roomModel.getLiveToken());
                // 仅提交已开启且与原直播间不同的选项
                params.put("isOpenPrint",roomModel.isOpenPrint != 0 && roomModel.isOpenPrint != originRoomModel.isOpenPrint?"" + roomModel.isOpenPrint:"");
                params.put("isPictureQulityEnhance",roomModel.isPictureQulityEnhance != 0 && roomModel.isPictureQulityEnhance != originRoomModel.isPictureQulityEnhance?""+roomModel.isPictureQulityEnhance:"");
                params.put("isPictureNumAdd",roomModel.isPictureNumAdd != 0 && roomModel.isPictureNumAdd != originRoomModel.isPictureNumAdd?""+ roomModel.isPictureNumAdd:"");
                params.put("isBrandImage",roomModel.isBrandImage != 0 && roomModel.isBrandImage != originRoomModel.isBrandImage?""+ roomModel.isBrandImage:"");
                params.put("isImageFunction",roomModel.isImageFunction != 0 && roomModel.isImageFunction != originRoomModel.isImageFunction?""+ roomModel.isImageFunction:"");
                params.put("isLongTermStore",roomModel.isLongTermStore != 0&& roomModel.isLongTermStore != originRoomModel.isLongTermStore?"" + roomModel.isLongTermStore:"");
                params.put("isOpenVideo",roomModel.isOpenVideo != 0&& roomModel.isOpenVideo != originRoomModel.isOpenVideo?"" + roomModel.isOpenVideo:"");
                params.put("isGame",roomModel.isGame != 0&& roomModel.isGame != originRoomModel.isGame?"" + roomModel.isGame:"");
                params.put("isBackRetouch",roomModel.isBackRetouch != 0&& roomModel.isBackRetouch != originRoomModel.isBackRetouch?"" + roomModel.isBackRetouch:"");

                // A zero id marks a room not yet saved; in that case the request carries no id
                // field at all.
                if(roomModel.id != 0){
                    params.put("id",""+roomModel.id);
                    System.out.println(roomModel.id + "直播间ID");
                }else{
                    System.out.println("直播间ID无");
                }
                Log.d("TAGYUYUEID","SLR:"+roomModel.yuyueId);
                params.put("startTime",""+roomModel.startTimeStr);
                params.put("endTime",""+roomModel.endtimeStr);



                System.out.println("直播间名"+roomModel.name);
                    // Fixed fields go in through the builder chain, then the four maps built above
                    // are added as extra body parameters.
                    NetworkUtil.newPutBuilder(ApiUrls.baseUrl + ApiUrls.liveSavePath)
                            .addBodyParameter("name",roomModel.name)
                            .addBodyParameter("type",""+roomModel.type)
                            .addBodyParameter("userId",""+roomModel.userId)
                            .addBodyParameter("photographeruseridstr",roomModel.photographeruseridstr)
                            .addBodyParameter("wordSearchFlag","1")
                            .addBodyParameter("faceSearchFlag","1")
                            .addBodyParameter("isNeedUpdateSponsor","1")
                            .addBodyParameter("minImg",roomModel.getMinImg())
                            .addBodyParameter("minImgRedirectUrl", roomModel.getMinImgRedirectUrl())
                            .addBodyParameter("shareText", roomModel.getShareText())
                            .addBodyParameter("shareImage",roomModel.getShareImage())
                            .addBodyParameter("isNeedWatermark",String.valueOf(roomModel.isNeedWatermark))
                            .addBodyParameter("isNeedWatermark2",roomModel.getIsNeedWatermark2().toString())
                            .addBodyParameter("watermarkStyleLocation",roomModel.getWatermarkStyleLocation())
                            .addBodyParameter("watermarkStyleLocation2",roomModel.getWatermarkStyleLocation2())
                            .addBodyParameter("watermarkImagePath",roomModel.getWatermarkImagePath())
                            .addBodyParameter("watermarkImagePath2",roomModel.getWatermarkImagePath2())
                            .addBodyParameter("yuyueId",String.valueOf(roomModel.yuyueId))
                            .addBodyParameter("guestUploadEnable",String.valueOf(roomModel.getGuestUploadEnable()))
                            .addBodyParameter(tagParams)
                            .addBodyParameter(flowMap)
                            .addBodyParameter(sponsorMap)
                            .addBodyParameter(params)
                            .build()
                            .getAsJSONObject(new JSONObjectRequestListener() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    System.out.println(response);
                                    DialogUtil.dismissProgressDialog();
                                    try {
                                        // "ret_flag" equal to "1" marks success; "data" arrives as
                                        // a string and is parsed as a second JSON object.
                                        if (response.getString("ret_flag").equals("1")) {
                                            SharedPreferences preferences = SetupLiveRoomActivity.this.getSharedPreferences("login",0);
                                            JSONObject obj = new JSONObject(response.getString("data"));
                                            // The returned id and order number are kept on
                                            // roomModel, so a back press afterwards returns this
                                            // id and the payment screen receives it.
                                            roomModel.id = Integer.parseInt(obj.getString("id"));
                                            roomModel.orderNo = obj.getString("orderNo");
                                            // A value of 1 for rolePackageYearState in the "login"
                                            // preferences forces the price to "¥0", so that user
                                            // always gets the success dialog.
                                            if(preferences.getInt("rolePackageYearState",0) == 1){
                                                roomModel.price = "¥0";
                                            }else{
                                                // Otherwise the price is the text of the adapter's
                                                // total view, for example "¥30". That holder must
                                                // have been bound for this line to work.
                                                roomModel.price = SetupLiveRoomActivity.this.adapter.priceHolder.totalPriceView.getText().toString();
                                            }
                                            // A plain string comparison: only the exact text "¥0"
                                            // skips payment.
                                            if(roomModel.price.equals("¥0")){
                                                showCreateSuccessDialog();

                                            }else{
                                                // The payment screen receives the whole room,
                                                // including the id and orderNo just set.
                                                Intent intent = new Intent(context,SetupLiveRoomPayActivity.class);
                                                intent.putExtra("roomModel",roomModel);
                                                context.startActivity(intent);
                                            }
                                        } else {
                                            Toast.makeText(context,"直播间创建失败",Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (JSONException e) {
                                        Toast.makeText(context,"直播间创建失败",Toast.LENGTH_SHORT).show();
                                        e.printStackTrace();
                                    }
                                }
                                @Override
                                public void onError(ANError anError) {
                                    System.out.println(anError);
                                    DialogUtil.dismissProgressDialog();
                                }
                            });
            }

        });
        initNavBar();
    }

    ImageView backButton;
    /**
     * Sets the title and wires the back button to return the current room id.
     */
    private void initNavBar() {
        TextView titleText = findViewById(R.id.nav_title);
        titleText.setText("收费明细");
        backButton = findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unregisters from AppManager before finishing; onDestroy unregisters again later.
                AppManager.getInstance().removeActivity(SetupLiveRoomActivity.this);
                Intent intent = new Intent();
                intent.putExtra("id",roomModel.id);
                // Result code 1 with the "id" extra. The id is 0 if the room was never saved here,
                // or the server id after a successful submit.
                SetupLiveRoomActivity.this.setResult(1,intent);
                SetupLiveRoomActivity.this.finish();
            }
        });

    }




    /**
     * Fetches the price table for the room's user and pushes it into the adapter. The retry button
     * of showPriceErrorDialog calls it again.
     */
    void loadPrice(){

        DialogUtil.showProgressDialog(context,"","正在加载价格信息");
        NetworkUtil.newGetBuilder(ApiUrls.baseUrl + ApiUrls.priceGetPath)
                .addQueryParameter("userId",roomModel.userId + "")
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        DialogUtil.dismissProgressDialog();
                        System.out.println(response);
                        try {
                            if (response.getString("ret_flag").equals("1")) {
                                Gson gson = new Gson();
                                priceModel = gson.fromJson(response.getString("data"), LiveDetailPriceModel.class);
                                // The storage-time price from the server is copied onto the room
                                // as a string for the rows that show it.
                                roomModel.storeTimePriceStr = priceModel.storeTimePrice;
                                // The adapter reads priceDetail when binding, so the full redraw
                                // makes every row use the new prices.
                                adapter.priceDetail = priceModel;
                                adapter.notifyDataSetChanged();
                            } else {
                               // Each failure path, whether a bad flag, bad JSON or a network
                               // error, ends in the same retry dialog.
                               showPriceErrorDialog();
                            }
                        } catch (JSONException e) {
                            showPriceErrorDialog();
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        DialogUtil.dismissProgressDialog();
                        showPriceErrorDialog();
                    }
                });
    }

    @Override
    public void onConfirm() {
        adapter.timeHolder.refreshStartTime();
        adapter.timeHolder.refreshEndTime();
        adapter.timeHolder.refreshDays();
        adapter.timeHolder.refreshPrice();
        adapter.timeHolder.refreshTotal();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Result code 1 means the picker returned a choice; any other code leaves the room
        // unchanged, but the list is still redrawn below.
        if(requestCode == photographerRequestCode && resultCode == 1){  //摄影师选择返回
            roomModel.photographeruseridstr = intent.getStringExtra("photographeruseridstr");
            // A new photographer set can change the rental price, so the adapter recomputes it
            // before the redraw.
            adapter.updateRentalPrice();
        }else if(requestCode == storeTimeRequestCode && resultCode == 1){  //存储时间返回
            // The storage-time picker returns three extras: the chosen time, its flag (defaulting
            // to 0) and its price.
            roomModel.storeTime = intent.getStringExtra("storeTime");
            roomModel.storeTimeFlag = intent.getIntExtra("storeTimeFlag",0);
            roomModel.storeTimePrice = intent.getStringExtra("storeTimePrice");
            adapter.updateRentalPrice();
        }
        System.out.println(roomModel.photographeruseridstr);
        // Runs for every result, matched or not, so the rows always reflect roomModel as it now
        // stands.
        adapter.notifyDataSetChanged();
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onCancel() {
        pendingRequests = 0;
    }
    @Override
    public void onDestroy(){
        super.onDestroy();
        // Balances the addActivity call in onCreate.
        AppManager.getInstance().removeActivity(this);
    }
    /**
     * Not cancelable, so the user must pick one button. "Retry" calls loadPrice again, which shows
     * this dialog again if it fails; "Cancel" closes the screen.
     */
    void showPriceErrorDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("获取价格信息失败，请重试");
        builder.setCancelable(false);
        builder.setPositiveButton("重试", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
             loadPrice();
             dialog.dismiss();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        builder.show();
    }

    /**
     * Not cancelable. Confirming opens LiveRoomList with FLAG_ACTIVITY_CLEAR_TOP, so if that list
     * is already in the task, the activities above it, this one included, are cleared.
     */
    void showCreateSuccessDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("创建直播间成功");
        builder.setCancelable(false);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(SetupLiveRoomActivity.this, LiveRoomList.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                SetupLiveRoomActivity.this.startActivity(intent);
                dialog.dismiss();
            }
        });
        builder.show();
    }




    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key leaves; other keys (volume and the like) keep their usual use.
        if (keyCode != KeyEvent.KEYCODE_BACK) return super.onKeyDown(keyCode, event);
        // Gives the same result as the nav back button: the current room id with result code 1,
        // then finish.
        AppManager.getInstance().removeActivity(this);
        Intent intent = new Intent();
        intent.putExtra("id",roomModel.id);
        this.setResult(1,intent);
        this.finish();
        return false;
    }
}
