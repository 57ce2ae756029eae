/*
 * Runs the paid-features step of the live room flow. It takes roomModel, a possible saved id and
 * originModel from the first step, stamps the logged-in user id, and fetches the price list that
 * PaidFeatureAdapter shows alongside the model. Feature choices come back through onActivityResult
 * and are written into roomModel as 0/1 flags or price-tier ids. Submit forwards the model,
 * originModel and prices to SetupLiveRoomActivity, and the Back key returns the current id to the
 * first step with result code 1.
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
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

import obroto.com.picmephotolivetest.ApiUrls;
import obroto.com.picmephotolivetest.Model.LiveDetailPriceModel;
import obroto.com.picmephotolivetest.Model.LiveRoomModel;
import obroto.com.picmephotolivetest.R;
import obroto.com.picmephotolivetest.Util.AppManager;
import obroto.com.picmephotolivetest.Util.DialogUtil;
import obroto.com.picmephotolivetest.Util.NetworkUtil;
import obroto.com.picmephotolivetest.Util.ActivityUtils.StatusBarUtil;
import obroto.com.picmephotolivetest.adapter.PaidFeatureAdapter;

public class SetupLiveRoomFlowSecondActivity extends AppCompatActivity {

    private PaidFeatureAdapter adapter;

    Context context;


    LiveRoomModel roomModel;
    LiveRoomModel originModel;

    /**
     * Starts empty so the adapter and the tier lookups have an object before loadPriceInfo
     * replaces it; those lookups call size() on its lists, so the lists must be non-null.
     */
    LiveDetailPriceModel priceModel = new LiveDetailPriceModel();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);

        setContentView(R.layout.actvt_setup_liveroom);
        StatusBarUtil.setStatusBarColor(this, Color.WHITE);



        roomModel =(LiveRoomModel)getIntent().getSerializableExtra("model");
        // 0 means the first step has no saved id yet, so the id already in the model is kept.
        int id= getIntent().getIntExtra("id",0);
        if (id != 0) {
            roomModel.id = id;
        }
        originModel = (LiveRoomModel)getIntent().getSerializableExtra("originModel");


        SharedPreferences preferences = getSharedPreferences("login", MODE_PRIVATE);
        // -100 is stored when no login user id is saved; loadPriceInfo sends the same value.
        roomModel.userId = preferences.getInt("userId",-100);






        context = this;

        RecyclerView recycleView = findViewById(R.id.recycle);



        // The adapter and this activity each hold a reference to priceModel; after loading,
        // setPriceModel points the adapter at the new instance too.
        adapter = new PaidFeatureAdapter(this, roomModel,priceModel,originModel);
        recycleView.setAdapter(adapter);
        recycleView.setLayoutManager(new LinearLayoutManager(this, OrientationHelper.VERTICAL, false));


        initViews();
        loadPriceInfo();

    }

    private void initViews() {
        ((TextView) findViewById(R.id.nav_title)).setText("增值功能（收费）");
        // The arrow finishes without setResult, so the first step gets a canceled result and keeps
        // its liveId; only the Back key returns the id.
        findViewById(R.id.back).setOnClickListener(v -> finish());



        TextView submitBtn = findViewById(R.id.submit);
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(context, SetupLiveRoomActivity.class);
                intent.putExtra("model",roomModel);
                intent.putExtra("originModel", originModel);
                intent.putExtra("priceModel",priceModel);
                // Reuses the first step's REQUEST_ID so the final screen's reply lands in the id
                // branch of onActivityResult.
                startActivityForResult(intent,SetupLiveRoomFlowFirstActivity.REQUEST_ID);

            }
        });

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // data must be non-null here, since hasExtra is called on it.
        if (requestCode == SetupLiveRoomFlowFirstActivity.REQUEST_ID){

            // SetupLiveRoomActivity hands the id back as an int. A missing one resets the
            // model's id to 0.
            if (data.hasExtra("id")){
                roomModel.id = data.getIntExtra("id", 0);
            }else{
                roomModel.id =0;
            }

        }else{

            // Request codes 0 to 8 each stand for one paid feature here, separate from the first
            // step's constants; resultCode is not checked, and a missing "price" extra counts as
            // 0.
            switch (requestCode){

                case 0: {

                    // On/off features: a returned price of 0 turns the feature off and any other
                    // price turns it on.
                    roomModel.isOpenPrint = data.getIntExtra("price",0) == 0 ? 0:1;

                    break;
                }


                case 1: {

                    roomModel.isPictureQulityEnhance = data.getIntExtra("price",0) == 0?0:1;

                    break;
                }


                case 2: {

                    // Tiered features store the id of the first tier whose price equals the
                    // returned price, or 0 when none matches. With tiers {id 3, price 10} and {id
                    // 5, price 20}, a price of 20 gives 5 and a price of 15 gives 0.
                    roomModel.isPictureNumAdd = 0;
                    for (int i=0;i<priceModel.pricePictureAddlist.size();i++){
                        if (data.getIntExtra("price",0) == priceModel.pricePictureAddlist.get(i).price) {
                            roomModel.isPictureNumAdd = priceModel.pricePictureAddlist.get(i).id;
                            break;
                        }
                    }

                    break;
                }



                case 3: {

                    roomModel.isLongTermStore = 0;
                    for (int i=0;i<priceModel.priceLongTermStorelist.size();i++){
                        if (data.getIntExtra("price",0) == priceModel.priceLongTermStorelist.get(i).price) {
                            roomModel.isLongTermStore = priceModel.priceLongTermStorelist.get(i).id;
                            break;
                        }
                    }

                    break;
                }


                case 4: {

                    roomModel.isBrandImage = data.getIntExtra("price",0) == 0?0:1;

                    break;
                }


                case 5: {

                    roomModel.isImageFunction = data.getIntExtra("price",0) == 0?0:1;

                    break;
                }


                case 6: {

                    roomModel.isOpenVideo = data.getIntExtra("price",0) == 0?0:1;

                    break;
                }


                case 7: {

                    roomModel.isGame = data.getIntExtra("price",0) == 0?0:1;

                    break;
                }


                case 8: {

                    roomModel.isBackRetouch = 0;

                    for (int i=0;i<priceModel.priceRetoucherlist.size();i++){
                        if (data.getIntExtra("price",0) == priceModel.priceRetoucherlist.get(i).price) {
                            roomModel.isBackRetouch = priceModel.priceRetoucherlist.get(i).id;
                            break;
                        }
                    }

                    break;
                }


            }

        }


        // Redraws for every result, including the id branch.
        adapter.notifyDataSetChanged();
    }


    void loadPriceInfo(){
        DialogUtil.showProgressDialog(context, "", "正在加载价格信息");
        // The user id from preferences is the only query parameter.
        NetworkUtil.newGetBuilder(ApiUrls.baseUrl + ApiUrls.priceGetPath)
                .addQueryParameter("userId",roomModel.userId+"")
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        DialogUtil.dismissProgressDialog();
                        System.out.println(response);
                        try {
                            if (response.getString("ret_flag").equals("1")) {

                                Gson gson = new Gson();
                                // Replaces the whole price model, so later tier lookups use the
                                // server lists.
                                priceModel = gson.fromJson(response.getString("data"),LiveDetailPriceModel.class);
                                adapter.setPriceModel(priceModel);
                                adapter.notifyDataSetChanged();

                            }else{
                                // A ret_flag other than "1" and a malformed reply both lead to the
                                // retry dialog.
                                showPriceLoadError();
                            }
                        } catch (JSONException e) {
                            showPriceLoadError();
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        DialogUtil.dismissProgressDialog();
                        showPriceLoadError();
                    }
                });
    }

    void showPriceLoadError(){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("获取价格信息失败，请重试");
        builder.setCancelable(false);
        // Retry starts a new request with its own progress dialog; cancel closes this step and
        // returns to the first step without an id.
        builder.setPositiveButton("重试", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                loadPriceInfo();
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

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back returns result code 1 with the model's id, which the final screen may have set
            // or reset to 0, and the first step stores it in liveId.
            AppManager.getInstance().removeActivity(this);

            Intent intent = new Intent();
            intent.putExtra("id", roomModel.id);

            setResult(1, intent);
            //用户点击的是回退键
            finish();
        }

        return false;
    }
}
