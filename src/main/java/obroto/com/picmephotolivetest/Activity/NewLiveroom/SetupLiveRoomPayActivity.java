/*
 * Lets the user pay for the live room order carried in the intent, with WeChat Pay or Alipay, then
 * confirms the outcome with the backend. PayTypeListener stores the choice in roomModel.payType,
 * which the submit handler and onResume both read. Submit shows a progress dialog and asks the
 * backend to create an order for the chosen channel, then passes the returned data to that
 * channel's SDK. The dialog still showing marks a payment in progress: after WeChat, onResume sees
 * it and starts the query, while Alipay's result is posted to a handler that does the same.
 * queryOrder reads ret_flag, and showPayResult either returns to the room list or leaves the user
 * here to pay again.
 */
package obroto.com.picmephotolivetest.Activity.NewLiveroom;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import obroto.com.picmephotolivetest.Activity.LiveRoomList;
import obroto.com.picmephotolivetest.ApiUrls;
import obroto.com.picmephotolivetest.Model.LiveRoomModel;
import obroto.com.picmephotolivetest.Model.WXPayModel;
import obroto.com.picmephotolivetest.R;
import obroto.com.picmephotolivetest.Util.ActivityUtils.StatusBarUtil;
import obroto.com.picmephotolivetest.Util.AppManager;
import obroto.com.picmephotolivetest.Util.DialogUtil;
import obroto.com.picmephotolivetest.Util.NetworkUtil;
import obroto.com.picmephotolivetest.adapter.RoomInfoAdapter;

public class SetupLiveRoomPayActivity extends AppCompatActivity {
    private Button weixinPayButton;
    private Button alipayButton;
    private TextView weixinPayText;
    private TextView alipayText;
    /**
     * Set to the activity in onCreate; used for resources, toasts and the progress dialog.
     */
    Context context;
    /**
     * Shared state of the screen: payType is written by the pay buttons and read at submit and in
     * onResume; orderNo, userId, price and name go into every request.
     */
    public LiveRoomModel roomModel;
    private RoomInfoAdapter adapter;
    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.actvt_setup_liveroom_pay);
        context=this;
        StatusBarUtil.setStatusBarColor(this,Color.WHITE);
        // Precondition: the intent carries a LiveRoomModel under "roomModel"; every handler below
        // dereferences it without a null check.
        roomModel = (LiveRoomModel) getIntent().getSerializableExtra("roomModel");
        initViews();
        ImageView back=findViewById(R.id.back);
        back.setOnClickListener(v->{
            this.finish();
        });
        recyclerView = findViewById(R.id.recycle);
        adapter = new RoomInfoAdapter(this, roomModel);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // Code 0 selects WeChat and 1 selects Alipay; the submit handler sends any value other
        // than 0 to Alipay.
        weixinPayButton.setOnClickListener(new PayTypeListener(0));
        alipayButton.setOnClickListener(new PayTypeListener(1));
        TextView submitButton = findViewById(R.id.submit);
        submitButton.setOnClickListener(v -> {
            // If neither button was tapped, the payType already in the intent's model decides the
            // channel.
            DialogUtil.showProgressDialog(context,"","订单生成中");
            if (roomModel.payType == 0) {
                requestWxPay();
            } else {
                requestAliPay();
            }
        });
    }

    private void initViews() {
        weixinPayButton = findViewById(R.id.weixinpayButton);
        alipayButton = findViewById(R.id.alipayButton);
        weixinPayText=findViewById(R.id.weixinpayText);
        alipayText=findViewById(R.id.alipayText);
    }

    private class PayTypeListener implements View.OnClickListener {
        /**
         * The -1 default never survives, because the only constructor overwrites it.
         */
        private int payType=-1;

        PayTypeListener(int payType) {
            this.payType = payType;
        }

        @Override
        public void onClick(View v) {
            // Written into the shared model first, so a later submit or onResume sees the latest
            // choice; the chosen button is then outlined in blue and the other in grey.
            roomModel.payType = payType;
            if (payType == 0) {
                weixinPayButton.setBackground(context.getResources().getDrawable(R.drawable.blue_border));
                weixinPayText.setTextColor(context.getResources().getColor(R.color.bluetext));
                alipayButton.setBackground(context.getResources().getDrawable(R.drawable.gray_border));
                alipayText.setTextColor(context.getResources().getColor(R.color.black));
            } else {
                alipayButton.setBackground(context.getResources().getDrawable(R.drawable.blue_border));
                alipayText.setTextColor(context.getResources().getColor(R.color.bluetext));
                weixinPayButton.setBackground(context.getResources().getDrawable(R.drawable.gray_border));
                weixinPayText.setTextColor(context.getResources().getColor(R.color.black));

            }
        }
    }

    /**
     * Sends a PUT form with the user id, order number, price and appType "1"; the "data" string in
     * the reply is the prepay record that fills a PayReq for the WeChat SDK.
     */
    private void requestWxPay() {
        String url = ApiUrls.baseUrl + ApiUrls.wxPreOrderPath;
        HashMap<String, String> map = new HashMap<>();
        map.put("userId", "" + roomModel.userId);
        map.put("orderNo", roomModel.orderNo);
        // price in cents
        int price = Integer.parseInt(roomModel.price.replaceAll("¥", "")) * 100;
        // parseInt needs a whole number once "¥" is removed: "¥88" gives 88, sent as "8800".
        map.put("price", "" + price);
        map.put("appType", "1");
        NetworkUtil.newPutBuilder(url)
                .addBodyParameter(map)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener(){
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        System.out.println(jsonObject);
                        Gson gson=new Gson();
                        try {
                            // "data" holds a JSON string, so it is parsed twice: Gson fills the
                            // model, and org.json reads "package" on its own, because that is a
                            // Java reserved word and no field can be named after it.
                            WXPayModel wxPayResult= gson.fromJson( jsonObject.getString("data"),WXPayModel.class);
                            JSONObject pa = new JSONObject(jsonObject.getString("data"));
                            wxPayResult.packageValue=pa.getString("package");
                            // Created with no app id, then registered with the appid the server
                            // returned.
                            IWXAPI wxApi = WXAPIFactory.createWXAPI(context,null,false);
                            wxApi.registerApp(wxPayResult.appid);
                            PayReq request = new PayReq();
                            request.appId = wxPayResult.appid;
                            request.partnerId = wxPayResult.partnerid;
                            request.prepayId= wxPayResult.prepayid;
                            request.packageValue = wxPayResult.packageValue;
                            request.nonceStr= wxPayResult.noncestr;
                            request.timeStamp= ""+wxPayResult.timestamp;
                            request.sign= wxPayResult.sign;
                            // On false the dialog is closed here, so onResume will not query; on
                            // true it stays open until the user returns from WeChat.
                            boolean callResult=wxApi.sendReq(request);
                            System.out.println(callResult);
                            if (!callResult) DialogUtil.dismissProgressDialog();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            DialogUtil.dismissProgressDialog();
                            Toast.makeText(SetupLiveRoomPayActivity.this.getBaseContext(), e.toString(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        DialogUtil.dismissProgressDialog();
                        Toast.makeText(SetupLiveRoomPayActivity.this.getBaseContext(), error.toString(), Toast.LENGTH_SHORT).show();
                    }
                });

    }

    /**
     * Unlike the WeChat request, the price is sent as the text after "¥" with no conversion to
     * cents, along with the room name as the title.
     */
    private void requestAliPay() {
        String url = ApiUrls.baseUrl + ApiUrls.aliAppOrderPath;
        HashMap<String, String> map = new HashMap<>();
        map.put("userId", "" + roomModel.userId);
        map.put("orderNo", roomModel.orderNo);
        // "¥9.90" is sent as "9.90".
        map.put("price", "" + roomModel.price.replaceAll("¥", ""));
        map.put("orderTitle", roomModel.name);
        map.put("description", "cszbj-");
        map.put("appType", "1");
        NetworkUtil.newPutBuilder(url)
                .addBodyParameter(map)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {
                            String orderInfo = jsonObject.getString("data");
                            System.out.println(orderInfo);
                            // The progress dialog stays open; the handler in startAliPay closes it
                            // once the SDK call returns.
                            startAliPay(jsonObject.getString("data"));
                        } catch (JSONException e) {
                            DialogUtil.dismissProgressDialog();
                            Toast.makeText(SetupLiveRoomPayActivity.this.getBaseContext(), e.toString(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        DialogUtil.dismissProgressDialog();
                        Toast.makeText(SetupLiveRoomPayActivity.this.getBaseContext(), error.toString(), Toast.LENGTH_SHORT).show();
                        System.out.println(error);
                    }
                });


    }

    /**
     * Runs payV2 on a new thread and hands its result map back through the handler; the map is
     * only printed, so every outcome leads to the order query.
     */
    private void startAliPay(final String orderInfo) {
        // Bound to the thread that calls startAliPay; the result map is posted to it with what =
        // 1, which closes the progress dialog and queries the order as the WeChat return does.
        final Handler myhandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    DialogUtil.dismissProgressDialog();
                    queryOrder();
                }
            }
        };
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(SetupLiveRoomPayActivity.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                System.out.println(result);
                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                myhandler.sendMessage(msg);
            }
        };
        Thread thread = new Thread(runnable);
        thread.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppManager.getInstance().removeActivity(SetupLiveRoomPayActivity.this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // a still showing progress dialog means a payment was started
        if (DialogUtil.isProgressShowing()) {
            // Closed before querying, so a later resume with no new payment does not query again.
            DialogUtil.dismissProgressDialog();
            // Only WeChat payments get a status query here; Alipay's comes with its answer.
            if(roomModel.payType==0){
                queryOrder();
            }
        }

    }

    /**
     * Queries the order's payment state and shows the result. The dialog cannot be cancelled, so
     * the user has to trigger the query.
     */
    private void queryOrder() {
        AlertDialog.Builder building=new AlertDialog.Builder(this);
        building.setMessage("查询订单");
        building.setCancelable(false);
        building.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The same endpoint is used for both channels, with only the order number in the
                // body.
                final String url=ApiUrls.baseUrl + ApiUrls.aliQueryPath;
                NetworkUtil.newPutBuilder(url)
                        .addBodyParameter("orderNo",SetupLiveRoomPayActivity.this.roomModel.orderNo)
                        .build()
                        .getAsJSONObject(new JSONObjectRequestListener() {
                            @Override
                            public void onResponse(JSONObject jsonObject) {
                                dialog.dismiss();

                                try {
                                    // Only 1 counts as paid; any other integer shows the failure
                                    // dialog, and a missing key shows only a toast.
                                    int resultPayST = jsonObject.getInt("ret_flag");
                                    if (resultPayST == 1) {
                                        showPayResult(true);
                                    } else {
                                        showPayResult(false);
                                    }
                                } catch (JSONException e) {
                                    Toast.makeText(SetupLiveRoomPayActivity.this.context,e.toString(),Toast.LENGTH_SHORT).show();
                                }

                            }

                            @Override
                            public void onError(ANError error) {
                                dialog.dismiss();
                                Toast.makeText(SetupLiveRoomPayActivity.this.context,error.toString(),Toast.LENGTH_SHORT).show();
                            }
                        });
            }
        });
        building.show();
    }
    /**
     * Both dialogs are modal; each leads either to the room list or back to this screen.
     */
    private  void showPayResult(boolean flag){
        if(flag){
            AlertDialog.Builder building= new AlertDialog.Builder(this);
            building.setMessage("支付成功，返回首页");
            building.setCancelable(false);
            building.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent it=new Intent(SetupLiveRoomPayActivity.this, LiveRoomList.class);
                    // If LiveRoomList is already in the back stack, CLEAR_TOP closes every
                    // activity above it, this one included.
                    it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    SetupLiveRoomPayActivity.this.startActivity(it);
                    dialog.dismiss();
                }
            });
            building.show();
        }else{
            AlertDialog.Builder building = new AlertDialog.Builder(this);
            building.setMessage("支付失败，请选择");
            building.setCancelable(false);
            building.setPositiveButton("返回首页", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent it=new Intent(SetupLiveRoomPayActivity.this, LiveRoomList.class);
                    it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    SetupLiveRoomPayActivity.this.startActivity(it);
                    dialog.dismiss();
                }
            });
            // The retry button does nothing itself; closing the dialog leaves the user here to
            // submit again with the same orderNo.
            building.setNegativeButton("重新支付", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            building.show();
        }

    }
}
