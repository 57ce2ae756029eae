/*
 * Lets the user edit a live room's images and links in a RecyclerView: a top ad image with a link,
 * a growing list of sponsor images with links, a row with two switchable watermark images and
 * their corners, and a share row with an image, a text and a submit button. The constructor's
 * initState copies the LiveRoomModel into shared state: imagePaths by slot (0 top ad, 1 and 2
 * watermarks, 3 share, 4 on sponsors), texts by key, sponsorCount and the watermark flags and
 * corners. onBindViewHolder chooses each row's role from its position relative to sponsorCount. It
 * wires listeners that start the image picker on the hosting BrandImageActivity, switch watermarks
 * or move their corners. Edits stay in these fields until the submit click writes them into the
 * model, uploads local files through OssUploader and returns the model to the activity.
 */
package obroto.com.picmephotolivetest.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayout;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import obroto.com.picmephotolivetest.Activity.NewLiveroom.BrandImageActivity;
import obroto.com.picmephotolivetest.ApiUrls;
import obroto.com.picmephotolivetest.Model.LiveAppSponsor;
import obroto.com.picmephotolivetest.Model.LiveRoomModel;
import obroto.com.picmephotolivetest.R;
import obroto.com.picmephotolivetest.Util.DialogUtil;
import obroto.com.picmephotolivetest.Util.OssUploader;

/**
 * Row positions run in this order: 0 is the top ad, 1 to sponsorCount are the sponsor rows,
 * sponsorCount + 1 is the watermark row and sponsorCount + 2 is the share row. With three sponsors
 * the rows are 0, 1 to 3, 4 and 5, six in all. The context must be a BrandImageActivity, because
 * the picker and submit listeners cast it to one.
 */
public class BrandImageAdapter extends RecyclerView.Adapter {

    /**
     * Corner codes for the two watermarks. initState reads them from the model and submit writes
     * them back, and they are compared with equals so the two watermarks can be kept off the same
     * corner.
     */
    private static final String LOCATION_NW = "nw";
    private static final String LOCATION_NE = "ne";
    private static final String LOCATION_SW = "sw";
    private static final String LOCATION_SE = "se";

    /**
     * Text entries by key: 0 is the top ad link, 1 to 12 are the links of sponsor rows 1 to 12,
     * and 13 is the share text. Keys 0 to 13 are filled with empty strings up front, so reading
     * one before any edit gives an empty string rather than null.
     */
    @SuppressLint("UseSparseArrays")
    private HashMap<Integer, String> texts = new HashMap<Integer, String>() {
        {
            for (int i = 0; i < 14; i++) {
                put(i, "");
            }
        }
    };
    /**
     * Corner of watermark 1. initState sets it from the model, or to bottom right when the model
     * holds none, so it is not empty when the grids are painted.
     */
    private String watermarkLocation; //水印风格1
    /**
     * Corner of watermark 2, or an empty string while watermark 2 is off; the empty value matches
     * no corner code, so watermark 1 may take any corner then.
     */
    private String watermarkLocation2; //水印风格2
    /**
     * On or off state of each watermark, which the switch listener mirrors into the model's flags.
     * Watermark 2 is only switched on while watermark 1 is on, and switching 1 off clears 2.
     */
    private boolean watermarkEnabled = false;
    private boolean watermarkEnabled2 = false;
    private Context context;
    private LayoutInflater inflater;
    private LiveRoomModel model;
    /**
     * Image per slot, kept in the same list object the caller passed in, so initState's
     * replacements land in the caller's list as well. An empty string marks a slot with no image.
     */
    private ArrayList<String> imagePaths;
    /**
     * Number of sponsor rows, at least 1. It fixes the positions of the watermark and share rows,
     * and the add control raises it one at a time up to 12.
     */
    private int sponsorCount;

    /**
     * initState has to run here, before the first bind, because getItemCount and every bind read
     * sponsorCount, texts and the watermark fields that it fills.
     */
    public BrandImageAdapter(Context context, ArrayList<String> imagePaths, LiveRoomModel model) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.model = model;
        this.imagePaths = imagePaths;
        this.initState();//初始化取数据

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every row inflates the same layout; onBindViewHolder then shows or hides parts of it
        // according to the position.
        View itemView = inflater.inflate(R.layout.brand_image_list_item, parent, false);
        return new BrandImageAdapter.BrandImageViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        BrandImageViewHolder viewHolder = (BrandImageViewHolder) holder;
        // The text input is bound first and both inputs start hidden; the branches below show
        // shareInput again only on the share row.
        bindTextWatcher(viewHolder, position);

        // The share and watermark rows are tested first. Since sponsorCount is at least 1, they
        // sit at position 3 or later and 2 or later, so they never take positions 0 or 1. Each
        // branch points image1, and image2 on the watermark row, at a picker for the slot that row
        // displays.
        if (position == sponsorCount + 2) {//位置四    信息分享模块
            loadSlotImage(viewHolder, 3);
            viewHolder.contentLayout.setVisibility(View.VISIBLE);
            viewHolder.shareInput.setVisibility(View.VISIBLE);
            viewHolder.footerLayout.setVisibility(View.VISIBLE);
            //标题
            viewHolder.title1.setText("位置四        信息分享");
            viewHolder.title2.setText(context.getText(R.string.jpg_200_200));
            viewHolder.image1.setOnClickListener(new PickImageListener(3));
            //提交按钮
            viewHolder.submitButton.setOnClickListener(new SubmitListener());

        } else if (position == sponsorCount + 1) {//位置三最后一项     图片水印模块
            // The watermark row shows both switches and both corner grids; on this row image1
            // stands for slot 1 and image2 for slot 2.
            viewHolder.contentLayout.setVisibility(View.VISIBLE);
            viewHolder.gridWatermark1.setVisibility(View.VISIBLE);
            viewHolder.cardView.setVisibility(View.VISIBLE);
            viewHolder.gridWatermark2.setVisibility(View.VISIBLE);
            viewHolder.watermarkLayout1.setVisibility(View.VISIBLE);
            viewHolder.watermarkLayout2.setVisibility(View.VISIBLE);
            //隐藏
            viewHolder.footerLayout.setVisibility(View.GONE);
            viewHolder.shareInput.setVisibility(View.GONE);
            //标题
            viewHolder.title1.setText("位置三        图片水印");
            viewHolder.title2.setText(context.getText(R.string.jpg_400_400));
            //水印位置
            viewHolder.gridLayout1Text1.setOnClickListener(new WatermarkLocationListener(0, LOCATION_NW, viewHolder));
            viewHolder.gridLayout1Text2.setOnClickListener(new WatermarkLocationListener(0, LOCATION_NE, viewHolder));
            viewHolder.gridLayout1Text3.setOnClickListener(new WatermarkLocationListener(0, LOCATION_SW, viewHolder));
            viewHolder.gridLayout1Text4.setOnClickListener(new WatermarkLocationListener(0, LOCATION_SE, viewHolder));
            viewHolder.gridLayout2Text1.setOnClickListener(new WatermarkLocationListener(1, LOCATION_NW, viewHolder));
            viewHolder.gridLayout2Text2.setOnClickListener(new WatermarkLocationListener(1, LOCATION_NE, viewHolder));
            viewHolder.gridLayout2Text3.setOnClickListener(new WatermarkLocationListener(1, LOCATION_SW, viewHolder));
            viewHolder.gridLayout2Text4.setOnClickListener(new WatermarkLocationListener(1, LOCATION_SE, viewHolder));
            //选择图片按钮
            viewHolder.image1.setOnClickListener(new PickImageListener(1));
            viewHolder.image2.setOnClickListener(new PickImageListener(2));
            //水印开关
            viewHolder.watermarkLayout1.setOnClickListener(new WatermarkSwitchListener(viewHolder, 0));
            viewHolder.watermarkLayout2.setOnClickListener(new WatermarkSwitchListener(viewHolder, 1));
            //状态显示
            if (watermarkEnabled) {//水印1开启状态
                // The state is applied after the listeners are set because setOnClickListener
                // makes a view clickable. applyWatermark1 with false then makes the cells and
                // image1 unclickable again while watermark 1 is off.
                applyWatermark1(viewHolder, true);
                this.loadSlotImage(viewHolder, 1);
            } else {
                applyWatermark1(viewHolder, false);
                // With a watermark off, its image is cleared rather than loaded, even when
                // imagePaths still holds a path for that slot.
                viewHolder.image1.setImageDrawable(null);

            }
            if (watermarkEnabled2) {//水印2开启状态
                applyWatermark2(viewHolder, true);
                this.loadSlotImage(viewHolder, 2);
            } else {
                applyWatermark2(viewHolder, false);
                viewHolder.image2.setImageDrawable(null);
            }
        } else if (position == 1) {//位置二    合作单位品牌
            // Position 1 is the first sponsor row and shows slot 4. It also carries the add
            // control that appends further sponsor rows.
            loadSlotImage(viewHolder, 4);
            viewHolder.title3.setVisibility(View.VISIBLE);
            viewHolder.addLayout.setVisibility(View.VISIBLE);
            //标题
            viewHolder.title1.setText("位置二        合作单位品牌");
            viewHolder.title2.setText(context.getText(R.string.jpg_200_200_12));
            //添加
            viewHolder.addLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The cap keeps sponsor link keys in texts at 1 to 12, just below key 13,
                    // which holds the share text.
                    if (sponsorCount < 12) {
                        sponsorCount++;
                        // After the increment, the new sponsor row is inserted at the position the
                        // watermark row had, and the watermark row moves to the next position,
                        // which is rebound.
                        notifyItemInserted(sponsorCount);//通知item更新
                        notifyItemChanged(sponsorCount + 1);//通知下一个item更新
                        Toast.makeText(context, "目前有" + sponsorCount + "个品牌", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, "该栏目限" + sponsorCount + "个", Toast.LENGTH_SHORT).show();
                    }
                }
            });//选择产品图片按钮
            viewHolder.image1.setOnClickListener(new PickImageListener(4));

        } else if (position == 0) {//位置一    相册顶部广告
            // Slot 0 holds the top ad image; its link is text key 0, which bindTextWatcher binds
            // to this row's description input.
            loadSlotImage(viewHolder, 0);
            //显示顶部文字
            viewHolder.topText.setVisibility(View.VISIBLE);
            //标题
            viewHolder.title3.setVisibility(View.VISIBLE);
            viewHolder.title1.setText("位置一        相册顶部广告图");
            viewHolder.title2.setText(context.getText(R.string.jpg_750_400));
            //选择图片按钮
            viewHolder.image1.setOnClickListener(new PickImageListener(0));

        } else {//其余    合作单位品牌

            // Sponsor rows after the first use slot position + 3, the same offset as row 1 to slot
            // 4, so position 2 shows slot 5 and position 5 shows slot 8. These rows hide the
            // titles and every watermark and share part, leaving the image and the link field.
            int slot = position + 3;
            loadSlotImage(viewHolder, slot);
            viewHolder.title3.setVisibility(View.VISIBLE);
            //隐藏标题
            viewHolder.title1.setVisibility(View.GONE);
            viewHolder.title2.setVisibility(View.GONE);
            //隐藏多项Content
            viewHolder.contentLayout.setVisibility(View.GONE);
            viewHolder.shareInput.setVisibility(View.GONE);
            viewHolder.footerLayout.setVisibility(View.GONE);
            viewHolder.gridWatermark1.setVisibility(View.GONE);
            viewHolder.cardView.setVisibility(View.GONE);
            viewHolder.gridWatermark2.setVisibility(View.GONE);
            viewHolder.watermarkLayout1.setVisibility(View.GONE);
            viewHolder.watermarkLayout2.setVisibility(View.GONE);
            //选择产品图片按钮
            viewHolder.image1.setOnClickListener(new PickImageListener(slot));
        }
    }

    @Override
    public int getItemCount() {
        // One row each for the top ad, the watermark and the share parts, plus one row per
        // sponsor.
        return 3 + sponsorCount;
    }

    /**
     * Starts the system image picker with the slot number as request code, so the result delivered
     * to BrandImageActivity carries the slot the picked image is meant for.
     */
    private class PickImageListener implements View.OnClickListener {
        private int requestCode;

        PickImageListener(int requestCode) {
            this.requestCode = requestCode;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            // The cast needs the adapter's context to be a BrandImageActivity, because the
            // picker's result is delivered to that activity.
            ActivityCompat.startActivityForResult(((BrandImageActivity) context), intent, requestCode, null);
        }
    }

    /**
     * Switches watermark 1 (mode 0) or watermark 2 (mode 1) on or off, keeping the adapter fields,
     * the model flags and the row's views in step.
     */
    private class WatermarkSwitchListener implements View.OnClickListener {
        private int mode;
        private BrandImageViewHolder holder;

        WatermarkSwitchListener(BrandImageViewHolder holder, int mode) {
            this.holder = holder;
            this.mode = mode;
        }

        @Override
        public void onClick(View v) {

            switch (mode) {
                //切换水印1
                case 0:

                    if (!watermarkEnabled) {//如果没开启
                        watermarkEnabled = true;
                        model.isNeedWatermark = 1;//水印1开启
                        applyWatermark1(holder, true);
                        loadSlotImage(holder, 1);
                    } else {//如果已经开启
                        // Turning watermark 1 off also turns watermark 2 off, clears its corner
                        // and its model flag, and blanks its image, since watermark 2 may only be
                        // on while watermark 1 is on.
                        watermarkEnabled = false;
                        model.isNeedWatermark = 0;
                        applyWatermark1(holder, false);
                        holder.image1.setImageDrawable(null);

                        watermarkEnabled2 = false;
                        watermarkLocation2 = "";
                        model.setIsNeedWatermark2(0);
                        applyWatermark2(holder, false);
                        holder.image2.setImageDrawable(null);
                    }
                    break;
                //切换水印2
                case 1:
                    //已开启水印1
                    if (watermarkEnabled) {
                        //未开启水印2
                        if (!watermarkEnabled2) {
                            //1和2不能同时是同一位置
                            String location2 = model.getWatermarkStyleLocation2().equals("") ? LOCATION_NW : model.getWatermarkStyleLocation2();
                            // The model's corner is read because watermarkLocation2 is empty while
                            // watermark 2 is off. Example: with watermark 1 at top right and no
                            // corner stored for watermark 2, location2 becomes top left, the two
                            // differ and watermark 2 turns on there.
                            if (!watermarkLocation.equals(location2)) {
                                // Watermark 2 only turns on while watermark 1 is on, and it takes
                                // its location from the model, top left when none is stored. It is
                                // refused when that location equals watermark 1's current one.
                                watermarkEnabled2 = true;
                                watermarkLocation2 = location2;
                                model.setIsNeedWatermark2(1);
                                applyWatermark2(holder, true);
                                loadSlotImage(holder, 2);
                            } else {//不开启水印2
                                Toast.makeText(context, "水印-1的位置与关闭的水印-2的位置相同\n无法开启水印-2", Toast.LENGTH_SHORT).show();
                            }
                            //已开启水印2
                        } else {
                            // Turning watermark 2 off leaves watermark 1 and its corner as they
                            // are.
                            watermarkEnabled2 = false;
                            watermarkLocation2 = "";
                            model.setIsNeedWatermark2(0);
                            applyWatermark2(holder, false);
                            holder.image2.setImageDrawable(null);
                        }

                    } else {//必须先开启水印1
                        Toast.makeText(context, "必须先开启水印-1", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    }

    /**
     * Moves watermark 1 or 2 to the clicked corner by repainting that watermark's grid: all four
     * cells get the plain background and gray text, then the chosen cell is highlighted. Only the
     * adapter field changes here; the model receives the corner when submit runs.
     */
    private class WatermarkLocationListener implements View.OnClickListener {
        private int watermarkIndex;
        private String location;
        private BrandImageViewHolder holder;

        WatermarkLocationListener(int watermarkIndex, String location, BrandImageViewHolder holder) {
            this.watermarkIndex = watermarkIndex;
            this.location = location;
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            switch (watermarkIndex) {
                case 0:
                    // Refused when watermark 2 holds this corner. While watermark 2 is off its
                    // corner is an empty string, so watermark 1 may take any corner.
                    if (!location.equals(watermarkLocation2)) {//同时开启时，两个位置不能相同
                        watermarkLocation = location;
                        holder.gridLayout1Text1.setBackground(context.getResources().getDrawable(R.drawable.brand_image_griditem_bg_top_left));
                        holder.gridLayout1Text2.setBackground(context.getResources().getDrawable(R.drawable.brand_image_griditem_bg_top_right));
                        holder.gridLayout1Text3.setBackground(context.getResources().getDrawable(R.drawable.brand_image_griditem_bg_bottom_left));
                        holder.gridLayout1Text4.setBackground(context.getResources().getDrawable(R.drawable.brand_image_griditem_bg_bottom_right));
                        holder.gridLayout1Text1.setTextColor(context.getResources().getColor(R.color.grayText_a));
                        holder.gridLayout1Text2.setTextColor(context.getResources().getColor(R.color.grayText_a));
                        holder.gridLayout1Text3.setTextColor(context.getResources().getColor(R.color.grayText_a));
                        holder.gridLayout1Text4.setTextColor(context.getResources().getColor(R.color.grayText_a));
                        switch (location) {
                            case LOCATION_NW:
                                holder.gridLayout1Text1.setBackground(context.getResources().getDrawable(R.drawable.brand_image_griditem_bg_top_left_pressed));
                                holder.gridLayout1Text1.setTextColor(context.getResources().getColor(R.color.white));
                                break;
                            case LOCATION_NE:
                                holder.gridLayout1Text2.setBackground(context.getResources().getDrawable(R.drawable.brand_image_griditem_bg_top_right_pressed));
                                holder.gridLayout1Text2.setTextColor(context.getResources().getColor(R.color.white));
                                break;
                            case LOCATION_SW:
                                holder.gridLayout1Text3.setBackground(context.getResources().getDrawable(R.drawable.brand_image_griditem_bg_bottom_left_pressed));
                                holder.gridLayout1Text3.setTextColor(context.getResources().getColor(R.color.white));
                                break;
                            case LOCATION_SE:
                                holder.gridLayout1Text4.setBackground(context.getResources().getDrawable(R.drawable.brand_image_griditem_bg_bottom_right_pressed));
                                holder.gridLayout1Text4.setTextColor(context.getResources().getColor(R.color.white));
                                break;
                        }
                    } else {
                        Toast.makeText(context, "水印-1和水印-2同时开启时\n位置不能相同", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 1:
                    // watermarkLocation is not empty after initState, so watermark 2 is refused
                    // exactly the corner that watermark 1 currently holds.
                    if (!location.equals(watermarkLocation)) {//同时开启时，两个位置不能相同
                        watermarkLocation2 = location;
                        holder.gridLayout2Text1.setBackground(context.getResources().getDrawable(R.drawable.brand_image_griditem_bg_top_left));
                        holder.gridLayout2Text2.setBackground(context.getResources().getDrawable(R.drawable.brand_image_griditem_bg_top_right));
                        holder.gridLayout2Text3.setBackground(context.getResources().getDrawable(R.drawable.brand_image_griditem_bg_bottom_left));
                        holder.gridLayout2Text4.setBackground(context.getResources().getDrawable(R.drawable.brand_image_griditem_bg_bottom_right));
                        holder.gridLayout2Text1.setTextColor(context.getResources().getColor(R.color.grayText_a));
                        holder.gridLayout2Text2.setTextColor(context.getResources().getColor(R.color.grayText_a));
                        holder.gridLayout2Text3.setTextColor(context.getResources().getColor(R.color.grayText_a));
                        holder.gridLayout2Text4.setTextColor(context.getResources().getColor(R.color.grayText_a));
                        switch (location) {
                            case LOCATION_NW:
                                holder.gridLayout2Text1.setBackground(context.getResources().getDrawable(R.drawable.brand_image_griditem_bg_top_left_pressed));
                                holder.gridLayout2Text1.setTextColor(context.getResources().getColor(R.color.white));
                                break;
                            case LOCATION_NE:
                                holder.gridLayout2Text2.setBackground(context.getResources().getDrawable(R.drawable.brand_image_griditem_bg_top_right_pressed));
                                holder.gridLayout2Text2.setTextColor(context.getResources().getColor(R.color.white));
                                break;
                            case LOCATION_SW:
                                holder.gridLayout2Text3.setBackground(context.getResources().getDrawable(R.drawable.brand_image_griditem_bg_bottom_left_pressed));
                                holder.gridLayout2Text3.setTextColor(context.getResources().getColor(R.color.white));
                                break;
                            case LOCATION_SE:
                                holder.gridLayout2Text4.setBackground(context.getResources().getDrawable(R.drawable.brand_image_griditem_bg_bottom_right_pressed));
                                holder.gridLayout2Text4.setTextColor(context.getResources().getColor(R.color.white));
                                break;
                        }
                    } else {
                        Toast.makeText(context, "水印-1和水印-2同时开启时\n位置不能相同", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    }

    /**
     * Copies the model into imagePaths, texts, sponsorCount and the watermark fields. imagePaths
     * must already hold an entry at slots 0 to 3 and at 4 plus each sponsor index, because entries
     * are replaced in place. A model value that is an empty string leaves its slot or text
     * unchanged.
     */
    private void initState() {
        //初始化变量
        //sponsor栏目
        //品牌信息
        //无则展示一个图片框
        if (model.Sponsors.size() > 1) {
            // Zero sponsors and one sponsor both give a single sponsor row, so position 1 with its
            // add control is always present.
            sponsorCount = model.Sponsors.size();
        } else {
            sponsorCount = 1;
        }
        //品牌图片和链接
        for (LiveAppSponsor sponsor : this.model.Sponsors) {
            // Sponsor i goes to slot 4 + i and text key 1 + i, matching row 1 + i; the second
            // sponsor lands in slot 5 with its link at key 2.
            int i = this.model.Sponsors.indexOf(sponsor);
            imagePaths.remove(4 + i);
            imagePaths.add(4 + i, sponsor.getImg());
            texts.put(1 + i, sponsor.getUrl());
        }
        //位置
        if (!this.model.getWatermarkStyleLocation().equals("")) {
            this.watermarkLocation = this.model.getWatermarkStyleLocation();
        } else {
            this.watermarkLocation = LOCATION_SW;
        }
        //水印
        if (!this.model.getWatermarkImagePath().equals("")) {
            // Replacing by remove and then add at the same index keeps the list length and the
            // slot numbers of all later entries unchanged.
            this.imagePaths.remove(1);
            this.imagePaths.add(1, this.model.getWatermarkImagePath());
        }
        if (!this.model.getWatermarkImagePath2().equals("")) {
            this.imagePaths.remove(2);
            this.imagePaths.add(2, this.model.getWatermarkImagePath2());
        }
        //分享图
        if (!this.model.getShareImage().equals("")) {
            this.imagePaths.remove(3);
            this.imagePaths.add(3, this.model.getShareImage());
        }
        //广告图链接
        if (!this.model.getMinImgRedirectUrl().equals("")) {
            this.texts.put(0, this.model.getMinImgRedirectUrl());
        }
        //顶部广告
        if (!this.model.getMinImg().equals("")) {
            this.imagePaths.remove(0);
            this.imagePaths.add(0, this.model.getMinImg());
        }
        //分享文案
        if (!this.model.getShareText().equals("")) {
            this.texts.put(13, this.model.getShareText());
        }

        // Watermark 2 is settled before watermark 1 so that watermark 1's off branch below can
        // override it, switching watermark 2 off and clearing the model's second flag.
        if (this.model.getIsNeedWatermark2() == 1) {
            this.watermarkEnabled2 = true;
            if (!this.model.getWatermarkStyleLocation2().equals("")) {
                this.watermarkLocation2 = this.model.getWatermarkStyleLocation2();
            } else {
                //默认左上
                this.watermarkLocation2 = LOCATION_NW;
            }
        } else {
            this.watermarkEnabled2 = false;
            this.watermarkLocation2 = "";
        }

        // watermarkLocation is set again here, so its final value is the model's corner when
        // watermark 1 is on and one is stored, and bottom right otherwise.
        if (this.model.isNeedWatermark == 1) {
            this.watermarkEnabled = true;
            if (!this.model.getWatermarkStyleLocation().equals("")) {
                this.watermarkLocation = this.model.getWatermarkStyleLocation();
            } else {
                //默认右下
                this.watermarkLocation = LOCATION_SE;
            }
        } else {
            this.watermarkEnabled = false;
            this.watermarkLocation = LOCATION_SE;

            this.watermarkEnabled2 = false;
            this.watermarkLocation2 = "";
            //同时关闭水印2
            this.model.setIsNeedWatermark2(0);
        }
    }

    /**
     * Paints watermark 1's switch label, icon and corner grid. On: labels the four cells, makes
     * them and image1 clickable, and highlights the cell for watermarkLocation, where a value
     * other than the four codes highlights none. Off: blanks and disables the cells and image1 but
     * leaves watermarkLocation unchanged.
     */
    private void applyWatermark1(BrandImageViewHolder holder, boolean isWatermark) {

        if (isWatermark) {
            holder.watermarkText1.setText(R.string.watermark_1_open);
            holder.watermarkText1.setTextColor(context.getResources().getColor(R.color.bluetext));
            holder.watermarkIcon1.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_selected));
            holder.gridLayout1Text1.setBackground(context.getResources().getDrawable(R.drawable.brand_image_griditem_bg_top_left));
            holder.gridLayout1Text2.setBackground(context.getResources().getDrawable(R.drawable.brand_image_griditem_bg_top_right));
            holder.gridLayout1Text3.setBackground(context.getResources().getDrawable(R.drawable.brand_image_griditem_bg_bottom_left));
            holder.gridLayout1Text4.setBackground(context.getResources().getDrawable(R.drawable.brand_image_griditem_bg_bottom_right));

            holder.gridLayout1Text1.setTextColor(context.getResources().getColor(R.color.grayText_a));
            holder.gridLayout1Text2.setTextColor(context.getResources().getColor(R.color.grayText_a));
            holder.gridLayout1Text3.setTextColor(context.getResources().getColor(R.color.grayText_a));
            holder.gridLayout1Text4.setTextColor(context.getResources().getColor(R.color.grayText_a));
            holder.gridLayout1Text1.setText("左上");
            holder.gridLayout1Text2.setText("右上");
            holder.gridLayout1Text3.setText("左下");
            holder.gridLayout1Text4.setText("右下");
            holder.gridLayout1Text1.setClickable(true);
            holder.gridLayout1Text2.setClickable(true);
            holder.gridLayout1Text3.setClickable(true);
            holder.gridLayout1Text4.setClickable(true);
            holder.image1.setClickable(true);
            switch (watermarkLocation) {
                case LOCATION_NW:
                    holder.gridLayout1Text1.setBackground(context.getResources().getDrawable(R.drawable.brand_image_griditem_bg_top_left_pressed));
                    holder.gridLayout1Text1.setTextColor(context.getResources().getColor(R.color.white));
                    break;
                case LOCATION_NE:
                    holder.gridLayout1Text2.setBackground(context.getResources().getDrawable(R.drawable.brand_image_griditem_bg_top_right_pressed));
                    holder.gridLayout1Text2.setTextColor(context.getResources().getColor(R.color.white));
                    break;
                case LOCATION_SW:
                    holder.gridLayout1Text3.setBackground(context.getResources().getDrawable(R.drawable.brand_image_griditem_bg_bottom_left_pressed));
                    holder.gridLayout1Text3.setTextColor(context.getResources().getColor(R.color.white));
                    break;
                case LOCATION_SE:
                    holder.gridLayout1Text4.setBackground(context.getResources().getDrawable(R.drawable.brand_image_griditem_bg_bottom_right_pressed));
                    holder.gridLayout1Text4.setTextColor(context.getResources().getColor(R.color.white));
                    break;
            }
        } else {
            holder.watermarkText1.setText(R.string.watermark_1_close);
            holder.watermarkText1.setTextColor(context.getResources().getColor(R.color.grayText_a));
            holder.watermarkIcon1.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_select));
            holder.gridLayout1Text1.setBackground(context.getResources().getDrawable(R.drawable.brand_image_griditem_bg_top_left));
            holder.gridLayout1Text2.setBackground(context.getResources().getDrawable(R.drawable.brand_image_griditem_bg_top_right));
            holder.gridLayout1Text3.setBackground(context.getResources().getDrawable(R.drawable.brand_image_griditem_bg_bottom_left));
            holder.gridLayout1Text4.setBackground(context.getResources().getDrawable(R.drawable.brand_image_griditem_bg_bottom_right));
            holder.gridLayout1Text1.setText("");
            holder.gridLayout1Text2.setText("");
            holder.gridLayout1Text3.setText("");
            holder.gridLayout1Text4.setText("");
            holder.gridLayout1Text1.setClickable(false);
            holder.gridLayout1Text2.setClickable(false);
            holder.gridLayout1Text3.setClickable(false);
            holder.gridLayout1Text4.setClickable(false);
            holder.image1.setClickable(false);
        }
    }

    /**
     * Works like applyWatermark1 for watermark 2, using watermarkLocation2, image2 and the second
     * grid.
     */
    private void applyWatermark2(BrandImageViewHolder holder, boolean isWatermark) {
        if (isWatermark) {

            holder.watermarkText2.setText(R.string.watermark_2_open);
            holder.watermarkText2.setTextColor(context.getResources().getColor(R.color.bluetext));
            holder.watermarkIcon2.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_selected));
            holder.gridLayout2Text1.setBackground(context.getResources().getDrawable(R.drawable.brand_image_griditem_bg_top_left));
            holder.gridLayout2Text2.setBackground(context.getResources().getDrawable(R.drawable.brand_image_griditem_bg_top_right));
            holder.gridLayout2Text3.setBackground(context.getResources().getDrawable(R.drawable.brand_image_griditem_bg_bottom_left));
            holder.gridLayout2Text4.setBackground(context.getResources().getDrawable(R.drawable.brand_image_griditem_bg_bottom_right));

            holder.gridLayout2Text1.setTextColor(context.getResources().getColor(R.color.grayText_a));
            holder.gridLayout2Text2.setTextColor(context.getResources().getColor(R.color.grayText_a));
            holder.gridLayout2Text3.setTextColor(context.getResources().getColor(R.color.grayText_a));
            holder.gridLayout2Text4.setTextColor(context.getResources().getColor(R.color.grayText_a));
            holder.gridLayout2Text1.setText("左上");
            holder.gridLayout2Text2.setText("右上");
            holder.gridLayout2Text3.setText("左下");
            holder.gridLayout2Text4.setText("右下");
            holder.gridLayout2Text1.setClickable(true);
            holder.gridLayout2Text2.setClickable(true);
            holder.gridLayout2Text3.setClickable(true);
            holder.gridLayout2Text4.setClickable(true);
            holder.image2.setClickable(true);
            switch (watermarkLocation2) {
                case LOCATION_NW:
                    holder.gridLayout2Text1.setBackground(context.getResources().getDrawable(R.drawable.brand_image_griditem_bg_top_left_pressed));
                    holder.gridLayout2Text1.setTextColor(context.getResources().getColor(R.color.white));
                    break;
                case LOCATION_NE:
                    holder.gridLayout2Text2.setBackground(context.getResources().getDrawable(R.drawable.brand_image_griditem_bg_top_right_pressed));
                    holder.gridLayout2Text2.setTextColor(context.getResources().getColor(R.color.white));
                    break;
                case LOCATION_SW:
                    holder.gridLayout2Text3.setBackground(context.getResources().getDrawable(R.drawable.brand_image_griditem_bg_bottom_left_pressed));
                    holder.gridLayout2Text3.setTextColor(context.getResources().getColor(R.color.white));
                    break;
                case LOCATION_SE:
                    holder.gridLayout2Text4.setBackground(context.getResources().getDrawable(R.drawable.brand_image_griditem_bg_bottom_right_pressed));
                    holder.gridLayout2Text4.setTextColor(context.getResources().getColor(R.color.white));
                    break;
            }
        } else {
            holder.watermarkText2.setText(R.string.watarmark_2_close);
            holder.watermarkText2.setTextColor(context.getResources().getColor(R.color.grayText_a));
            holder.watermarkIcon2.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_select));
            holder.gridLayout2Text1.setBackground(context.getResources().getDrawable(R.drawable.brand_image_griditem_bg_top_left));
            holder.gridLayout2Text2.setBackground(context.getResources().getDrawable(R.drawable.brand_image_griditem_bg_top_right));
            holder.gridLayout2Text3.setBackground(context.getResources().getDrawable(R.drawable.brand_image_griditem_bg_bottom_left));
            holder.gridLayout2Text4.setBackground(context.getResources().getDrawable(R.drawable.brand_image_griditem_bg_bottom_right));
            holder.gridLayout2Text1.setText("");
            holder.gridLayout2Text2.setText("");
            holder.gridLayout2Text3.setText("");
            holder.gridLayout2Text4.setText("");
            holder.gridLayout2Text1.setClickable(false);
            holder.gridLayout2Text2.setClickable(false);
            holder.gridLayout2Text3.setClickable(false);
            holder.gridLayout2Text4.setClickable(false);
            holder.image2.setClickable(false);
        }
    }

    /**
     * index is the adapter position. Rows below getItemCount() - 2, that is 0 to sponsorCount, get
     * descriptionInput bound to texts under their own position: row 0 edits the ad link and the
     * sponsor rows edit their links. The last row gets shareInput bound to key 13, and the
     * watermark row gets no input.
     */
    private void bindTextWatcher(BrandImageViewHolder holder, final int index) {
        holder.descriptionInput.setVisibility(View.GONE);
        holder.shareInput.setVisibility(View.GONE);
        //加载品牌广告标题
        if (index < this.getItemCount() - 2) {
            holder.descriptionInput.setVisibility(View.VISIBLE);
            holder.descriptionInput.setText(texts.get(index));
            // Every edit is written back at once, so texts holds the current values when submit
            // runs; index is final because the anonymous watcher captures it.
            holder.descriptionInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    texts.put(index, s.toString());
                }
            });
        } else if (index == this.getItemCount() - 1) {
            holder.shareInput.setVisibility(View.VISIBLE);
            holder.shareInput.setText(texts.get(13));
            holder.shareInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    texts.put(13, s.toString());
                }
            });
        }
    }

    /**
     * Shows the image of an imagePaths slot. Slot 2 draws into image2 and every other slot into
     * image1. An empty path shows the add icon instead.
     */
    private void loadSlotImage(BrandImageViewHolder viewHolder, int slot) {
        if (!imagePaths.get(slot).equals("")) {
            String img = imagePaths.get(slot);
            // A path that begins with the watermark folder prefix is a server key: the first split
            // part is then empty and the bucket URL is put in front. For
            // imgs/live/watermark/17_3.jpg the load address is imageBucketUrl followed by
            // imgs/live/watermark/17_3.jpg. A local path such as /storage/a.jpg has no such prefix
            // and is loaded as given.
            String[] pathLevels = img.split("imgs/live/watermark/");
            if (pathLevels[0].equals("")) {
                img = ApiUrls.imageBucketUrl + "imgs/live/watermark/" + new File(img).getName();
            }

            if (slot != 2) {
                Glide.with(context)
                        .load(img)
                        .into(viewHolder.image1);
            } else {
                Glide.with(context)
                        .load(img)
                        .into(viewHolder.image2);
            }
        } else {
            if (slot != 2) {
                viewHolder.image1.setImageDrawable(context.getResources().getDrawable(R.drawable.brand_image_item_add_icon));
            } else {
                viewHolder.image2.setImageDrawable(context.getResources().getDrawable(R.drawable.brand_image_item_add_icon));
            }

        }
    }

    /**
     * Each position is its own view type, so RecyclerView only hands a recycled holder to a row
     * with the same position number.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }


    /**
     * Holds the views of one brand_image_list_item row. The constructor looks them all up once,
     * and the row's position decides which of them appear.
     */
    public static class BrandImageViewHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        EditText descriptionInput;
        EditText shareInput;
        GridLayout gridWatermark1;
        GridLayout gridWatermark2;

        ImageView image1;
        ImageView image2;
        ImageView watermarkIcon1;
        ImageView watermarkIcon2;

        LinearLayout addLayout;
        LinearLayout watermarkLayout1;
        LinearLayout watermarkLayout2;
        LinearLayout footerLayout;

        RelativeLayout contentLayout;

        TextView topText;
        TextView title1;
        TextView title2;
        TextView title3;

        TextView gridLayout1Text1;
        TextView gridLayout1Text2;
        TextView gridLayout1Text3;
        TextView gridLayout1Text4;
        TextView gridLayout2Text1;
        TextView gridLayout2Text2;
        TextView gridLayout2Text3;
        TextView gridLayout2Text4;

        TextView watermarkText1;
        TextView watermarkText2;

        TextView submitButton;

        View rootView;

        BrandImageViewHolder(View view) {
            super(view);
            rootView = view;
            cardView = view.findViewById(R.id.image_cardview2);
            descriptionInput = view.findViewById(R.id.editText);
            shareInput = view.findViewById(R.id.editText_share);
            gridWatermark1 = view.findViewById(R.id.gridlayout);
            gridWatermark2 = view.findViewById(R.id.gridlayout2);
            image1 = view.findViewById(R.id.imageV);
            image2 = view.findViewById(R.id.imageV2);
            watermarkIcon1 = view.findViewById(R.id.watermark_image);
            watermarkIcon2 = view.findViewById(R.id.watermark_image2);
            addLayout = view.findViewById(R.id.add_layout);
            watermarkLayout1 = view.findViewById(R.id.watermark_layout);
            watermarkLayout2 = view.findViewById(R.id.watermark_layout2);
            footerLayout = view.findViewById(R.id.footer_layout);
            contentLayout = view.findViewById(R.id.contentlayout);
            topText = view.findViewById(R.id.toptext);
            title1 = view.findViewById(R.id.text_title);
            title2 = view.findViewById(R.id.text_title2);
            title3 = view.findViewById(R.id.text_title3);
            gridLayout1Text1 = view.findViewById(R.id.gridlayout1_text1);
            gridLayout1Text2 = view.findViewById(R.id.gridlayout1_text2);
            gridLayout1Text3 = view.findViewById(R.id.gridlayout1_text3);
            gridLayout1Text4 = view.findViewById(R.id.gridlayout1_text4);
            gridLayout2Text1 = view.findViewById(R.id.gridlayout2_text1);
            gridLayout2Text2 = view.findViewById(R.id.gridlayout2_text2);
            gridLayout2Text3 = view.findViewById(R.id.gridlayout2_text3);
            gridLayout2Text4 = view.findViewById(R.id.gridlayout2_text4);
            watermarkText1 = view.findViewById(R.id.watermark_text);
            watermarkText2 = view.findViewById(R.id.watermark_text2);
            submitButton = view.findViewById(R.id.submit);
        }
    }

    /**
     * Writes every non-empty imagePaths slot back into the model, starts uploads for local images,
     * and returns the model to the activity with result code 1, at once or when every upload has
     * succeeded. A failed upload leaves the screen open. Empty slots are skipped, so their
     * model fields keep earlier values. The top ad link, the share text and the watermark
     * locations are saved only when their image slot is non-empty.
     */
    private class SubmitListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            //遍历     逻辑结构，如果是本地地址则自动上传，返回地址
            ArrayList<LiveAppSponsor> sponsors = new ArrayList<>();
            // The last upload to succeed hands the model back through the activity's listener; a
            // failed one never counts down, so the screen stays open.
            final int[] pending = {0};
            // One uploader serves every upload thread. Its listener counts finished uploads down
            // through pending, a one-element array so the anonymous listener can change it.
            final OssUploader uploader = new OssUploader();
            uploader.resultListener = new OssUploader.ResultListener() {
                @Override
                public void onSuccess(String servicePath) {
                    // The servicePath passed on is that of whichever upload finished last.
                    if (--pending[0] == 0) ((BrandImageActivity) context).imagePicker.resultListener.onSuccess(servicePath);
                }
            };
            // The progress dialog goes up before the loop; on the path with no uploads it is
            // dismissed below, just before the activity finishes.
            DialogUtil.showProgressDialog(context,
                    "",
                    "正在上传中...");

            // The loop covers the whole list, not just sponsorCount rows, so every non-empty slot
            // from 4 to the end of the list becomes a sponsor.
            for (int i = 0; i < imagePaths.size(); i++) {
                final String path = imagePaths.get(i);
                //本地图片生成上传路径
                if (!path.equals("")) {
                    final String uploadKey;
                    // An absolute path is a local file and gets a new server key built from
                    // the current time and the slot. At 1500000000000 ms slot 3 gets
                    // "imgs/live/watermark/1500000000000_3." followed by the file's extension. Any
                    // other path is kept unchanged as the key.
                    String[] pathLevels = path.split("/");
                    if (pathLevels[0].equals("")) {
                        uploadKey = "imgs/live/watermark/" + System.currentTimeMillis() + "_" + i + "." + cn.finalteam.toolsfinal.io.FilenameUtils.getExtension(path);
                    } else {
                        uploadKey = path;
                    }

                    // The slot number decides which model field receives the key, and the text
                    // belonging to that slot is saved along with it.
                    switch (i) {
                        case 0:
                            model.setMinImgRedirectUrl(texts.get(0));
                            model.minImg = uploadKey;
                            break;
                        case 1:
                            model.watermarkImagePath = uploadKey;
                            // The corner is written even when watermark 1 is off; the switch
                            // listener has already set the model's on or off flag.
                            model.setWatermarkStyleLocation(watermarkLocation);

                            break;
                        case 2:
                            model.setWatermarkImagePath2(uploadKey);
                            model.setWatermarkStyleLocation2(watermarkLocation2);
                            break;
                        case 3:

                            model.setShareText(texts.get(13));
                            model.setShareImage(uploadKey);
                            break;
                        default:
                            //从第五项开始，都是品牌栏
                            String brandHref = texts.get(i - 3);
                            sponsors.add(new LiveAppSponsor(model.id, uploadKey, brandHref));
                            // Sponsors is replaced by the rebuilt list, so sponsors whose slot is
                            // empty drop out; when every sponsor slot is empty this line never
                            // runs and the old list stays.
                            model.Sponsors = sponsors;
                            break;
                    }
                    //本地路径需要上传
                    if (!uploadKey.equals(path)) {
                        pending[0]++;
                        // uploadImage runs off the main thread. pending is raised before the
                        // thread starts, so the count already includes this upload when it
                        // reports.
                        new Thread(new Runnable() {//一个临时线程
                            @Override
                            public void run() {
                                uploader.uploadImage(context, new File(path), uploadKey);

                            }
                        }).start();
                    }
                }

            }

            // With uploads running, the last one's success returns the model instead.
            if (pending[0] > 0) return;
            Toast.makeText(context, "已保存", Toast.LENGTH_SHORT).show();
            Intent data = new Intent();
            //把返回数据存入Intent
            data.putExtra("model", model);
            //设置返回数据
            ((BrandImageActivity) context).setResult(1, data);
            DialogUtil.dismissAllDialogs();
            ((BrandImageActivity) context).finish();
        }
    }
}
