/*
 * Takes the connector choice and unit price from LivePartsActivity, lets the user set a quantity,
 * choose WeChat or Alipay, and enter receiver details, then pays for the order. initViews reads
 * the Intent extras and builds the receiver form adapter. The quantity and payment listeners
 * update partsNum, payMethod and the shown total. submitOrder first creates the order on the
 * server and stores the returned order number. Only then does it call wechatPay or alipayPay, and
 * both send that number with the total to get the data each payment SDK needs.
 */
package obroto.com.picmephotolivetest.Service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import obroto.com.picmephotolivetest.Service.address.OrderFormAdapter;
import obroto.com.picmephotolivetest.Util.ActivityUtils.StatusBarUtil;
import obroto.com.picmephotolivetest.Util.DialogUtil;
import obroto.com.picmephotolivetest.Util.NetworkUtil;

public class LivePartsPayActivity extends AppCompatActivity {
    private ImageView backButton;
    private TextView payButton;
    private Button addButton;
    private Button reduceButton;
    private TextView numberText;
    private TextView priceText;
    private Button weixinPayButton;
    private Button alipayButton;
    private TextView weixinPayText;
    private TextView alipayText;

    private OrderFormAdapter receiverAdapter;
    private Context context;

    /**
     * Selected payment method: 0 is WeChat, the default, and 1 is Alipay. PaymentSelectListener
     * writes it and the pay button passes it to submitOrder.
     */
    private int payMethod = 0;

    private String userIdStr;
    private String price;
    private String orderNo;

    /**
     * These defaults are replaced in initViews by the "p1" and "p2" extras, and the values are
     * sent unchanged in the order request.
     */
    private String mobileInterface = "0";
    private String cameraInterface = "0";
    /**
     * Quantity ordered, at least 1. It multiplies the unit price in the shown total, the order
     * money and both payment requests.
     */
    private int partsNum = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_service_parts_pay);
        initViews();
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // A delta of 1 means increment and 0 means decrement; the listener treats any non-zero
        // value as increment.
        addButton.setOnClickListener(new QuantityClickListener(1));
        reduceButton.setOnClickListener(new QuantityClickListener(0));
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitOrder(payMethod);
            }
        });
        weixinPayButton.setOnClickListener(new PaymentSelectListener(0));
        alipayButton.setOnClickListener(new PaymentSelectListener(1));

    }

    /**
     * 数量增减按钮
     */
    private class QuantityClickListener implements View.OnClickListener {
        /**
         * 0 selects decrement; any other value increments by one.
         */
        private int delta;

        QuantityClickListener(int delta) {
            this.delta = delta;
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onClick(View v) {
            // The displayed number is read back as the current count, so the TextView must always
            // hold a plain integer. setText below keeps it that way.
            int num = Integer.parseInt(numberText.getText().toString());
            // Decrementing stops at 1. Pressing minus while the display shows 1 leaves partsNum
            // and the display as they are.
            if (delta == 0) {
                if (num > 1) {
                    partsNum = num - 1;
                }
            } else {
                partsNum = num + 1;
            }
            numberText.setText("" + partsNum);
            // The total is the unit price times the quantity. For example, price "90" and three
            // parts show "270 ¥".
            priceText.setText(Integer.valueOf(price) * partsNum + " ¥");
        }
    }
    /**
     * 支付方式选择按钮
     */
    private class PaymentSelectListener implements View.OnClickListener {
        /**
         * This field hides the activity's payMethod of the same name, so onClick assigns the outer
         * field explicitly through LivePartsPayActivity.this.
         */
        private int payMethod;

        PaymentSelectListener(int payMethod) {
            this.payMethod = payMethod;
        }

        @Override
        public void onClick(View v) {
            // The chosen option gets the blue border and blue text, and the other option goes back
            // to the gray border and black text.
            LivePartsPayActivity.this.payMethod = payMethod;
            if (payMethod == 0) {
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
    @SuppressLint("SetTextI18n")
    private void initViews() {
        StatusBarUtil.setStatusBarColor(this, Color.WHITE);
        Intent intent = getIntent();
        // These extras are written by LivePartsActivity's pay button. price must be an integer
        // string because it is later parsed with Integer.valueOf.
        mobileInterface = intent.getStringExtra("p1");
        cameraInterface = intent.getStringExtra("p2");
        price = intent.getStringExtra("price");
        userIdStr = intent.getStringExtra("userIdStr");
        backButton = findViewById(R.id.back);
        payButton = findViewById(R.id.pay_btn);
        addButton = findViewById(R.id.btn_add);
        reduceButton = findViewById(R.id.btn_reduce);
        numberText = findViewById(R.id.text_number);
        TextView text1 = findViewById(R.id.text1);
        TextView text2 = findViewById(R.id.text2);
        priceText = findViewById(R.id.price_text);
        weixinPayButton = findViewById(R.id.weixinpayButton);
        alipayButton = findViewById(R.id.alipayButton);
        weixinPayText = findViewById(R.id.weixinpayText);
        alipayText = findViewById(R.id.alipayText);
        RecyclerView recyclerView = findViewById(R.id.recycle);
        receiverAdapter = new OrderFormAdapter(context);
        recyclerView.setAdapter(receiverAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        priceText.setText(price + " ¥");

        // Turns each code into the connector label shown on screen. An unknown code shows the same
        // label as code "0".
        switch (mobileInterface) {
            case "0":
                text1.setText("Type - C");
                break;
            case "1":
                text1.setText("Micro - Usb");
                break;
            default:
                text1.setText("Type - C");
                break;
        }
        switch (cameraInterface) {
            case "0":
                text2.setText("USB 3.0");
                break;
            case "1":
                text2.setText("Minl USB 5P");
                break;
            case "2":
                text2.setText("Minl USB 8P");
                break;
            default:
                text2.setText("USB 3.0");

        }
    }
    /**
     * 立即支付
     */
    private void submitOrder(int payMethod) {
        // The progress dialog opens before validation, so every early return and response path has
        // to dismiss it itself.
        DialogUtil.showProgressDialog(context, "", "订单生成中");
        String receiverName = receiverAdapter.getReceiverName();
        String detailedAddress = receiverAdapter.getDetailAddress();
        String phone = receiverAdapter.getPhone();
        String region = receiverAdapter.getRegion();

        // All four receiver fields from the adapter must be non-empty. Otherwise a toast is shown
        // and no request is sent.
        if (receiverName.equals("") || detailedAddress.equals("") || phone.equals("") || region.equals("")) {
            Toast.makeText(context, "请完善收件信息", Toast.LENGTH_SHORT).show();
            DialogUtil.dismissProgressDialog();
            return;
        }
        String url = ApiUrls.baseUrl + ApiUrls.consumeRecordCreatePath;
        // Creates the order record with a PUT request. orderType and cameraStandType are fixed,
        // and money is the unit price times the quantity, the same total shown on screen.
        NetworkUtil.newPutBuilder(url)
                .addBodyParameter("userId", "" + userIdStr)
                .addBodyParameter("orderType", "2")
                .addBodyParameter("mobileInterface", "" + mobileInterface)
                .addBodyParameter("cameraInterface", "" + cameraInterface)
                .addBodyParameter("cameraStandType", "0")
                .addBodyParameter("cameraPartsNum", "" + partsNum)
                .addBodyParameter("address", detailedAddress)
                .addBodyParameter("region", region)
                .addBodyParameter("phone", phone)
                .addBodyParameter("person", receiverName)
                .addBodyParameter("money", "" + Integer.valueOf(price) * partsNum)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        Log.d("TAG", jsonObject.toString());
                        try {
                            // "1" in ret_flag means the order was created. Any other value only
                            // shows a failure toast.
                            String retFlag = jsonObject.getString("ret_flag");
                            if (retFlag.equals("1")) {
                                // "data" holds a JSON object, which is read as a string and parsed
                                // again to get the order number "no".
                                JSONObject dataJson = new JSONObject(jsonObject.getString("data"));
                                orderNo = dataJson.getString("no");
                                // orderNo is stored before the payment call because both wechatPay
                                // and alipayPay send it.
                                if (payMethod == 0) {
                                    wechatPay();
                                } else {
                                    alipayPay();
                                }
                                DialogUtil.dismissProgressDialog();
                            } else {
                                Toast.makeText(context, "失败", Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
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
    /**
     * Asks the server for a WeChat prepay order for orderNo and hands the returned fields to the
     * WeChat SDK as a PayReq.
     */
    private void wechatPay() {
        Map<String, String> inputMap = new HashMap<>();
        inputMap.put("userId", "" + userIdStr);
        inputMap.put("orderNo", "" + orderNo);
        // The WeChat amount is the total times 100: unit price 90 with two parts sends "18000".
        // alipayPay sends the unscaled total.
        inputMap.put("price", "" + Integer.valueOf(price) * partsNum * 100);
        inputMap.put("appType", "1");
        String url = ApiUrls.baseUrl + ApiUrls.wxPreOrderPath;

        NetworkUtil.newPutBuilder(url)
                .addBodyParameter(inputMap)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        System.out.println(jsonObject);
                        Gson gson = new Gson();

                        try {
                            // Gson fills the model from the "data" object. The "package" key is
                            // then copied into packageValue by hand from a second parse of the
                            // same string, because package is a reserved word in Java and cannot
                            // be used as a field name.
                            WXPayModel wechatPayModel = gson.fromJson(jsonObject.getString("data"), WXPayModel.class);
                            JSONObject dataJson = new JSONObject(jsonObject.getString("data"));
                            wechatPayModel.packageValue = dataJson.getString("package");

                            // The app is registered with the appid returned by the server before
                            // sendReq, so the request goes out under that id.
                            IWXAPI api = WXAPIFactory.createWXAPI(context, null, false);
                            api.registerApp(wechatPayModel.appid);
                            PayReq request = new PayReq();
                            request.appId = wechatPayModel.appid;
                            request.partnerId = wechatPayModel.partnerid;
                            request.prepayId = wechatPayModel.prepayid;
                            request.packageValue = wechatPayModel.packageValue;
                            request.nonceStr = wechatPayModel.noncestr;
                            // timeStamp must be a String in PayReq, so the numeric model value is
                            // concatenated with "".
                            request.timeStamp = wechatPayModel.timestamp + "";
                            request.sign = wechatPayModel.sign;
                            // sendReq returns whether the request was handed off to the WeChat
                            // app. It is only printed, and the dialog is dismissed either way.
                            boolean res = api.sendReq(request);

                            System.out.println(res);
                            DialogUtil.dismissProgressDialog();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(ANError anError) {

                    }
                });
    }
    /**
     * Asks the server for a signed Alipay order string for orderNo and passes it to startAlipay.
     * An error shows its text in a toast.
     */
    private void alipayPay() {
        Map<String, String> inputMap = new HashMap<>();
        inputMap.put("userId", "" + userIdStr);
        inputMap.put("orderNo", "" + orderNo);
        // Unlike the WeChat request, the total here is not multiplied by 100.
        inputMap.put("price", "" + Integer.valueOf(price) * partsNum);
        inputMap.put("orderTitle", "直播配件");
        inputMap.put("description", "cszbj" + "-");
        inputMap.put("appType", "1");
        String url = ApiUrls.baseUrl + ApiUrls.aliAppOrderPath;

        NetworkUtil.newPutBuilder(url)
                .addBodyParameter(inputMap)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {

                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {
                            String orderInfo = jsonObject.getString("data");
                            System.out.println(orderInfo);
                            String orderInfo1 = jsonObject.getString("data");
                            startAlipay(orderInfo1);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        Toast.makeText(getBaseContext(), anError.toString(), Toast.LENGTH_SHORT).show();
                        System.out.println(anError);
                    }
                });
    }
    /**
     * Runs the Alipay payment off the calling thread and posts the result map to a Handler as a
     * message with what set to 1.
     */
    private void startAlipay(final String orderInfo) {
        // The no-argument Handler is bound to the looper of the thread that calls startAlipay, so
        // the message is delivered on that thread.
        final Handler handler = new Handler();

        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(LivePartsPayActivity.this);
                // payV2 blocks until the payment flow returns, which is why it runs on a new
                // thread. Passing true asks the SDK to show its loading indicator.
                Map<String, String> result = alipay.payV2(orderInfo, true);
                System.out.println(result);

                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }
}
