/*
 * Shows a full-screen splash, then after 500 milliseconds opens LogingRegisterActivity and
 * finishes itself, so pressing back from the login screen does not return to the splash.
 */
package obroto.com.picmephotolivetest.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

import obroto.com.picmephotolivetest.LogingRegister.LogingRegisterActivity;

public class SplashActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //设置全屏显示
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
                , WindowManager.LayoutParams.FLAG_FULLSCREEN);

        SplashActivity activity = this;
        new Handler().postDelayed(() -> {
            activity.startActivity(new Intent(activity, LogingRegisterActivity.class));
            activity.finish();
        }, 500);
    }
}
