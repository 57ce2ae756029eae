/*
 * Lets the user pick one of two live-streaming packages and a payment channel, then pays for the
 * chosen package. Tapping pay runs createOrder, which posts the package and price to the server
 * and stores the returned order number in orderNo. On success it hands off to payWithWeixin or
 * payWithAlipay; each requests channel-specific payment data for that order and launches the
 * matching payment SDK. The package buttons and payment buttons only update fields and styling,
 * and createOrder reads packageType, price and payType when the order is made.
 */
package obroto.com.picmephotolivetest.Service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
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

import obroto.com.picmephotolivetest.ApiUrls;
import obroto.com.picmephotolivetest.Model.WXPayModel;
import obroto.com.picmephotolivetest.R;
import obroto.com.picmephotolivetest.Util.DialogUtil;
import obroto.com.picmephotolivetest.Util.NetworkUtil;
import obroto.com.picmephotolivetest.Util.RemoteLog;
import obroto.com.picmephotolivetest.Util.ActivityUtils.StatusBarUtil;

public class LivePackageActivity extends AppCompatActivity {

    private Context context;
    private ImageView backButton;
    private TextView packageType1Button;
    private TextView packageType2Button;
    private TextView itemContentText1;
    private TextView itemContentText11;
    private TextView itemUnitText;
    private TextView priceText;
    private TextView payButton;
    private Button weixinPayButton;
    private Button alipayButton;

    private TextView weixinPayText;
    private TextView alipayText;

    /**
     * 0 selects WeChat Pay and 1 selects Alipay, matching the index passed to
     * PayTypeClickListener; the default is WeChat Pay.
     */
    private int payType = 0;
    /**
     * 0 and 1 stand for the two package buttons, and price has to match: its default of 2300
     * equals the price of package 0.
     */
    private int packageType = 0;
    private int price = 2300;
    private String userIdStr;
    /**
     * Set by the createOrder response and read by both pay methods, so they run only after an
     * order exists.
     */
    private String orderNo;

    @Override
    @SuppressLint("DefaultLocale")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_service_package);
        SharedPreferences preferences = context.getSharedPreferences("login", Context.MODE_PRIVATE);
        // Zero-pads the stored id to six digits, so 42 becomes "000042"; with no stored id, the
        // default -100 becomes "-00100".
        userIdStr = String.format("%06d", preferences.getInt("userId", -100));

        initViews();
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        packageType1Button.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onClick(View v) {
                // Package type and price change together here, because createOrder sends both and
                // the server receives whichever pair is current.
                packageType = 0;
                price = 2300;
                packageType1Button.setTextColor(context.getResources().getColor(R.color.bluetext));
                packageType1Button.setBackground(context.getResources().getDrawable(R.drawable.blue_border));
                packageType2Button.setTextColor(context.getResources().getColor(R.color.grayText_a));
                packageType2Button.setBackground(context.getResources().getDrawable(R.drawable.gray_border));

                // Package 0 shows a count together with its unit view; package 1 hides the unit
                // view and shows a different count text.
                itemContentText1.setText("10");
                itemUnitText.setVisibility(View.VISIBLE);
                itemUnitText.setText("个直播间");
                itemContentText11.setText("分享信息");
                priceText.setText("2300 ¥");
            }
        });

        packageType2Button.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onClick(View v) {
                packageType = 1;
                price = 4800;
                packageType2Button.setTextColor(context.getResources().getColor(R.color.bluetext));
                packageType2Button.setBackground(context.getResources().getDrawable(R.drawable.blue_border));
                packageType1Button.setTextColor(context.getResources().getColor(R.color.grayText_a));
                packageType1Button.setBackground(context.getResources().getDrawable(R.drawable.gray_border));

                itemContentText1.setText("无限次");
                itemUnitText.setVisibility(View.GONE);
                itemContentText11.setText("微信分享");
                priceText.setText("4800 ¥");
            }
        });

        // The payType field is read at tap time and passed on, so the channel picked last before
        // the tap is the one used.
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 创建订单
                createOrder(payType);
            }
        });

        // Each payment-channel button gets its own listener, which records its index into payType.
        weixinPayButton.setOnClickListener(new PayTypeClickListener(0));

        alipayButton.setOnClickListener(new PayTypeClickListener(1));


    }

    private void initViews() {
        StatusBarUtil.setStatusBarMode(LivePackageActivity.this, false);
        backButton = findViewById(R.id.back);
        packageType1Button = findViewById(R.id.package_type1_btn);
        packageType2Button = findViewById(R.id.package_type2_btn);
        itemContentText1 = findViewById(R.id.gridlayout_item1_content);
        itemContentText11 = findViewById(R.id.gridlayout_item11_content);
        itemUnitText = findViewById(R.id.gridlayout_item1_unit);
        priceText = findViewById(R.id.price_text);
        payButton = findViewById(R.id.pay_btn);
        weixinPayButton = findViewById(R.id.weixinpayButton);
        alipayButton = findViewById(R.id.alipayButton);
        weixinPayText = findViewById(R.id.weixinpayText);
        alipayText = findViewById(R.id.alipayText);
    }

    /**
     * The payType parameter shadows the field; the pay button passes the field's value, so the two
     * match.
     */
    private void createOrder(int payType) {

        // The dialog is dismissed in both onResponse and onError, before any JSON parsing can
        // fail.
        DialogUtil.showProgressDialog(context, "", "订单生成中");
        NetworkUtil.newPostBuilder(ApiUrls.baseUrl + ApiUrls.consumeRecordCreatePath)
                .addBodyParameter("userId", userIdStr)
                .addBodyParameter("orderType", "1")
                .addBodyParameter("packageType", "" + packageType)
                .addBodyParameter("money", "" + price)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        System.out.println(response);
                        DialogUtil.dismissProgressDialog();
                        try {
                            RemoteLog.logTemp(response.toString());
                            Log.d("tagNO", response.toString());
                            // Only a ret_flag equal to "1" counts as success; data is itself a
                            // JSON string, so it is parsed a second time to read the order number.
                            if (response.getString("ret_flag").equals("1")) {
                                JSONObject dataObject = new JSONObject(response.getString("data"));
                                orderNo = dataObject.getString("no");
                                // 0 goes to WeChat Pay, and any other value, including 1, goes to
                                // Alipay.
                                if (payType == 0) {
                                    payWithWeixin();
                                } else {
                                    payWithAlipay();
                                }
                            } else {
                                Toast.makeText(context, "失败", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            // A missing field or malformed data is only printed; the user sees no
                            // message and no payment starts.
                            e.printStackTrace();
                        }
                    }
                    // The order request failed, so no payment method runs.
                    @Override
                    public void onError(ANError anError) {
                        System.out.println(anError);
                        DialogUtil.dismissProgressDialog();
                    }
                });

    }

    // 微信支付
    private void payWithWeixin() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("userId", userIdStr);
        params.put("orderNo", orderNo + "");
        // Matches the orderType "1" that createOrder sent for this order.
        params.put("orderType", "1");
        // Sent scaled by 100, so 2300 becomes "230000"; payWithAlipay sends the same price
        // unscaled.
        params.put("price", price * 100 + "");
        params.put("appType", "1");
        NetworkUtil.newPostBuilder(ApiUrls.baseUrl + ApiUrls.wxPreOrderPath)
                .addBodyParameter(params)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        System.out.println(response);
                        Gson gson = new Gson();
                        try {
                            WXPayModel payInfo = gson.fromJson(response.getString("data"), WXPayModel.class);
                            // Gson fills only the fields whose names match the JSON keys; package
                            // is a Java keyword and cannot be a field name, so this line reads it
                            // by hand into packageValue.
                            payInfo.packageValue = new JSONObject(response.getString("data")).getString("package");

                            // The API object is created without an app id, then registered with
                            // the one returned by the server before the request is sent.
                            IWXAPI wxapi = WXAPIFactory.createWXAPI(context, null, false);
                            wxapi.registerApp(payInfo.appid);
                            PayReq req = new PayReq();
                            req.appId = payInfo.appid;
                            req.partnerId = payInfo.partnerid;
                            req.prepayId = payInfo.prepayid;
                            req.packageValue = payInfo.packageValue;
                            req.nonceStr = payInfo.noncestr;
                            // PayReq takes the timestamp as a string, so the long is converted
                            // here.
                            req.timeStamp = payInfo.timestamp + "";
                            req.sign = payInfo.sign;
                            // The boolean result of sendReq is only printed; the payment outcome
                            // is not handled here.
                            boolean res = wxapi.sendReq(req);
                            System.out.println(res);
                            DialogUtil.dismissProgressDialog();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // Errors are ignored here; the progress dialog was already dismissed in
                    // createOrder.
                    @Override
                    public void onError(ANError anError) {
                    }
                });
    }

    private void payWithAlipay() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("userId", userIdStr);
        params.put("orderNo", orderNo + "");
        params.put("price", price + "");
        params.put("orderTitle", "直播套餐");
        params.put("description", "cszbj-");
        params.put("appType", "1");
        NetworkUtil.newPostBuilder(ApiUrls.baseUrl + ApiUrls.aliAppOrderPath)
                .addBodyParameter(params)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {

                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            String value = response.getString("data");
                            System.out.println(value);
                            // The data value is passed on unchanged as the order string for the
                            // Alipay SDK.
                            startAlipay(response.getString("data"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        // Shows the raw error text to the user in a short toast.
                        Toast.makeText(getBaseContext(), anError.toString(), Toast.LENGTH_SHORT).show();
                        System.out.println(anError);
                    }
                });
    }

    private void startAlipay(final String orderInfo) {
        // Created on the thread that calls startAlipay, so the result message is delivered on that
        // thread's looper.
        final Handler handler = new Handler();

        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // payV2 returns only once payment has finished, so it runs on the new thread
                // started below instead of on the calling thread.
                PayTask alipay = new PayTask(LivePackageActivity.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                System.out.println(result);
                Message msg = new Message();
                // The result map is carried as msg.obj under the what code 1.
                msg.what = 1;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Index 0 is WeChat Pay and 1 is Alipay; a tap highlights the chosen button in blue, greys out
     * the other, and stores the index in payType for the next createOrder.
     */
    private class PayTypeClickListener implements View.OnClickListener {
        private int index;

        PayTypeClickListener(int index) {
            this.index = index;
        }

        @Override
        public void onClick(View v) {
            payType = index;
            if (index == 0) {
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
}
