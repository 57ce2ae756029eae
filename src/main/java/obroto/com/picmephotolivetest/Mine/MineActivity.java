/*
 * The account ("mine") tab screen. It shows the stored user id, a masked phone number and avatar,
 * and a three-tab bottom bar: tab 1 closes the screen, tab 2 opens the service screen. Tapping the
 * outline card opens a logout confirmation, and a ViewPager shows reward, business-data and order
 * fragments under a triangle indicator. initViews must run before the listeners are set, because
 * it assigns the views they attach to.
 */
package obroto.com.picmephotolivetest.Mine;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import obroto.com.picmephotolivetest.LogingRegister.LogingRegisterActivity;
import obroto.com.picmephotolivetest.Mine.View.ViewPagerTriangleIndicator;
import obroto.com.picmephotolivetest.Mine.wallet.BrokerageFragment;
import obroto.com.picmephotolivetest.Mine.wallet.ConsumeRecordFragment;
import obroto.com.picmephotolivetest.Mine.wallet.RewardFragment;
import obroto.com.picmephotolivetest.R;
import obroto.com.picmephotolivetest.Service.ServiceActivity;
import obroto.com.picmephotolivetest.Util.ActivityUtils;

public class MineActivity extends AppCompatActivity {
    private Context context;
    private LinearLayout tab1;
    private LinearLayout tab2;
    private CardView outLine;
    private TextView baseInfo;
    private ImageView tabImage1;
    private TextView tabText1;
    private ImageView tabImage2;
    private TextView tabText2;
    private ImageView tabImage3;
    private TextView tabText3;
    private ViewPager viewPager;
    private ViewPagerTriangleIndicator indicator;
    /**
     * Titles are matched by index to the fragments added in onCreate: reward, brokerage, then
     * consume record.
     */
    private List<String> titles = Arrays.asList("奖励机制", "业务数据", "我的订单");
    private List<Fragment> fragments = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_mine);
        ActivityUtils.StatusBarUtil.setStatusBarColor(this, Color.WHITE);
        initViews();
        baseInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        // Finishing returns to whatever screen lies below this one.
        tab1.setOnClickListener(new CloseClickListener());
        tab2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), ServiceActivity.class);
                startActivity(intent);
                // Finishing after the start keeps this screen off the back stack.
                finish();
            }
        });

        outLine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);    //先得到构造器
                builder.setMessage("确定要退出账号？");
                // The positive slot carries the "cancel" label and only closes the dialog. The
                // confirm action sits on the negative slot below.
                builder.setPositiveButton("取消", new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SharedPreferences loginSharedPreferences = context.getSharedPreferences("login", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = loginSharedPreferences.edit();
                        // Only userId is removed; phone and avatar URL stay stored. Other screens
                        // treat a missing userId as -100, meaning not logged in.
                        editor.remove("userId");
                        editor.apply();
                        Intent intent = new Intent();
                        intent.setClass(getApplicationContext(), LogingRegisterActivity.class);
                        // CLEAR_TOP finishes any activities above an existing login screen in the
                        // task. This activity is not finished explicitly here.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
        });
        RewardFragment rewardFragment = new RewardFragment();
        BrokerageFragment brokerageFragment = new BrokerageFragment();
        ConsumeRecordFragment consumeRecordFragment = new ConsumeRecordFragment();
        fragments.add(rewardFragment);
        fragments.add(brokerageFragment);
        fragments.add(consumeRecordFragment);
        // The indicator gets its titles and the pager first; the pager's adapter is set
        // afterwards.
        indicator.setPageTitle(titles);
        indicator.setViewPagerWithIndicator(viewPager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Returns the fragment instances built once in onCreate rather than creating new
                // ones per position.
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        });
    }

    @SuppressLint("SetTextI18n")
    private void initViews() {
        tabImage1 = findViewById(R.id.tab_image_1);
        tabImage2 = findViewById(R.id.tab_image_2);
        tabImage3 = findViewById(R.id.tab_image_3);
        tabText1 = findViewById(R.id.tab_text_1);
        tabText2 = findViewById(R.id.tab_text_2);
        tabText3 = findViewById(R.id.tab_text_3);
        baseInfo = findViewById(R.id.baseInfo);
        tab1 = findViewById(R.id.tab_1);
        tab2 = findViewById(R.id.tab_2);
        TextView userId = findViewById(R.id.userId);
        TextView userName = findViewById(R.id.userName);
        ImageView headPortrait = findViewById(R.id.head_portrait);
        outLine = findViewById(R.id.outLine);
        viewPager = findViewById(R.id.vp_main_content);
        indicator = findViewById(R.id.vpti_main_tab);
        SharedPreferences sharedPreferences = context.getSharedPreferences("login", MODE_PRIVATE);
        // Missing values fall back to -100, an empty avatar URL and the text "-100" for the phone.
        int userIdData = sharedPreferences.getInt("userId", -100);
        String wxImage = sharedPreferences.getString("headimgurl","");
        String phone = sharedPreferences.getString("phone", "-100");
        // Zero-pads to six characters: 42 shows as "000042", and the -100 default shows as
        // "-00100".
        String userIdString = String.format("%06d", userIdData);
        if(!phone.equals("-100")){
            // Keeps the first four and the last four of eleven characters: "13812345678" becomes
            // "1381***5678". The stored phone must have at least 11 characters, or substring
            // throws.
            phone = phone.substring(0,4)+"***"+phone.substring(7,11);
            userName.setText(phone);
        } else {
            userName.setText("");
        }
        userId.setText(userIdString);
        // Placeholder, error and fallback all use the default head image, so an empty or failed
        // avatar URL still shows a picture.
        RequestOptions options = new RequestOptions().placeholder(R.drawable.default_head_image)
                .error(R.drawable.default_head_image)
                .fallback(R.drawable.default_head_image);
        Glide.with(context).load(wxImage).apply(options).into(headPortrait);
    }


    @Override
    protected void onResume() {
        // Runs on every return to this screen: tab 3 is highlighted and the other two are greyed
        // out.
        super.onResume();
        tabImage3.setBackgroundResource(R.drawable.tab_image_on_mine);
        tabImage2.setBackgroundResource(R.drawable.tab_image_off_services);
        tabImage1.setBackgroundResource(R.drawable.tab_image_off_header);
        tabText3.setTextColor(context.getResources().getColor(R.color.black));
        tabText2.setTextColor(context.getResources().getColor(R.color.grayText_a));
        tabText1.setTextColor(context.getResources().getColor(R.color.grayText_a));
    }

    @Override
    protected void onPause() {
        // Called before super.onPause so leaving this screen plays no transition animation.
        overridePendingTransition(0, 0);
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Back simply finishes, with no further handling.
        finish();
    }

    private class CloseClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            finish();
        }
    }
}
