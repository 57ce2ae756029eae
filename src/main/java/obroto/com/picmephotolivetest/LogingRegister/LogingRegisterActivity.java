/*
 * Drives the sign-in screen: when the "login" preferences already hold a user id and phone it
 * opens LiveRoomList at once, and it also offers WeChat login through UMShareAPI, phone plus SMS
 * code login, and phone plus live token login. Each successful login writes user fields to those
 * same preferences and then calls fetchToken, which stores the SSOToken and opens the room list.
 * The code tab and the token tab share one login button, and whether liveTokenEdit is GONE decides
 * which mode is posted. The code button runs a one-second Timer countdown, and while that Timer
 * field is non-null the phone watcher keeps the code button disabled. Storage and phone-state
 * permissions are requested at startup, and a denial finishes the activity.
 */
package obroto.com.picmephotolivetest.LogingRegister;

import okhttp3.OkHttpClient;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.File;
import java.util.Date;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import obroto.com.picmephotolivetest.Activity.LiveRoomList;
import obroto.com.picmephotolivetest.ApiUrls;
import obroto.com.picmephotolivetest.R;
import obroto.com.picmephotolivetest.Util.ActivityUtils.StatusBarUtil;
import obroto.com.picmephotolivetest.Util.RemoteLog;
import obroto.com.picmephotolivetest.Util.NetworkUtil;
import obroto.com.picmephotolivetest.Util.AppManager;

public class LogingRegisterActivity extends AppCompatActivity {
    ImageView pwdTopLine;
    ImageView vcodeTopLine;
    TextView pwdLoginTab;
    TextView vcodeLoginTab;
    EditText phoneEdit;
    TextView verticodeTitle;
    EditText verificationCodeEdit;
    ImageView verticodeMarginLine;
    TextView getCodeButton;
    TextView loginButton;
    ImageView logoImage;
    TextView registerText;
    ImageView coverView;
    ImageView weixinLoginButton;
    EditText liveTokenEdit;
    ImageView liveTokenHint;
    ImageView grayLine;
    /**
     * Epoch milliseconds of the last back key press; it starts at 0, so the first press is always
     * more than 2000 ms after it and shows the exit hint.
     */
    long lastBackPressTime = 0;
    /**
     * Epoch milliseconds when a code was last requested; startCountdown measures elapsed seconds
     * from this value, so it must be set before the timer starts.
     */
    long codeSentTime;
    AVLoadingIndicatorView loadingIndicator;
    /**
     * Requested together at startup; onRequestPermissionsResult only inspects grantResults[0],
     * which answers the first entry here, WRITE_EXTERNAL_STORAGE.
     */
    private String[] requiredPermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS,
            Manifest.permission.READ_PHONE_STATE
    };
    private boolean permissionRequested;
    /**
     * Request codes that onRequestPermissionsResult switches on; being final with constant values
     * lets them serve as case labels.
     */
    private final int storagePermissionRequestCode = 123;
    private final int phonePermissionRequestCode = 1234;
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loging);
        StatusBarUtil.setStatusBarMode(this, false);
        context = this;
        AppManager.getInstance().addActivity(this);

        // All login state lives in this private "login" preferences file; the login callbacks and
        // fetchToken write to the same name.
        SharedPreferences sharedPreferences = getSharedPreferences("login", MODE_PRIVATE);

        // Below Android 5.0 a warning dialog is shown but setup continues; the empty handler means
        // the button only dismisses the dialog.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage("注意：请使用安卓5.0以上系统的手机使用本系统");
            builder.setCancelable(false);
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            builder.show();
        }

        // -100 and the empty string are the defaults for "nothing saved"; both a user id and a
        // phone must be present to count as already logged in.
        int userId = sharedPreferences.getInt("userId", -100);
        String phone = sharedPreferences.getString("phone", "");
        if (userId != -100 && !phone.equals("")) {
            //已经登录过
            RemoteLog.userId = userId;
            // The activity is not finished here, so the view setup below still runs;
            // isStorageUserId is then recorded as 1.
            Intent intent = new Intent(context, LiveRoomList.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
            Editor editor = sharedPreferences.edit();
            editor.putInt("isStorageUserId", 1);
            editor.apply();
        }

        // Only WRITE_EXTERNAL_STORAGE is checked, but a denial requests the whole
        // requiredPermissions set.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
            requestStoragePermissions();
        }
        loadingIndicator = findViewById(R.id.avi);
        pwdTopLine = findViewById(R.id.pwdTopBlackLine);
        vcodeTopLine = findViewById(R.id.vcodeTopBlackLine);
        pwdLoginTab = findViewById(R.id.pwdLogin);
        vcodeLoginTab = findViewById(R.id.vcodeLogin);
        phoneEdit = findViewById(R.id.phoneEdit);
        verificationCodeEdit = findViewById(R.id.verticodeEdit);
        verticodeTitle = findViewById(R.id.verticodeTitle);
        verticodeMarginLine = findViewById(R.id.verticodeMarginLine);
        getCodeButton = findViewById(R.id.verticodeText);
        loginButton = findViewById(R.id.loginImageView);
        logoImage = findViewById(R.id.logoImg);
        registerText = findViewById(R.id.reisterText);
        coverView = findViewById(R.id.coverImage);
        weixinLoginButton = findViewById(R.id.weixinLoginBtn);
        liveTokenEdit = findViewById(R.id.liveTokenEdit);
        liveTokenHint = findViewById(R.id.imageView3);
        grayLine = findViewById(R.id.grayLine02);
        // WeChat login: UMShareAPI fetches the WeChat profile, whose "uid" is then looked up on
        // the server with loginType 2; the authorization result reaches this listener through
        // onActivityResult.
        weixinLoginButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                UMShareAPI.get(context).getPlatformInfo(LogingRegisterActivity.this, SHARE_MEDIA.WEIXIN, new UMAuthListener() {
                    @Override
                    public void onStart(SHARE_MEDIA platform) {

                    }

                    @Override
                    public void onComplete(SHARE_MEDIA platform, int action, final Map<String, String> data) {
                        Log.d("tag", data.keySet().toString());
                        // The server answers with ret_flag "1" on success, and with a data field
                        // that is the literal string "null" when no account exists for this uid.
                        NetworkUtil.newGetBuilder(ApiUrls.baseUrl + ApiUrls.getUserPath)
                                .addQueryParameter("loginType", "2")
                                .addQueryParameter("thirdLoginUserId", data.get("uid"))
                                .build().getAsJSONObject(new JSONObjectRequestListener() {
                            @Override
                            public void onResponse(JSONObject response) {
                                Log.d("tag", response.toString());

                                try {
                                    boolean success = response.getString("ret_flag").equals("1");
                                    if (success) {
                                        String userJson = response.getString("data");
                                        // No account yet: RegisterActivity is opened with
                                        // isWXLoging set to 1 and the WeChat uid.
                                        if (userJson.equals("null")) {
                                            Intent intent = new Intent(context, RegisterActivity.class);
                                            intent.putExtra("isWXLoging", 1);
                                            intent.putExtra("thirdLoginUserId", data.get("uid"));
                                            context.startActivity(intent);
                                        } else {
                                            // The data field is JSON text, so it is parsed a
                                            // second time; "id" is read as a string and converted
                                            // with Integer.parseInt. Phone and headimgurl are not
                                            // written on this path.
                                            JSONObject individualData = new JSONObject(userJson);
                                            Editor editor = getSharedPreferences("login", MODE_PRIVATE).edit();
                                            editor.putInt("userId", Integer.parseInt(individualData.getString("id")));

                                            // 年费状态获取
                                            try {
                                                editor.putInt("rolePackageYearState", individualData.getInt("rolePackageYearState"));

                                                Log.d("TAGR", String.valueOf(individualData.getInt("rolePackageYearState")));

                                            } catch (Exception e) {
                                                editor.putInt("rolePackageYearState", 0);

                                            }

                                            editor.apply();
                                            // fetchToken runs after apply, so the userId is
                                            // already in the in-memory preferences; LiveRoomList
                                            // opens only when the token request succeeds.
                                            fetchToken(individualData.getString("id"));
                                            Toast.makeText(getBaseContext(), "登录成功", Toast.LENGTH_SHORT).show();

                                        }
                                    } else {
                                        Toast.makeText(context, "登录失败", Toast.LENGTH_SHORT).show();
                                    }
                                } catch (JSONException e) {
                                    Toast.makeText(context, "登录失败", Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onError(ANError e) {
                                Log.d("tag", e.toString());
                                Toast.makeText(context, "登录失败", Toast.LENGTH_SHORT).show();
                            }
                        });

                    }

                    @Override
                    public void onError(SHARE_MEDIA platform, int action, Throwable t) {
                        Toast.makeText(context, "登录失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA platform, int action) {

                    }
                });
            }
        });

        // Token tab: making liveTokenEdit visible switches the shared login button to loginType 5
        // with a liveToken field.
        pwdLoginTab.setOnClickListener(new OnClickListener() {
            @Override
            @SuppressLint("ResourceAsColor")
            public void onClick(View view) {
                pwdLoginTab.setTextColor(getResources().getColor(R.color.bluetext));
                pwdTopLine.setAlpha((float) 0.0);
                vcodeTopLine.setAlpha((float) 1.0);
                liveTokenEdit.setVisibility(View.VISIBLE);
                liveTokenHint.setVisibility(View.VISIBLE);
                grayLine.setVisibility(View.VISIBLE);
            }
        });
        // Code tab: hiding liveTokenEdit with GONE, not INVISIBLE, is what the login button tests
        // to choose loginType 0; grayLine stays visible here.
        vcodeLoginTab.setOnClickListener(new OnClickListener() {
            @SuppressLint("ResourceAsColor")
            @Override
            public void onClick(View view) {
                vcodeLoginTab.setTextColor(getResources().getColor(R.color.bluetext));
                pwdTopLine.setAlpha((float) 1.0);
                vcodeTopLine.setAlpha((float) 0.0);
                liveTokenEdit.setVisibility(View.GONE);
                liveTokenHint.setVisibility(View.GONE);
            }
        });
        getCodeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The phone must be exactly 11 characters; only the length is checked. Any other
                // length shows a format error and sends nothing.
                if (phoneEdit.getText().length() != 11) {
                    Toast.makeText(getBaseContext(), "手机格式错误", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    verificationCodeEdit.setFocusable(true);
                    verificationCodeEdit.setFocusableInTouchMode(true);
                    verificationCodeEdit.requestFocus();
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    // The send time is recorded before startCountdown, whose first tick runs
                    // immediately and reads it; the button stays unclickable until the countdown
                    // ends.
                    codeSentTime = new Date().getTime();
                    getCodeButton.setClickable(false);
                    startCountdown();
                }
                String phone = String.valueOf(phoneEdit.getText());

                // Each request builds its own client with a 15-second read timeout.
                OkHttpClient client = new OkHttpClient()
                        .newBuilder()
                        .readTimeout(15, TimeUnit.SECONDS)
                        .build();

                // A ret_flag other than "1" shows the server's ret_msg; a successful send shows
                // nothing, and the countdown already started either way.
                AndroidNetworking
                        .get(ApiUrls.baseUrl + ApiUrls.sendVerificationCodePath)
                        .setOkHttpClient(client)
                        .addQueryParameter("phone", phone)
                        .build()
                        .getAsJSONObject(new JSONObjectRequestListener() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    if (!response.getString("ret_flag").equals("1")) {
                                        Toast.makeText(getBaseContext(), response.getString("ret_msg"), Toast.LENGTH_SHORT).show();
                                    }
                                } catch (JSONException e) {
                                    Toast.makeText(getBaseContext(), "网络或服务器故障" + e, Toast.LENGTH_SHORT).show();
                                    e.printStackTrace();
                                }

                            }

                            @Override
                            public void onError(ANError anError) {
                                Toast.makeText(getBaseContext(), "网络或服务器故障" + anError.getErrorBody(), Toast.LENGTH_SHORT).show();
                                System.out.println(anError.getErrorBody());

                            }
                        });

            }
        });
        loginButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The indicator and coverView stay up until the request ends; both callbacks hide
                // them again.
                loadingIndicator.show();
                coverView.setVisibility(View.VISIBLE);
                OkHttpClient client = new OkHttpClient()
                        .newBuilder()
                        .readTimeout(15, TimeUnit.SECONDS)
                        .build();
                // All three values follow one test: liveTokenEdit GONE means code login (type "0",
                // key "vcode", text from the code field); otherwise token login (type "5", key
                // "liveToken", text from the token field).
                String logingType = liveTokenEdit.getVisibility() == View.GONE ? "0" : "5";
                String key = liveTokenEdit.getVisibility() == View.GONE ? "vcode" : "liveToken";
                String value = liveTokenEdit.getVisibility() == View.GONE ? String.valueOf(verificationCodeEdit.getText()) : liveTokenEdit.getText().toString();
                // vcode is always posted; in code mode the key/value pair adds a second vcode
                // entry with the same text.
                AndroidNetworking
                        .post(ApiUrls.baseUrl + ApiUrls.loginPath)
                        .setOkHttpClient(client)
                        .addBodyParameter("vcode", verificationCodeEdit.getText().toString())
                        .addBodyParameter("loginType", logingType)
                        .addBodyParameter("phone", String.valueOf(phoneEdit.getText()))
                        .addBodyParameter(key, value)
                        .addBodyParameter("fromType", "liveAppClient")
                        .build()
                        .getAsJSONObject(new JSONObjectRequestListener() {
                            @Override
                            public void onResponse(JSONObject response) {
                                loadingIndicator.hide();
                                coverView.setVisibility(View.INVISIBLE);
                                System.out.println(response);
                                try {
                                    boolean success = response.getString("ret_flag").equals("1");
                                    if (success) {
                                        Toast.makeText(getBaseContext(), "登录成功", Toast.LENGTH_SHORT).show();
                                        // Every field is read before apply; if id, phone, headImg
                                        // or rolePackageYearState is missing, getInt or getString
                                        // throws, the catch shows a failure toast and nothing is
                                        // saved.
                                        String userJson = response.getString("data");
                                        JSONObject individualData = new JSONObject(userJson);

                                        Editor editor = getSharedPreferences("login", MODE_PRIVATE).edit();
                                        editor.putInt("userId", individualData.getInt("id"));
                                        editor.putInt("logingType", Integer.parseInt(logingType));
                                        // liveToken receives value, so in code mode it stores the
                                        // verification code text.
                                        editor.putString("liveToken", value);
                                        editor.putString("phone", individualData.getString("phone"));
                                        editor.putString("headimgurl", individualData.getString("headImg"));
                                        editor.putInt("rolePackageYearState", individualData.getInt("rolePackageYearState"));

                                        Log.d("TAGR", String.valueOf(individualData.getInt("rolePackageYearState")));

                                        editor.apply();
                                        fetchToken(individualData.getString("id"));
                                    } else {
                                        Toast.makeText(getBaseContext(), "登录失败" + response.getString("ret_msg"), Toast.LENGTH_SHORT).show();
                                    }
                                } catch (JSONException e) {
                                    Toast.makeText(getBaseContext(), "登录失败：网络或服务器故障" + e, Toast.LENGTH_SHORT).show();
                                    e.printStackTrace();
                                }

                            }

                            @Override
                            public void onError(ANError anError) {
                                loadingIndicator.hide();
                                Toast.makeText(getBaseContext(), "登录失败：网络或服务器故障", Toast.LENGTH_SHORT).show();
                                coverView.setVisibility(View.INVISIBLE);

                                System.out.println(anError);
                            }
                        });
            }
        });

        // The code button is enabled only when the phone field has text and timer is null, so
        // edits during a countdown leave it disabled.
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override
            public void afterTextChanged(Editable s) {
                System.out.println(phoneEdit.getText());
                if (phoneEdit.getText().length() > 0 && timer == null) {
                    getCodeButton.setClickable(true);
                    getCodeButton.setTextColor(getResources().getColor(R.color.bluetext));
                } else {
                    getCodeButton.setClickable(false);
                    getCodeButton.setTextColor(getResources().getColor(R.color.grayText_a));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });


        // Plain registration opens RegisterActivity without the WeChat extras.
        registerText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, RegisterActivity.class);
                context.startActivity(intent);
            }
        });

    }

    /**
     * Exchanges the user id for a token: the response's data string is stored as SSOToken and only
     * then is LiveRoomList opened with FLAG_ACTIVITY_CLEAR_TOP. A missing data field shows a
     * failure toast; a network error is only printed, leaving the user here with the login fields
     * already saved.
     */
    private void fetchToken(String userId) {
        NetworkUtil.newGetBuilder(ApiUrls.baseUrl + ApiUrls.userTokenPath)
                .addQueryParameter("userId", userId)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            String data = response.getString("data");
                            Editor editor = getSharedPreferences("login", MODE_PRIVATE).edit();
                            editor.putString("SSOToken", data);
                            editor.apply();


                            Intent intent = new Intent(context, LiveRoomList.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            context.startActivity(intent);
                        } catch (JSONException e) {
                            Toast.makeText(getBaseContext(), "登录失败：网络或服务器故障" + e, Toast.LENGTH_SHORT).show();
                        }

                    }

                    @Override
                    public void onError(ANError anError) {
                        System.out.println(anError.getErrorBody());

                    }
                });
    }

    private static final int REQUEST_CODE_ASK_PERMISSIONS = 321;

    /**
     * Requests all of requiredPermissions under storagePermissionRequestCode; the answer arrives
     * in onRequestPermissionsResult.
     */
    private void requestStoragePermissions() {
        ActivityCompat.requestPermissions(this, requiredPermissions, storagePermissionRequestCode);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // An empty result array means the request was cancelled, so nothing is decided and the
        // super call is skipped.
        if (grantResults.length == 0) {
            return;
        }
        switch (requestCode) {
            case storagePermissionRequestCode:
                // Only grantResults[0], the WRITE_EXTERNAL_STORAGE answer, decides. On grant a
                // PhotoApp folder is created under external storage if absent, then
                // READ_PHONE_STATE is requested on its own if still denied; on denial the activity
                // finishes.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    System.out.println("授权成功");
                    File newDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/PhotoApp");
                    if (!newDir.exists()) {
                        newDir.mkdir();
                    }
                    // 申请读取手机状态权限
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_DENIED) {
                        ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.READ_PHONE_STATE}, phonePermissionRequestCode);
                    }

                } else {
                    finish();
                    System.out.println("授权失败");
                }
                break;
            // A phone-state denial also finishes the activity; without a break this case continues
            // into default, which only breaks.
            case phonePermissionRequestCode:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    System.out.println("授权成功");
                } else {
                    finish();
                    System.out.println("授权失败");
                }
            default:
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Set by startCountdown and cleared only by stopCountdown; the phone watcher reads it to tell
     * whether a countdown is running.
     */
    Timer timer;

    /**
     * Schedules a task every 1000 ms starting at once on the Timer's own thread; each tick
     * computes whole seconds since codeSentTime and posts the view update to the main looper,
     * where views must be touched. Example: 2.7 s after the tap elapsed is 2 and the button reads
     * 58s后重新获取; the reset comes on the first tick with elapsed above 60, about 61 seconds after
     * the tap.
     */
    private void startCountdown() {
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The int cast truncates, so 59.9 seconds counts as 59.
                final int elapsed = (int) (((new Date()).getTime() - codeSentTime) / 1000.0);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (elapsed > 60) {
                            getCodeButton.setText("获取验证码");
                            getCodeButton.setTextColor(getResources().getColor(R.color.bluetext));
                            getCodeButton.setClickable(true);
                            // Nulling timer here lets the phone watcher enable the button again on
                            // the next edit.
                            stopCountdown();
                        } else {
                            getCodeButton.setText((60 - elapsed) + "s后重新获取");
                            getCodeButton.setTextColor(getResources().getColor(R.color.grayText_a));
                        }
                    }
                });
            }
        }, 0, 1000);
    }

    /**
     * Cancels the Timer and nulls the field; a second call does nothing because of the null check.
     */
    private void stopCountdown() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }


    /**
     * Only the first event of a back press (repeat count 0) is handled here, and super.onKeyDown
     * runs first. A press within 2000 ms of the previous one returns true; otherwise the exit hint
     * shows and false is returned. Each press resets lastBackPressTime, so presses 1500 ms apart
     * return true on the second, while presses 2500 ms apart show the hint both times.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            super.onKeyDown(keyCode, event);
            long currentTime = new Date().getTime();
            long markingTime = currentTime - lastBackPressTime;
            if (markingTime < 2000) {
                lastBackPressTime = currentTime;
                return true;
            } else {
                Toast.makeText(this, "再按一次退出应用", Toast.LENGTH_SHORT).show();
                lastBackPressTime = currentTime;
                return false;
            }
        }
        // Other keys and repeated back events get the default handling.
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Forwards activity results to UMShareAPI; the WeChat authorization started from the WeChat
     * button reports back to its UMAuthListener through this path.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(context).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Adjusts layout by screen width in pixels on every start. Only the 480 to 719 px band changes
     * views: the logo gets a 100 dp height and the code button a 10 dp height with zero start and
     * end margins; widths below 480 keep the layout as inflated.
     */
    @Override
    protected void onStart() {
        super.onStart();
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        if (width >= 1440) {
            int dip = dipToPx(this, 200);
        } else if (width >= 1080) {
            int dip = dipToPx(this, 180);

        } else if (width >= 720) {
            int dip = dipToPx(this, 150);
        } else if (width >= 480) {
            // Example: on a 540 px wide screen with density 1.5, the logo height becomes 150 px.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) logoImage.getLayoutParams();
            int dip = 100;
            dip = dipToPx(this, dip);
            lp.height = dip;
            logoImage.setLayoutParams(lp);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getCodeButton.getLayoutParams();
            layoutParams.height = dipToPx(this, 10);
            layoutParams.setMarginStart(dipToPx(this, 0));
            layoutParams.setMarginEnd(dipToPx(this, 0));
            getCodeButton.setLayoutParams(layoutParams);
        }
    }

    /**
     * Converts dp to pixels with the display density; the int cast truncates, so 10 dp at density
     * 1.33 gives 13 px.
     */
    private int dipToPx(Context context, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
