/*
 * Service hub screen with a bottom tab bar and four entries, each opening its own activity: live
 * packages, live parts, a web page and the call centre. The back button, the first tab and the
 * system back key all finish this screen. The third tab opens MineActivity and then finishes, so
 * switching tabs replaces this screen instead of stacking on it. onResume redraws the tab bar with
 * the second tab highlighted, and onPause turns off the transition animation.
 */
package obroto.com.picmephotolivetest.Service;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import obroto.com.picmephotolivetest.Activity.Web.WebActivity;
import obroto.com.picmephotolivetest.Mine.MineActivity;
import obroto.com.picmephotolivetest.R;
import obroto.com.picmephotolivetest.Util.ActivityUtils.StatusBarUtil;

public class ServiceActivity extends AppCompatActivity {

    private LinearLayout tab1;
    private LinearLayout tab3;

    private ImageView tabImage1;
    private ImageView tabImage2;
    private ImageView tabImage3;
    private TextView tabText1;
    private TextView tabText2;
    private TextView tabText3;

    private RelativeLayout serviceButton1;
    private RelativeLayout serviceButton2;
    private RelativeLayout serviceButton3;
    private RelativeLayout serviceButton4;

    private ImageView backButton;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_service);
        StatusBarUtil.setStatusBarColor(this, Color.WHITE);
        bindViews();
        // The back arrow and the first tab share one listener that just finishes the activity and
        // returns to the screen below.
        backButton.setOnClickListener(new BackClickListener());
        tab1.setOnClickListener(new BackClickListener());
        // finish() runs right after startActivity, so this screen is dropped from the back stack
        // when the user moves to the mine tab.
        tab3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), MineActivity.class);
                startActivity(intent);
                finish();
            }
        });
        // The four service entries only start their screens. This activity stays on the stack, so
        // back from those screens returns here.
        serviceButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, LivePackageActivity.class);
                context.startActivity(intent);
            }
        });
        serviceButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, LivePartsActivity.class);
                context.startActivity(intent);
            }
        });
        serviceButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, WebActivity.class);
                context.startActivity(intent);
            }
        });
        serviceButton4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, CallCenterActivity.class);
                context.startActivity(intent);
            }
        });

    }
    private class BackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            finish();
        }
    }
    private void bindViews() {
        tabImage1 = findViewById(R.id.tab_image_1);
        tabImage2 = findViewById(R.id.tab_image_2);
        tabImage3 = findViewById(R.id.tab_image_3);
        tabText1 = findViewById(R.id.tab_text_1);
        tabText2 = findViewById(R.id.tab_text_2);
        tabText3 = findViewById(R.id.tab_text_3);
        tab1 = findViewById(R.id.tab_1);
        tab3 = findViewById(R.id.tab_3);
        backButton = findViewById(R.id.back);

        serviceButton1 = findViewById(R.id.service_buttom_1);
        serviceButton2 = findViewById(R.id.service_buttom_2);
        serviceButton3 = findViewById(R.id.service_buttom_3);
        serviceButton4 = findViewById(R.id.service_buttom_4);
    }
    /**
     * The tab states are redrawn on every resume, not only in onCreate, so returning from another
     * screen always shows the second tab as active and the other two dimmed.
     */
    @Override
    protected void onResume() {
        super.onResume();
        tabImage1.setBackgroundResource(R.drawable.tab_image_off_header);
        tabImage2.setBackgroundResource(R.drawable.tab_image_on_service);
        tabImage3.setBackgroundResource(R.drawable.tab_image_off_mine);
        tabText1.setTextColor(context.getResources().getColor(R.color.grayText_a));
        tabText2.setTextColor(context.getResources().getColor(R.color.black));
        tabText3.setTextColor(context.getResources().getColor(R.color.grayText_a));
    }
    @Override
    protected void onPause() {
        // overridePendingTransition(0, 0) turns off the transition animation when this screen
        // gives way to another, such as the tab switch to MineActivity.
        overridePendingTransition(0, 0);
        super.onPause();
    }
    @Override
    public void onBackPressed() {
        finish();
    }
}
