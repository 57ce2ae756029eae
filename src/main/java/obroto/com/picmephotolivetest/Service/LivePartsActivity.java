/*
 * Lets the user pick a phone connector option and a camera connector option, shows the price for
 * that pair, and passes the choice on to the order screen. The two radio groups each store a
 * one-character code in a field. Each change recolours the group's buttons and recomputes the
 * price through calculatePrice, which keys a price table on the two codes joined together. The pay
 * button sends the stored user id, both codes and the current price as Intent extras to
 * LivePartsPayActivity. The card view opens a sample-picture screen.
 */
package obroto.com.picmephotolivetest.Service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import obroto.com.picmephotolivetest.R;
import obroto.com.picmephotolivetest.Util.ActivityUtils.StatusBarUtil;

public class LivePartsActivity extends AppCompatActivity {

    private ImageView backButton;
    private RadioGroup group1;
    private RadioGroup group2;
    private RadioButton group1Btn1;
    private RadioButton group1Btn2;
    private RadioButton group2Btn1;
    private RadioButton group2Btn2;
    private RadioButton group2Btn3;
    private TextView payButton;
    private TextView priceText;
    private Context context;

    /**
     * Selection codes for the two radio groups: mobileInterface is "0" or "1" and cameraInterface
     * is "0", "1" or "2". Both start at "0" to match the first button of each group, and
     * calculatePrice relies on them being exactly one character each.
     */
    private String mobileInterface = "0";
    private String cameraInterface = "0";
    /**
     * The stored login user id, zero-padded to six characters, forwarded to the pay screen as
     * "userIdStr".
     */
    private String formattedUserId;

    private CardView cardView;
    @Override
    @SuppressLint("DefaultLocale")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_service_parts);
        SharedPreferences sp = context.getSharedPreferences("login", Context.MODE_PRIVATE);
        int userId = sp.getInt("userId",-100);
        // "%06d" pads to width six, so 42 becomes "000042". When no id is stored, the default -100
        // formats as "-00100".
        formattedUserId = String.format("%06d", userId);
        bindViews();
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The price is sent as a decimal string, and the pay screen parses it back with
                // Integer.valueOf. The two codes travel as "p1" and "p2".
                Intent intent = new Intent(context, LivePartsPayActivity.class);
                intent.putExtra("userIdStr",formattedUserId);
                intent.putExtra("p1", mobileInterface);
                intent.putExtra("p2", cameraInterface);
                intent.putExtra("price", "" + calculatePrice());
                context.startActivity(intent);
            }
        });
        cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, LivePartsPictureSample.class);
                context.startActivity(intent);
            }
        });
        // Phone connector group: stores the code for the checked button, refreshes the shown
        // price, and colours the chosen button blue and the other gray. Any other checkedId falls
        // through the switch and changes nothing.
        group1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.group_1_btn_1:
                        mobileInterface = "0";
                        priceText.setText(calculatePrice() + " ¥");
                        group1Btn1.setTextColor(context.getResources().getColor(R.color.bluetext));
                        group1Btn2.setTextColor(context.getResources().getColor(R.color.grayText_a));

                        break;
                    case R.id.group_1_btn_2:
                        mobileInterface = "1";
                        priceText.setText(calculatePrice() + " ¥");
                        group1Btn2.setTextColor(context.getResources().getColor(R.color.bluetext));
                        group1Btn1.setTextColor(context.getResources().getColor(R.color.grayText_a));

                        break;
                }
            }
        });
        // Camera connector group, handled the same way with three buttons. Exactly one is coloured
        // blue and the other two gray.
        group2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId){
                    case R.id.group_2_btn_1:
                        cameraInterface = "0";
                        priceText.setText(calculatePrice() + " ¥");
                        group2Btn1.setTextColor(context.getResources().getColor(R.color.bluetext));
                        group2Btn2.setTextColor(context.getResources().getColor(R.color.grayText_a));
                        group2Btn3.setTextColor(context.getResources().getColor(R.color.grayText_a));
                        break;
                    case R.id.group_2_btn_2:
                        cameraInterface = "1";
                        priceText.setText(calculatePrice() + " ¥");
                        group2Btn2.setTextColor(context.getResources().getColor(R.color.bluetext));
                        group2Btn1.setTextColor(context.getResources().getColor(R.color.grayText_a));
                        group2Btn3.setTextColor(context.getResources().getColor(R.color.grayText_a));

                        break;
                    case R.id.group_2_btn_3:
                        cameraInterface = "2";
                        priceText.setText(calculatePrice() + " ¥");
                        group2Btn3.setTextColor(context.getResources().getColor(R.color.bluetext));
                        group2Btn2.setTextColor(context.getResources().getColor(R.color.grayText_a));
                        group2Btn1.setTextColor(context.getResources().getColor(R.color.grayText_a));
                        break;

                }
            }
        });



    }
    private void bindViews() {
        StatusBarUtil.setStatusBarColor(this, Color.WHITE);
        backButton = findViewById(R.id.back);
        group1 = findViewById(R.id.radioGroup_1);
        group2 = findViewById(R.id.radioGroup_2);
        group1Btn1 = findViewById(R.id.group_1_btn_1);
        group1Btn2 = findViewById(R.id.group_1_btn_2);
        group2Btn1 = findViewById(R.id.group_2_btn_1);
        group2Btn2 = findViewById(R.id.group_2_btn_2);
        group2Btn3 = findViewById(R.id.group_2_btn_3);
        payButton = findViewById(R.id.pay_btn);
        priceText = findViewById(R.id.price_text);
        cardView = findViewById(R.id.cardview);
    }
    /**
     * Looks up the unit price for the current pair of codes. The two one-character codes are
     * joined into a two-character key, and each of the six possible keys has its own case. Any
     * other key keeps the starting value of 95.
     */
    private int calculatePrice() {
        int price = 95;
        // For example, mobileInterface "1" and cameraInterface "1" give the key "11", which yields
        // 75. The pair "0" and "2" gives "02", which yields 110.
        switch (mobileInterface + cameraInterface) {
            case "00":
                price = 95;
                break;
            case "01":
                price = 90;
                break;
            case "02":
                price = 110;
                break;
            case "10":
                price = 95;
                break;
            case "11":
                price = 75;
                break;
            case "12":
                price = 110;
                break;
        }
        return price;
    }
}
