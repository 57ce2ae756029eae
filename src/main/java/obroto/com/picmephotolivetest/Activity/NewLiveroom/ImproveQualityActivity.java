/*
 * Shows the detail screen for one paid feature picked by the "theme" extra (0 to 8) and hands the
 * chosen price back to the caller. setupContent reads three serialized models from the intent and
 * inflates the layout for that theme. It marks the saved choice using the model's flag for that
 * feature and presets a result. setupListeners then wires the back arrow, the radio button, the
 * choose label and any option buttons. These all share the price field, the radio's checked state
 * and the choose label's text, which works as the screen's state ("取消", "确定" or "编辑"). The result
 * code is always the theme, and the price travels as an int extra named "price".
 */
package obroto.com.picmephotolivetest.Activity.NewLiveroom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import obroto.com.picmephotolivetest.Model.LiveDetailPriceModel;
import obroto.com.picmephotolivetest.Model.LiveRoomModel;
import obroto.com.picmephotolivetest.R;
import obroto.com.picmephotolivetest.Util.ActivityUtils.StatusBarUtil;
import obroto.com.picmephotolivetest.adapter.PaidFeatureAdapter;

public class ImproveQualityActivity extends AppCompatActivity {
    /**
     * Held so the anonymous listener that opens EditUploadVideoActivity can pass the activity as
     * the Context; inside the listener, this refers to the listener.
     */
    Context context;
    TextView titleView;
    ImageView backView;
    /**
     * Its text is the selection state that the radio and choose listeners read and compare against
     * exact strings, so any change to these strings must be made everywhere they are compared.
     */
    TextView chooseView;
    RadioButton selectRadio;
    TextView priceView;

    /**
     * Found only by themes 2 (buttons 1 and 2), 3 (buttons 1 to 3) and 8 (buttons 1 to 4). They
     * stay null otherwise, which is why each listener is attached only after a null check.
     */
    Button optionButton1;
    Button optionButton2;
    Button optionButton3;
    Button optionButton4;
    /**
     * Assigned only in themes 2 and 3. In every other theme they stay null, so the option
     * listeners skip the overlay work there.
     */
    LinearLayout optionLayout1;
    LinearLayout optionLayout2;
    LinearLayout optionLayout3;
    TextView labelView;
    /**
     * Looked up only by themes 6 and 7, which share one layout and differ only in which of these
     * images are visible.
     */
    private ImageView contentImage1;
    private ImageView contentImage2;
    private ImageView contentImage3;

    /**
     * Shared with PaidFeatureAdapter. Its length bounds the accepted theme values, and theme
     * indexes it for the title bar.
     */
    String[] titles = PaidFeatureAdapter.featureTitles;
    /**
     * Selects the layout, the price source and the model flag to use. It is also sent back as the
     * result code, so the caller can tell which feature replied.
     */
    int theme;

    /**
     * Source of every price shown except theme 0's fixed 50. List-backed features read option n
     * from index n-1.
     */
    LiveDetailPriceModel priceModel;
    LiveRoomModel originModel;//视频原始数据，是否禁用视频上传或编辑
    /**
     * One flag per feature. 0 means the feature is not chosen; any other value means it is. For
     * themes 2, 3 and 8 the flag is the 1-based number of the chosen option. The same object is
     * also passed on to EditUploadVideoActivity.
     */
    LiveRoomModel model;
    /**
     * Running price for the current selection. 0 means nothing chargeable is picked, and the
     * choose listener treats 0 as "fill in the default price".
     */
    int price = 50;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setupContent();
        // A screen without a theme has no layout to wire up.
        if (isFinishing()) return;
        // Must follow setupContent: the listeners dereference selectRadio, chooseView and
        // priceView, which only exist after a layout has been set.
        setupListeners();

        StatusBarUtil.setStatusBarColor(this, Color.WHITE);
    }

    /**
     * Reads the intent, inflates one of the feature layouts and sets the initial selection and
     * price from the model's flag. It ends by presetting the activity result, so leaving without a
     * decision still returns a price.
     */
    @SuppressLint("SetTextI18n")
    private void setupContent() {

        // -1 is the fallback when the extra is absent; a valid theme also indexes titles, and any
        // other closes the screen.
        theme = getIntent().getIntExtra("theme", -1);

        // Each extra is needed only where it is read. model is needed by every theme. priceModel
        // is needed by every theme except 0. originModel is read only in theme 6 when the video
        // flag is nonzero, because the comparison dereferences it only then.
        priceModel = (LiveDetailPriceModel) getIntent().getSerializableExtra("priceModel");
        originModel = (LiveRoomModel) getIntent().getSerializableExtra("originModel");
        model = (LiveRoomModel) getIntent().getSerializableExtra("model");
        priceView = findViewById(R.id.price);
        if (theme < 0 || theme >= titles.length) {
            finish();
            return;
        }
        switch (theme) {
            case 0://单选框，不显示编辑，按钮
                setContentView(R.layout.activity_scrollview_notfree_imgprint);
                chooseView = findViewById(R.id.choose);
                priceView = findViewById(R.id.price);
                selectRadio = findViewById(R.id.radioButton);//单选框
                // The same pattern repeats for every single-choice theme. A nonzero flag means the
                // feature is already chosen: price starts at the feature's price, the label reads
                // "取消" and the radio is unchecked. A zero flag keeps price at 0 with the radio
                // checked, while the label still shows what the feature would cost. Theme 0 uses a
                // fixed 50 here, and the choose listener also uses 50, so the two must stay equal.
                if (!(model.isOpenPrint == 0)) {
                    price = 50;
                    priceView.setText(price + "¥");
                    chooseView.setText("取消");
                    selectRadio.setChecked(false);
                } else {
                    selectRadio.setChecked(true);//默认打开开关
                    price = 0;
                    priceView.setText("50¥");
                }
                break;

            case 1://单选框，不显示编辑，按钮
                setContentView(R.layout.activity_scrollview_notfree_imgquality);
                chooseView = findViewById(R.id.choose);
                priceView = findViewById(R.id.price);
                selectRadio = findViewById(R.id.radioButton);//单选框
                // Same pattern as theme 0, but the price comes from
                // priceModel.pictureQulityEnhance.
                if (!(model.isPictureQulityEnhance == 0)) {
                    price = priceModel.pictureQulityEnhance;
                    priceView.setText(price + "¥");
                    chooseView.setText("取消");
                    selectRadio.setChecked(false);
                } else {
                    selectRadio.setChecked(true);//默认打开开关
                    price = 0;
                    priceView.setText(priceModel.pictureQulityEnhance + "¥");
                }
                break;

            case 2://2个按钮，default第一个
                setContentView(R.layout.activity_scrollview_notfree_imgincrement);
                chooseView = findViewById(R.id.choose);
                optionButton1 = findViewById(R.id.option1);
                optionButton2 = findViewById(R.id.option2);
                optionLayout1 = findViewById(R.id.bottomHideBg1);
                optionLayout2 = findViewById(R.id.bottomHideBg2);
                selectRadio = findViewById(R.id.radioButton);//单选框
                // The arrays turn the 1-based model flag into a view index. For example,
                // isPictureNumAdd 2 selects buttonArray2[1] and layoutArray2[1].
                Button[] buttonArray2 = {optionButton1, optionButton2};
                LinearLayout[] layoutArray2 = {optionLayout1, optionLayout2};

                // Starts with option 1 marked: its text is cleared while its overlay layout shows,
                // and option 2 shows "description / price¥". The branch below may move the mark.
                optionButton1.setText("");
                optionLayout1.setVisibility(View.VISIBLE);
                optionButton2.setText(priceModel.pricePictureAddlist.get(1).description + " / " + priceModel.pricePictureAddlist.get(1).price + "¥");
                priceView = findViewById(R.id.price);
                if (!(model.isPictureNumAdd == 0)) {
                    // The flag must be 1 or 2 here. Any other nonzero value makes get() or the
                    // array index throw. Example: a flag of 2 gives price =
                    // pricePictureAddlist.get(1).price and marks the second button and layout.
                    price = priceModel.pricePictureAddlist.get(model.isPictureNumAdd - 1).price;
                    priceView.setText(price + "¥");
                    buttonArray2[model.isPictureNumAdd - 1].setBackgroundResource(R.drawable.black_border);
                    buttonArray2[model.isPictureNumAdd - 1].setText("");
                    layoutArray2[model.isPictureNumAdd - 1].setVisibility(View.VISIBLE);
                    // When the saved option is not the first, the first-option marking applied
                    // above is undone: gray border, label text restored, overlay hidden.
                    if (model.isPictureNumAdd - 1 != 0) {
                        buttonArray2[0].setBackgroundResource(R.drawable.gray_border);
                        buttonArray2[0].setText(priceModel.pricePictureAddlist.get(0).description + " / " + priceModel.pricePictureAddlist.get(0).price + "¥");
                        layoutArray2[0].setVisibility(View.INVISIBLE);
                    }
                    chooseView.setText("取消");
                    selectRadio.setChecked(false);
                } else {
                    // With no saved choice, option 1 stays marked and its price is displayed, but
                    // price stays 0 until an option is tapped or the choose label fills it in.
                    selectRadio.setChecked(true);//默认打开开关
                    price = 0;
                    priceView.setText(priceModel.pricePictureAddlist.get(0).price + "¥");
                    buttonArray2[0].setBackgroundResource(R.drawable.black_border);
                    buttonArray2[0].setText("");
                    layoutArray2[0].setVisibility(View.VISIBLE);
                }
                break;

            case 3://3个按钮，default第一个
                setContentView(R.layout.activity_scrollview_notfree_storageincrement);
                chooseView = findViewById(R.id.choose);
                optionButton1 = findViewById(R.id.option1);
                optionButton2 = findViewById(R.id.option2);
                optionButton3 = findViewById(R.id.option3);
                optionLayout1 = findViewById(R.id.bottomHideBg1);
                optionLayout2 = findViewById(R.id.bottomHideBg2);
                optionLayout3 = findViewById(R.id.bottomHideBg3);
                selectRadio = findViewById(R.id.radioButton);//单选框
                // Same scheme as theme 2 with three long-term storage options. isLongTermStore
                // must be between 1 and 3 when nonzero.
                Button[] buttonArray3 = {optionButton1, optionButton2, optionButton3};
                LinearLayout[] layoutArray3 = {optionLayout1, optionLayout2, optionLayout3};

                // Option 1 starts marked, and options 2 and 3 show "description / price¥" from
                // priceLongTermStorelist.
                optionButton1.setText("");
                optionLayout1.setVisibility(View.VISIBLE);
                optionButton2.setText(priceModel.priceLongTermStorelist.get(1).description + " / " + priceModel.priceLongTermStorelist.get(1).price + "¥");
                optionButton3.setText(priceModel.priceLongTermStorelist.get(2).description + " / " + priceModel.priceLongTermStorelist.get(2).price + "¥");
                priceView = findViewById(R.id.price);
                if (!(model.isLongTermStore == 0)) {
                    price = priceModel.priceLongTermStorelist.get(model.isLongTermStore - 1).price;
                    priceView.setText(price + "¥");
                    buttonArray3[model.isLongTermStore - 1].setBackgroundResource(R.drawable.black_border);
                    buttonArray3[model.isLongTermStore - 1].setText("");
                    layoutArray3[model.isLongTermStore - 1].setVisibility(View.VISIBLE);
                    // Example: a flag of 3 marks button 3 and layout 3. Because index 2 is not 0,
                    // button 1 is reset to gray with its text back and its overlay hidden.
                    if (model.isLongTermStore - 1 != 0) {
                        buttonArray3[0].setBackgroundResource(R.drawable.gray_border);
                        buttonArray3[0].setText(priceModel.priceLongTermStorelist.get(0).description + " / " + priceModel.priceLongTermStorelist.get(0).price + "¥");
                        layoutArray3[0].setVisibility(View.INVISIBLE);
                    }
                    chooseView.setText("取消");
                    selectRadio.setChecked(false);
                } else {
                    selectRadio.setChecked(true);//默认打开开关
                    price = 0;
                    priceView.setText(priceModel.priceLongTermStorelist.get(0).price + "¥");
                    buttonArray3[0].setBackgroundResource(R.drawable.black_border);
                    buttonArray3[0].setText("");
                    layoutArray3[0].setVisibility(View.VISIBLE);
                }
                break;

            case 4://单选框，不显示编辑，按钮
                setContentView(R.layout.activity_scrollview_notfree_brandquality);
                chooseView = findViewById(R.id.choose);
                priceView = findViewById(R.id.price);
                selectRadio = findViewById(R.id.radioButton);//单选框
                // Same single-choice pattern, priced by priceModel.brandImage.
                if (!(model.isBrandImage == 0)) {
                    price = priceModel.brandImage;
                    priceView.setText(price + "¥");
                    chooseView.setText("取消");
                    selectRadio.setChecked(false);
                } else {
                    selectRadio.setChecked(true);//默认打开开关
                    price = 0;
                    priceView.setText(priceModel.brandImage + "¥");
                }
                break;

            case 5://单选框
                setContentView(R.layout.activity_scrollview_notfree_imgfunction);
                chooseView = findViewById(R.id.choose);
                priceView = findViewById(R.id.price);
                selectRadio = findViewById(R.id.radioButton);//单选框
                // Same single-choice pattern, priced by priceModel.imageFunction.
                if (!(model.isImageFunction == 0)) {
                    price = priceModel.imageFunction;
                    priceView.setText(price + "¥");
                    chooseView.setText("取消");
                    selectRadio.setChecked(false);
                } else {
                    selectRadio.setChecked(true);//默认打开开关
                    price = 0;
                    priceView.setText(priceModel.imageFunction + "¥");
                }
                break;

            case 6://单选框，显示编辑，按钮 直播视频
                setContentView(R.layout.activity_scrollview_notfree_game);
                chooseView = findViewById(R.id.choose);
                priceView = findViewById(R.id.price);
                selectRadio = findViewById(R.id.radioButton);//单选框
                // Only theme 6 shows the Layout1 notice and the third content image. Theme 7
                // reuses this layout but shows the first two images instead.
                LinearLayout videoNotice = findViewById(R.id.Layout1);
                videoNotice.setVisibility(View.VISIBLE);
                contentImage1 = findViewById(R.id.contentImg1);//视频替换图
                contentImage2 = findViewById(R.id.contentImg2);//视频替换图
                contentImage3 = findViewById(R.id.contentImg3);//视频替换图
                contentImage1.setVisibility(View.GONE);
                contentImage2.setVisibility(View.GONE);
                contentImage3.setVisibility(View.VISIBLE);
                if (!(model.isOpenVideo == 0)) {
                    price = priceModel.game;
                    priceView.setText(price + "¥");
                    // Edit mode applies only when the flag is unchanged from originModel and
                    // positive. Example: origin 1 and model 1 gives "编辑"; origin 0 and model 1
                    // gives "取消". Edit mode hides the price and the radio, so the label is the
                    // only control left.
                    if (model.isOpenVideo == originModel.isOpenVideo && originModel.isOpenVideo > 0) { //跟初始值一样且初始值大于0，表示已添加视频
                        chooseView.setText("编辑");
                        priceView.setVisibility(View.INVISIBLE);
                        selectRadio.setVisibility(View.INVISIBLE);

                    } else chooseView.setText("取消");
                    // Even in edit mode, price keeps priceModel.game, and that is the value the
                    // preset result returns if the user backs out.
                    selectRadio.setChecked(false);
                } else {
                    selectRadio.setChecked(true);//默认打开开关
                    price = 0;
                    priceView.setText(priceModel.game + "¥");
                }
                break;


            case 7://单选框
                // Theme 7 is priced by the same priceModel.game field as theme 6 and uses the same
                // choose-label pattern, but it has no edit mode.
                setContentView(R.layout.activity_scrollview_notfree_game);
                chooseView = findViewById(R.id.choose);
                priceView = findViewById(R.id.price);
                selectRadio = findViewById(R.id.radioButton);//单选框
                contentImage1 = findViewById(R.id.contentImg1);//视频替换图
                contentImage2 = findViewById(R.id.contentImg2);//视频替换图
                contentImage3 = findViewById(R.id.contentImg3);//视频替换图
                contentImage1.setVisibility(View.VISIBLE);
                contentImage2.setVisibility(View.VISIBLE);
                contentImage3.setVisibility(View.GONE);
                if (!(model.isGame == 0)) {
                    price = priceModel.game;
                    priceView.setText(price + "¥");
                    chooseView.setText("取消");
                    selectRadio.setChecked(false);
                } else {
                    selectRadio.setChecked(true);//默认打开开关
                    price = 0;
                    priceView.setText(priceModel.game + "¥");
                }
                break;


            case 8://4个按钮，default第一个
                setContentView(R.layout.activity_scrollview_notfree_imgps);
                chooseView = findViewById(R.id.choose);
                optionButton1 = findViewById(R.id.option1);
                optionButton2 = findViewById(R.id.option2);
                optionButton3 = findViewById(R.id.option3);
                optionButton4 = findViewById(R.id.option4);
                selectRadio = findViewById(R.id.radioButton);//单选框
                // Theme 8 has no overlay layouts. The selected option is shown only by a black
                // border and black text, and every label keeps "description", a line break and
                // "price¥".
                Button[] buttonArray = {optionButton1, optionButton2, optionButton3, optionButton4};

                optionButton1.setText(priceModel.priceRetoucherlist.get(0).description + "\n" + priceModel.priceRetoucherlist.get(0).price + "¥");
                optionButton2.setText(priceModel.priceRetoucherlist.get(1).description + "\n" + priceModel.priceRetoucherlist.get(1).price + "¥");
                optionButton3.setText(priceModel.priceRetoucherlist.get(2).description + "\n" + priceModel.priceRetoucherlist.get(2).price + "¥");
                optionButton4.setText(priceModel.priceRetoucherlist.get(3).description + "\n" + priceModel.priceRetoucherlist.get(3).price + "¥");
                priceView = findViewById(R.id.price);
                // isBackRetouch must be between 1 and 4 when nonzero. Example: 3 gives
                // priceRetoucherlist.get(2).price and marks the third button.
                if (!(model.isBackRetouch == 0)) {
                    price = priceModel.priceRetoucherlist.get(model.isBackRetouch - 1).price;
                    priceView.setText(price + "¥");
                    buttonArray[model.isBackRetouch - 1].setBackgroundResource(R.drawable.black_border);
                    buttonArray[model.isBackRetouch - 1].setTextColor(getResources().getColor(R.color.black));
                    chooseView.setText("取消");
                    selectRadio.setChecked(false);
                } else {
                    // Option 1 is marked by default, but price stays 0 until an option is tapped
                    // or the choose label fills it in.
                    selectRadio.setChecked(true);//默认打开开关
                    price = 0;
                    priceView.setText(priceModel.priceRetoucherlist.get(0).price + "¥");
                    buttonArray[0].setBackgroundResource(R.drawable.black_border);
                    buttonArray[0].setTextColor(getResources().getColor(R.color.black));
                }
                break;
        }

        // Presets the result so the back arrow or system back still replies. The int is copied
        // into the intent here, so later changes to price do not reach this result. Only a tap on
        // the choose label replaces it.
        Intent intent = new Intent();
        intent.putExtra("price", price);
        setResult(theme, intent);

    }

    /**
     * Wires all interaction. Every valid theme has set chooseView, selectRadio and priceView, so
     * these listeners can use them without checks. The option buttons are guarded by null checks.
     */
    private void setupListeners() {

        titleView = findViewById(R.id.nav_title);
        // Cannot go out of bounds, because setupContent finishes the activity for any theme
        // outside titles before this runs.
        titleView.setText(titles[theme]);
        backView = findViewById(R.id.back);
        // Finishes without calling setResult again, so the caller receives the starting price
        // preset in setupContent.
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // A RadioButton cannot uncheck itself when clicked, so the checked state is set explicitly
        // here. Each tap flips the label between "确定" (checked) and "取消" (unchecked). In the "编辑"
        // state nothing changes; the radio is hidden then anyway.
        selectRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//单选框被点击，修改选择状态文字
                if (chooseView.getText().toString().equals("确定")) {
                    selectRadio.setChecked(false);//未选中
                    chooseView.setText("取消");//再次点击恢复为未选中状态
                } else {
                    if (!chooseView.getText().toString().equals("编辑")) {
                        selectRadio.setChecked(true);//默认打开开关
                        chooseView.setText("确定");//默认打开开关，状态更改为确定
                    }
                }
            }
        });

        chooseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { //选择状态文字被点击,
                // "取消" always returns price 0 and closes, whatever option is currently marked.
                if (chooseView.getText().toString().equals("取消")) {//未选中，返回上一页

                    price = 0;
                    Intent intent = new Intent();
                    intent.putExtra("price", price);
                    setResult(theme, intent);
                    finish();
                } else {
                    // Only theme 6 can show "编辑". It opens the video editor with model and leaves
                    // this screen open, without setting a new result.
                    if (chooseView.getText().toString().equals("编辑") && theme == 6) {//编辑，跳转编辑页面
                        chooseView.setText("编辑");
                        Intent intent = new Intent(context, EditUploadVideoActivity.class);
                        intent.putExtra("model", model);
                        startActivity(intent);
                    } else {//回去。系统默认第一个价格，但不改变选择
                        // A price of 0 means no option was tapped and no saved choice was loaded.
                        // The theme's first or only price is used instead. Example: in a fresh
                        // theme 3, price becomes priceLongTermStorelist.get(0).price. An option
                        // whose listed price is itself 0 also falls into this branch.
                        if (price == 0) {
                            switch (theme) {
                                case 0:
                                    price = 50;
                                    break;
                                case 1:
                                    price = priceModel.pictureQulityEnhance;
                                    break;
                                case 2:
                                    price = priceModel.pricePictureAddlist.get(0).price;
                                    break;
                                case 3:
                                    price = priceModel.priceLongTermStorelist.get(0).price;
                                    break;
                                case 4:
                                    price = priceModel.brandImage;
                                    break;
                                case 5:
                                    price = priceModel.imageFunction;
                                    break;
                                case 8:
                                    price = priceModel.priceRetoucherlist.get(0).price;
                                    break;
                                case 7:
                                    price = priceModel.game;
                                    break;
                                case 6:
                                    price = priceModel.game;
                                    break;
                            }
                        }

                        // Replaces the preset result with the final price under the theme's result
                        // code, then closes.
                        Intent intent = new Intent();
                        intent.putExtra("price", price);
                        setResult(theme, intent);
                        finish();
                    }
                }
            }
        });

        // The option listeners all follow the same rule. Tapping the option whose number equals
        // the model's saved flag shows "取消" with the radio unchecked. Any other option shows "确定"
        // with the radio checked. The tapped option's price is stored in price, but it is only
        // returned when the choose label is tapped.
        if (optionButton1 != null) {
            optionButton1.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("SetTextI18n")
                @Override
                public void onClick(View v) {
                    switch (theme) {
                        case 2:
                            if (model.isPictureNumAdd == 1) {
                                chooseView.setText("取消");
                                selectRadio.setChecked(false);
                            } else {
                                chooseView.setText("确定");
                                selectRadio.setChecked(true);
                            }
                            // Example: in theme 2, tapping option 1 makes price equal to
                            // pricePictureAddlist.get(0).price, even if the saved flag was 2.
                            price = priceModel.pricePictureAddlist.get(0).price;
                            break;

                        case 3:
                            if (model.isLongTermStore == 1) {
                                chooseView.setText("取消");
                                selectRadio.setChecked(false);
                            } else {
                                chooseView.setText("确定");
                                selectRadio.setChecked(true);
                            }
                            price = priceModel.priceLongTermStorelist.get(0).price;
                            break;

                        case 8:
                            if (model.isBackRetouch == 1) {
                                chooseView.setText("取消");
                                selectRadio.setChecked(false);
                            } else {
                                chooseView.setText("确定");
                                selectRadio.setChecked(true);
                            }
                            price = priceModel.priceRetoucherlist.get(0).price;
                            break;
                    }
                    // Tapping option 1 grays option 2 and marks option 1 in black, whatever the
                    // theme.
                    optionButton2.setBackgroundResource(R.drawable.gray_border);
                    optionButton2.setTextColor(getResources().getColor(R.color.grayText_a));
                    optionButton1.setBackgroundResource(R.drawable.black_border);
                    optionButton1.setTextColor(getResources().getColor(R.color.black));

                    // A non-null optionButton3 means theme 3 or 8. Only theme 3 assigned the
                    // overlay layouts, so in theme 8 the checks below skip everything except the
                    // border and text colours.
                    if (optionButton3 != null) {
                        optionButton3.setBackgroundResource(R.drawable.gray_border);
                        optionButton3.setTextColor(getResources().getColor(R.color.grayText_a));
                        if (optionLayout1 != null) {
                            optionLayout1.setVisibility(View.VISIBLE);
                            optionButton1.setText("");
                        }
                        if (optionLayout2 != null) {
                            optionLayout2.setVisibility(View.INVISIBLE);
                        }
                        // optionLayout3 exists only in theme 3, so the storage list is used safely
                        // here to restore the labels of the unselected options.
                        if (optionLayout3 != null) {
                            optionLayout3.setVisibility(View.INVISIBLE);
                            optionButton2.setText(priceModel.priceLongTermStorelist.get(1).description + " / " + priceModel.priceLongTermStorelist.get(1).price + "¥");
                            optionButton3.setText(priceModel.priceLongTermStorelist.get(2).description + " / " + priceModel.priceLongTermStorelist.get(2).price + "¥");
                        }
                    } else {
                        // Theme 2 path: option 2 gets its "description / price¥" label back, and
                        // option 1's text is cleared while its overlay shows.
                        optionButton2.setText(priceModel.pricePictureAddlist.get(1).description + " / " + priceModel.pricePictureAddlist.get(1).price + "¥");
                        if (optionLayout1 != null) {
                            optionLayout1.setVisibility(View.VISIBLE);
                            optionButton1.setText("");
                        }
                        if (optionLayout2 != null) {
                            optionLayout2.setVisibility(View.INVISIBLE);
                        }
                    }
                    // Only theme 8 has a fourth button, and it is grayed along with the others.
                    if (optionButton4 != null) {
                        optionButton4.setBackgroundResource(R.drawable.gray_border);
                        optionButton4.setTextColor(getResources().getColor(R.color.grayText_a));
                    }
                    // The price label always follows the last tapped option, even when that option
                    // is the saved one and the label reads "取消".
                    priceView.setText(price + "¥");
                }
            });
        }
        if (optionButton2 != null) {
            optionButton2.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("SetTextI18n")
                @Override
                public void onClick(View v) {
                    // Mirrors option 1 with index 1. A saved flag of 2 turns the label into "取消".
                    switch (theme) {
                        case 2:
                            if (model.isPictureNumAdd == 2) {
                                chooseView.setText("取消");
                                selectRadio.setChecked(false);
                            } else {
                                chooseView.setText("确定");
                                selectRadio.setChecked(true);
                            }
                            price = priceModel.pricePictureAddlist.get(1).price;
                            break;
                        case 3:
                            if (model.isLongTermStore == 2) {
                                chooseView.setText("取消");
                                selectRadio.setChecked(false);
                            } else {
                                chooseView.setText("确定");
                                selectRadio.setChecked(true);
                            }
                            price = priceModel.priceLongTermStorelist.get(1).price;
                            break;

                        case 8:
                            if (model.isBackRetouch == 2) {
                                chooseView.setText("取消");
                                selectRadio.setChecked(false);
                            } else {
                                chooseView.setText("确定");
                                selectRadio.setChecked(true);
                            }
                            price = priceModel.priceRetoucherlist.get(1).price;
                            break;
                    }
                    // Option 1 is grayed and option 2 is marked. The overlay handling below again
                    // depends on which fields this theme assigned.
                    optionButton1.setBackgroundResource(R.drawable.gray_border);
                    optionButton1.setTextColor(getResources().getColor(R.color.grayText_a));
                    optionButton2.setBackgroundResource(R.drawable.black_border);
                    optionButton2.setTextColor(getResources().getColor(R.color.black));

                    if (optionButton3 != null) {
                        optionButton3.setBackgroundResource(R.drawable.gray_border);
                        optionButton3.setTextColor(getResources().getColor(R.color.grayText_a));
                        // Theme 3 only: options 1 and 3 get their storage labels back while option
                        // 2's overlay shows.
                        if (optionLayout3 != null) {
                            optionLayout3.setVisibility(View.INVISIBLE);
                            optionButton1.setText(priceModel.priceLongTermStorelist.get(0).description + " / " + priceModel.priceLongTermStorelist.get(0).price + "¥");
                            optionButton3.setText(priceModel.priceLongTermStorelist.get(2).description + " / " + priceModel.priceLongTermStorelist.get(2).price + "¥");
                        }
                        if (optionLayout1 != null) {
                            optionLayout1.setVisibility(View.INVISIBLE);
                        }
                        if (optionLayout2 != null) {
                            optionLayout2.setVisibility(View.VISIBLE);
                            optionButton2.setText("");
                        }
                    } else {
                        // Theme 2 path: option 1's label is restored from pricePictureAddlist, and
                        // option 2's text is cleared under its overlay.
                        optionButton1.setText(priceModel.pricePictureAddlist.get(0).description + " / " + priceModel.pricePictureAddlist.get(0).price + "¥");
                        if (optionLayout1 != null) {
                            optionLayout1.setVisibility(View.INVISIBLE);
                        }
                        if (optionLayout2 != null) {
                            optionLayout2.setVisibility(View.VISIBLE);
                            optionButton2.setText("");
                        }
                    }
                    if (optionButton4 != null) {
                        optionButton4.setBackgroundResource(R.drawable.gray_border);
                        optionButton4.setTextColor(getResources().getColor(R.color.grayText_a));
                    }
                    priceView.setText(price + "¥");
                }
            });
        }
        if (optionButton3 != null) {
            optionButton3.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("SetTextI18n")
                @Override
                public void onClick(View v) {

                    // Only themes 3 and 8 have a third button. The default branch therefore runs
                    // only for theme 8, which is why it can use optionButton4 without a check.
                    switch (theme) {
                        case 3:
                            if (model.isLongTermStore == 3) {
                                chooseView.setText("取消");
                                selectRadio.setChecked(false);
                            } else {
                                chooseView.setText("确定");
                                selectRadio.setChecked(true);
                            }
                            // Theme 3: price becomes priceLongTermStorelist.get(2).price, and the
                            // overlay moves to option 3 while options 1 and 2 get their labels
                            // back.
                            price = priceModel.priceLongTermStorelist.get(2).price;
                            optionButton1.setBackgroundResource(R.drawable.gray_border);
                            optionButton2.setBackgroundResource(R.drawable.gray_border);
                            optionButton2.setTextColor(getResources().getColor(R.color.grayText_a));
                            optionButton3.setBackgroundResource(R.drawable.black_border);
                            if (optionLayout3 != null) {
                                optionLayout3.setVisibility(View.VISIBLE);
                                optionButton3.setText("");
                                optionButton1.setText(priceModel.priceLongTermStorelist.get(0).description + " / " + priceModel.priceLongTermStorelist.get(0).price + "¥");
                                optionButton2.setText(priceModel.priceLongTermStorelist.get(1).description + " / " + priceModel.priceLongTermStorelist.get(1).price + "¥");
                            }
                            if (optionLayout2 != null) {
                                optionLayout2.setVisibility(View.INVISIBLE);
                            }
                            if (optionLayout1 != null) {
                                optionLayout1.setVisibility(View.INVISIBLE);
                            }
                            priceView.setText(price + "¥");
                            break;
                        default:
                            // Theme 8: a saved isBackRetouch of 3 means re-tapping the saved
                            // choice, so the label becomes "取消".
                            if (model.isBackRetouch == 3) {
                                chooseView.setText("取消");
                                selectRadio.setChecked(false);
                            } else {
                                chooseView.setText("确定");
                                selectRadio.setChecked(true);
                            }
                            // Retouch option 3 is marked in black, and the other three options are
                            // grayed.
                            price = priceModel.priceRetoucherlist.get(2).price;
                            optionButton1.setBackgroundResource(R.drawable.gray_border);
                            optionButton1.setTextColor(getResources().getColor(R.color.grayText_a));
                            optionButton2.setBackgroundResource(R.drawable.gray_border);
                            optionButton2.setTextColor(getResources().getColor(R.color.grayText_a));
                            optionButton4.setBackgroundResource(R.drawable.gray_border);
                            optionButton4.setTextColor(getResources().getColor(R.color.grayText_a));
                            optionButton3.setBackgroundResource(R.drawable.black_border);
                            optionButton3.setTextColor(getResources().getColor(R.color.black));
                            priceView.setText(price + "¥");
                            break;
                    }
                }
            });
        }

        // The fourth button exists only in theme 8, so this listener reads isBackRetouch and
        // priceRetoucherlist without checking the theme.
        if (optionButton4 != null) {
            optionButton4.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("SetTextI18n")
                @Override
                public void onClick(View v) {
                    if (model.isBackRetouch == 4) {
                        chooseView.setText("取消");
                        selectRadio.setChecked(false);
                    } else {
                        chooseView.setText("确定");
                        selectRadio.setChecked(true);
                    }
                    // Example: price becomes priceRetoucherlist.get(3).price, the list's fourth
                    // entry. Options 1 to 3 are grayed and option 4 is marked.
                    price = priceModel.priceRetoucherlist.get(3).price;
                    optionButton1.setBackgroundResource(R.drawable.gray_border);
                    optionButton1.setTextColor(getResources().getColor(R.color.grayText_a));
                    optionButton2.setBackgroundResource(R.drawable.gray_border);
                    optionButton2.setTextColor(getResources().getColor(R.color.grayText_a));
                    optionButton3.setBackgroundResource(R.drawable.gray_border);
                    optionButton3.setTextColor(getResources().getColor(R.color.grayText_a));
                    optionButton4.setBackgroundResource(R.drawable.black_border);
                    optionButton4.setTextColor(getResources().getColor(R.color.black));
                    priceView.setText(price + "¥");
                }
            });
        }
    }


}
