/*
 * Runs a screen that either registers a new account or binds a phone number to a third-party
 * login, depending on the integer extra "isWXLoging" read in onCreate. A region picker fills the
 * province and city fields, which the submit handler later sends. The send-code button checks the
 * phone length, records codeSentTime, starts a one-second countdown and requests a code;
 * countdownTimer stays non-null while the countdown runs, and the phone text watcher reads it to
 * decide whether the button may be clicked. Submit posts the form, stores the returned user id,
 * then fetches a token, stores it and opens LiveRoomList.
 */
package obroto.com.picmephotolivetest.LogingRegister;

import okhttp3.OkHttpClient;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.qqtheme.framework.entity.City;
import cn.qqtheme.framework.entity.County;
import cn.qqtheme.framework.entity.Province;
import cn.qqtheme.framework.picker.AddressPicker;
import cn.qqtheme.framework.util.ConvertUtils;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.google.gson.Gson;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import obroto.com.picmephotolivetest.Activity.LiveRoomList;
import obroto.com.picmephotolivetest.ApiUrls;
import obroto.com.picmephotolivetest.R;
import obroto.com.picmephotolivetest.Util.NetworkUtil;
import obroto.com.picmephotolivetest.Util.AppManager;
import obroto.com.picmephotolivetest.DensityUtil;

public class RegisterActivity extends AppCompatActivity {

    TextView titleText;
    EditText phoneInput;
    EditText verificationCodeInput;
    EditText nameInput;
    ImageView verificationCodeLine;
    TextView sendCodeText;
    TextView submitButton;
    Context activityContext;
    String city;
    TextView regionText;
    ImageView coverImage;
    /**
     * 1 selects binding mode; any other value, including the default 0 when the extra is absent,
     * selects registration.
     */
    int thirdLoginMode;
    /**
     * Set only in binding mode and sent as the thirdLoginUserId parameter on submit.
     */
    String thirdLoginUserId;
    /**
     * Together with city, holds the names from the last confirmed picker selection; both stay null
     * until the user confirms one.
     */
    String province;
    /**
     * Non-null only while a countdown is running; cancelCountdown resets it to null, which lets
     * the text watcher enable the send-code button again.
     */
    Timer countdownTimer;
    /**
     * Epoch milliseconds of the last accepted send-code click; the countdown task measures elapsed
     * time from it.
     */
    long codeSentTime;
    TextView invitationInput;
    private boolean submitted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.register);
        AppManager.getInstance().addActivity(this);
        activityContext = this;
        Intent intent = getIntent();

        thirdLoginMode =intent.getIntExtra("isWXLoging",0);
        phoneInput = findViewById(R.id.phoneEdit);
        verificationCodeInput = findViewById(R.id.verticodeEdit);
        nameInput = findViewById(R.id.pwdEdit);
        verificationCodeLine = findViewById(R.id.verticodeMarginLine);
        sendCodeText = findViewById(R.id.verticodeText);
        submitButton = findViewById(R.id.register);
        titleText = findViewById(R.id.registerText);
        regionText = findViewById(R.id.regionEdit);
        invitationInput = findViewById(R.id.invitationEdit);

        coverImage = findViewById(R.id.coverImage);
        // Binding mode also reads the third-party user id and switches the title and button
        // labels; registration keeps the register labels.
        if(thirdLoginMode ==1){
            thirdLoginUserId = intent.getStringExtra("thirdLoginUserId");
            titleText.setText("绑定手机号");
            submitButton.setText("绑定");
        }else{
            titleText.setText("注册");
            submitButton.setText("注册");
        }

        regionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The province list is rebuilt from the asset on every click; if reading or
                // parsing fails partway, the picker still opens with the provinces parsed so far,
                // possibly none.
                ArrayList<Province> data = new ArrayList<Province>();

                try {
                    String json = ConvertUtils.toString(activityContext.getAssets().open("city.json"));
                    JSONArray array = new JSONArray(json);
                    Gson gson = new Gson();
                    for (int i = 0; i < array.length(); i++) {
                        // Each array element is converted back to a string and mapped by Gson onto
                        // the picker's Province entity.
                        Province province = gson.fromJson(array.get(i).toString(), Province.class);
                        data.add(province);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The cast holds because onCreate assigned this activity to activityContext.
                AddressPicker picker = new AddressPicker((RegisterActivity)activityContext, data);
                picker.setCancelable(false);
                // The picker height is given as 300 dp, converted to pixels for the current screen
                // density.
                picker.setHeight(DensityUtil.dpToPx(activityContext, 300.0F));
                picker.setTextColor(Color.BLACK);
                picker.setCancelTextColor(Color.RED);
                picker.setSubmitTextColor(Color.BLACK);
                picker.setLabelTextColor(Color.BLACK);
                picker.setLineColor(Color.BLACK);
                picker.setTopLineColor(Color.BLACK);

                picker.setOnAddressPickListener(new AddressPicker.OnAddressPickListener() {
                    @Override
                    public void onAddressPicked(Province province, City city, County county) {
                        // The displayed address joins province, city and county names, but only
                        // the province and city names are kept for the submit request.
                        String addr = province.getName() + city.getName() + county.getName();
                        regionText.setTextColor(Color.BLACK);
                        regionText.setText(addr);
                        RegisterActivity.this.province = province.getName();
                        RegisterActivity.this.city = city.getName();
                    }
                });
                picker.show();
            }
        });

        sendCodeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Focus moves to the code field and the keyboard is forced visible before the
                // phone is checked, so this happens even when the check fails.
                verificationCodeInput.setFocusable(true);
                verificationCodeInput.setFocusableInTouchMode(true);
                verificationCodeInput.requestFocus();
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                // Only the length is checked: a 10-character entry shows the format-error toast
                // and sends no request and starts no countdown.
                if(phoneInput.getText().length() != 11){
                    Toast.makeText(getBaseContext(), "手机格式错误", Toast.LENGTH_SHORT).show();
                }else {
                    // This must be set before startCountdown, because its first tick runs at once
                    // and computes elapsed time from this value.
                    codeSentTime = (new Date()).getTime();
                    // The button stays unclickable until the countdown passes 60 seconds and
                    // re-enables it.
                    sendCodeText.setClickable(false);
                    startCountdown();

                    String phone = String.valueOf(phoneInput.getText());
                    // A new client with a 15-second read timeout is built for each send-code
                    // request.
                    OkHttpClient client = new OkHttpClient().newBuilder()
                            .readTimeout(15L, TimeUnit.SECONDS)
                            .build();

                    AndroidNetworking.get(ApiUrls.baseUrl + ApiUrls.sendVerificationCodePath)
                            .setOkHttpClient(client)
                            .addQueryParameter("phone", phone)
                            .build()
                            .getAsJSONObject(new JSONObjectRequestListener() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    try {
                                        // A ret_flag of "1" means success and shows nothing; any
                                        // other value shows the server's ret_msg. A missing key
                                        // throws JSONException and shows the network-failure toast
                                        // instead.
                                        if (!response.getString("ret_flag").equals("1")) {
                                            Toast.makeText(getBaseContext(), response.getString("ret_msg"), Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (JSONException e) {
                                        Toast.makeText(getBaseContext(),  "网络或服务器故障"+ e, Toast.LENGTH_SHORT).show();
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onError(ANError anError) {
                                    Toast.makeText(getBaseContext(), "网络或服务器故障" + anError.getErrorBody(), Toast.LENGTH_SHORT).show();
                                }
                            });


                }

            }
        });

        final AVLoadingIndicatorView avi = findViewById(R.id.avi);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Label put in front of every toast from this submission: binding mode uses the
                // bind word, registration mode the other word.
                String action= thirdLoginMode ==1?"绑定":"登录";


                // Phone and code are always required; name and region are required only outside
                // binding mode. For example, in binding mode an empty name still passes.
                if(phoneInput.getText().length()==0||verificationCodeInput.getText().length()==0
                       ||((nameInput.getText().length()==0||regionText.getText().length()==0) && thirdLoginMode !=1)){
                    Toast.makeText(getBaseContext(), "请确认信息完整", Toast.LENGTH_SHORT).show();
                }else {

                    // The loading indicator is hidden again in both the response and error
                    // callbacks.
                    avi.show();

                    Map<String, String> paramsMap = new HashMap<>();
                    paramsMap.put("phone", String.valueOf(phoneInput.getText()));
                    paramsMap.put("vcode", String.valueOf(verificationCodeInput.getText()));

                    String path;
                    // Binding sends the third-party id and loginType "2" to the login path;
                    // registration sends name, province and city to the register path.
                    if(thirdLoginMode ==1) {
                        paramsMap.put("thirdLoginUserId", thirdLoginUserId);
                        paramsMap.put("loginType", "2");
                        path=ApiUrls.loginPath;
                    }else{
                        path=ApiUrls.registerPath;
                        paramsMap.put("name", String.valueOf(nameInput.getText()));
                        paramsMap.put("province", province);
                        paramsMap.put("city", city);
                    }
                    // The invitation code is optional and is sent only when the field is
                    // non-empty.
                    if(invitationInput.getText().length() >0) {
                        paramsMap.put("agentInvitationCode", String.valueOf(invitationInput.getText()));
                    }

                    OkHttpClient client = new OkHttpClient().newBuilder().readTimeout(15L, TimeUnit.SECONDS).build();

                    NetworkUtil.post(ApiUrls.baseUrl + path)
                            .setOkHttpClient(client)
                            .addBodyParameter(paramsMap)
                            .build()
                            .getAsJSONObject(new JSONObjectRequestListener() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    avi.hide();
                                    coverImage.setVisibility(View.INVISIBLE);
                                    System.out.println(response);
                                    try {
                                        // On success the "data" field holds JSON text, which is
                                        // parsed again to read the user id.
                                        if(response.getString("ret_flag").equals("1")){
                                            Toast.makeText(getBaseContext(),  action+"成功", Toast.LENGTH_SHORT).show();
                                            String data= response.getString("data");
                                            JSONObject jsonObject= new JSONObject(data);
                                            jsonObject.getString("id");

                                            // The user id is stored under "userId" in the "login"
                                            // preferences; commit writes synchronously before the
                                            // token request starts.
                                            SharedPreferences.Editor editor = getSharedPreferences("login", MODE_PRIVATE).edit();
                                            editor.putInt("userId", Integer.parseInt(jsonObject.getString("id")));
                                            editor.commit();

                                            // The token request uses the stored id and the default
                                            // client, not the 15-second one built above.
                                            NetworkUtil.get(ApiUrls.baseUrl + ApiUrls.userTokenPath)
                                                    .addQueryParameter("userId", jsonObject.getString("id"))
                                                    .build().getAsJSONObject(new JSONObjectRequestListener() {
                                                @Override
                                                public void onResponse(JSONObject response) {
                                                    System.out.println(response);
                                                    String data= null;
                                                    try {
                                                        data = response.getString("data");
                                                        SharedPreferences.Editor editor = getSharedPreferences("login", MODE_PRIVATE).edit();
                                                        // The token is saved before LiveRoomList is started,
                                                        // so the next screen can read it from the "login"
                                                        // preferences.
                                                        editor.putString("SSOToken", data);
                                                        editor.commit();

                                                        Intent intent = new Intent(activityContext, LiveRoomList.class);
                                                        activityContext.startActivity(intent);
                                                    } catch (JSONException e) {
                                                        Toast.makeText(getBaseContext(),  action+"失败：网络或服务器故障"+ e, Toast.LENGTH_SHORT).show();
                                                    }

                                                }

                                                @Override
                                                public void onError(ANError anError) {
                                                    // A failed token request only logs the error body,
                                                    // so the user stays on this screen with the user id
                                                    // stored and no token.
                                                    System.out.println(anError.getErrorBody());
                                                }
                                            });



                                        }else {
                                            // A non-"1" ret_flag shows the server message after
                                            // the action label.
                                            Toast.makeText(getBaseContext(), action+"失败" + response.getString("ret_msg"), Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (JSONException e) {
                                        Toast.makeText(getBaseContext(),  action+"失败：网络或服务器故障"+ e, Toast.LENGTH_SHORT).show();
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onError(ANError anError) {
                                    // Network or HTTP failure hides the indicator and cover image,
                                    // as the response path does, and shows a generic failure
                                    // toast.
                                    avi.hide();
                                    Toast.makeText(getBaseContext(),  action+"失败：网络或服务器故障", Toast.LENGTH_SHORT).show();
                                    coverImage.setVisibility(View.INVISIBLE);
                                    System.out.println(anError);
                                }
                            });
                }
            }
        });

        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
              }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
              }

            @Override
            @RequiresApi(api = Build.VERSION_CODES.M)
            public void afterTextChanged(Editable s) {
                System.out.println(phoneInput.getText());
                // The button is enabled only when the phone field has text and no countdown is
                // running; while a countdown runs, typing keeps it gray and unclickable.
                if(phoneInput.getText().length() >0&&countdownTimer==null) {
                    sendCodeText.setClickable(true);
                    sendCodeText.setTextColor(getResources().getColor(R.color.bluetext));
                }else{
                    sendCodeText.setClickable(false);
                    sendCodeText.setTextColor(getResources().getColor(R.color.grayText_a));
                }
            }
        });
    }

    /**
     * Schedules a task with no initial delay that repeats every 1000 ms on the Timer's own thread.
     * Each tick computes whole seconds since codeSentTime and posts the label update to the main
     * looper, because views must be changed on the UI thread.
     */
    private void startCountdown(){
        countdownTimer = new Timer();
        countdownTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Date currentTime = new Date();
                // Integer seconds come from dividing by 1000.0 and truncating: 12,700 ms elapsed
                // gives 12, shown as 48 seconds remaining.
                double timeInterval = (currentTime.getTime() - codeSentTime) / 1000.0;
                final     int intervalInSec = (int)timeInterval;
        new Handler(Looper.getMainLooper()).post( new Runnable(){
                    @Override
                    public void run() {
                        // The comparison is strict: at exactly 60 seconds the label shows 0, and
                        // the reset happens on the first tick past 60.
                        if(intervalInSec > 60) {
                            sendCodeText.setText("获取验证码");
                            sendCodeText.setTextColor(getResources().getColor(R.color.bluetext));
                            sendCodeText.setClickable(true);
                            // Cancelling also sets countdownTimer to null, so the phone text
                            // watcher can enable the button again.
                            cancelCountdown();
                        }else {
                            sendCodeText.setText(String.valueOf(60 - intervalInSec) + "s后重新获取");
                            sendCodeText.setTextColor(getResources().getColor(R.color.grayText_a));
                        }
                    }
                });
            }
        }, 0, 1000);
    }

    /**
     * A second call is a no-op because of the null check; Timer.cancel stops any further scheduled
     * runs.
     */
    private void cancelCountdown(){
        if(countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
    }

}
