/*
 * Builds the settings list of the live-room setup screen as a fixed list of fifteen rows, where
 * each position is its own view type. onCreateViewHolder picks a layout and holder for each row
 * and hides some rows by giving them zero-size layout params: row 4 every time, row 1 while the
 * model id is 0, and row 12 at bind time while isBrandImage is 0. onBindViewHolder fills each row
 * from one shared LiveRoomModel and wires its clicks. Most rows start an editor activity through
 * the host activity's startActivityForResult, using a request code per row. The date row and the
 * guest toggle write straight into the model.
 */
package obroto.com.picmephotolivetest.adapter;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import cn.qqtheme.framework.picker.DatePicker;
import cn.qqtheme.framework.picker.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Date;

import obroto.com.picmephotolivetest.Activity.NewLiveroom.AddressEditActivity;
import obroto.com.picmephotolivetest.Activity.NewLiveroom.BrandImageActivity;
import obroto.com.picmephotolivetest.Activity.NewLiveroom.ChooseActivityTypeActivity;
import obroto.com.picmephotolivetest.Activity.NewLiveroom.DividedDateProgrammeActivity;
import obroto.com.picmephotolivetest.Activity.NewLiveroom.DividedFlowActivity;
import obroto.com.picmephotolivetest.Activity.NewLiveroom.LiveDescribActivity;
import obroto.com.picmephotolivetest.Activity.NewLiveroom.ReserveInformationListActivity;
import obroto.com.picmephotolivetest.Activity.NewLiveroom.SetupLiveRoomFlowFirstActivity;
import obroto.com.picmephotolivetest.Activity.NewLiveroom.UploadSingleImageActivity;
import obroto.com.picmephotolivetest.Model.LiveRoomModel;
import obroto.com.picmephotolivetest.R;
import obroto.com.picmephotolivetest.Util.DateUtil;

/**
 * Extends the raw RecyclerView.Adapter, so every holder arrives untyped. onBindViewHolder casts it
 * by position, which only works because the holder class chosen for each position in
 * onCreateViewHolder matches the cast used for it in onBindViewHolder.
 */
public class SetupLiveRoomAdapter extends RecyclerView.Adapter{
    /**
     * Must be a SetupLiveRoomFlowFirstActivity. The constructor and the click handlers cast it to
     * that class, and a ClassCastException follows if it is anything else.
     */
    Context context;
    LayoutInflater inflater;
    /**
     * One model is shared by all rows. The date picker and the guest toggle change its fields in
     * place, and each editor row puts it into its intent as an extra.
     */
    LiveRoomModel roomModel;

    /**
     * The cast to SetupLiveRoomFlowFirstActivity runs here, so passing any other Context fails at
     * construction and not on the first click.
     */
    public SetupLiveRoomAdapter(Context context,LiveRoomModel liveRoomModel){
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.activity = (SetupLiveRoomFlowFirstActivity)this.context;
        this.roomModel = liveRoomModel;
    }


    /**
     * Holds the mark, title, arrow and divider views of a plain row layout. All lookups run once,
     * so binding only sets content.
     */
    public  static  class SimpleItemViewHolder extends  RecyclerView.ViewHolder{

        public TextView markText,titleText;
        public View root;
        public ImageView divider,arrowIcon;
        public SimpleItemViewHolder(View view) {
            super(view);
            root = view;
            markText = view.findViewById(R.id.necessaryMark);
            titleText = view.findViewById(R.id.title);
            arrowIcon = view.findViewById(R.id.arrow);
            divider = view.findViewById(R.id.marginLine);

        }
    }

    /**
     * Holder for the single-line text input row. Row 2 uses it for the live-room name.
     */
    public  static  class EditTextViewHolder extends  RecyclerView.ViewHolder{
        public TextView markText,titleText;
        public View root;

        public EditText editText;
        public ImageView divider,deleteIcon;
        public EditTextViewHolder(View view) {
            super(view);
            root = view;
            markText = view.findViewById(R.id.necessaryMark);
            titleText = view.findViewById(R.id.title);
            editText = view.findViewById(R.id.editText);
            divider = view.findViewById(R.id.marginLine);
            deleteIcon = view.findViewById(R.id.delete_imageV);

        }
    }

    /**
     * Holder for the rows that open another screen. toggle and arrowIcon are private, but the
     * enclosing adapter can still read them because Java lets an outer class reach the private
     * members of its nested classes. Row 14 relies on this to swap the arrow for the switch.
     */
    public  static  class JumpItemViewHolder extends  RecyclerView.ViewHolder{

        public TextView markText,titleText,contentText,statusText;
        public View root;
        public ImageView divider;
        private ImageView arrowIcon;
        private Switch toggle;
        public JumpItemViewHolder(View view) {
            super(view);
            root = view;
            markText = view.findViewById(R.id.necessaryMark);
            titleText = view.findViewById(R.id.title);
            contentText = view.findViewById(R.id.content);
            statusText = view.findViewById(R.id.addto);
            divider = view.findViewById(R.id.marginLine);
            toggle = view.findViewById(R.id.swich);
            arrowIcon = view.findViewById(R.id.arrow);


        }
    }

    /**
     * Holder for the live-token row. tokenLabel shows the token text and copyButton is the tap
     * target for copying it.
     */
    public static  class LiveTokenViewHolder extends  RecyclerView.ViewHolder{

        public TextView tokenLabel,valueText,copyButton;
        public ImageView divider;

        public LiveTokenViewHolder(View view) {
            super(view);

            tokenLabel = view.findViewById(R.id.textView2);
            copyButton = view.findViewById(R.id.textView6);
            divider = view.findViewById(R.id.marginLine);
            valueText = view.findViewById(R.id.textView5);

        }
    }

    /**
     * Finds two button groups of three and four radio buttons, plus the title, price, description
     * and new-product views, from one inflated layout.
     */
    public  static  class RadioGroupViewHolder extends  RecyclerView.ViewHolder{

        public TextView  titleText,addText,contentText,priceText,descriptionText;
        public View root;
        public LinearLayout radioGroup1,radioGroup2;
        public RadioButton group1Button1,group1Button2,group1Button3,group2Button1,group2Button2,group2Button3,group2Button4;

        public ImageView newProductIcon;
        public RadioGroupViewHolder(View view) {
            super(view);
            root = view;
            titleText = view.findViewById(R.id.title);
            contentText =view.findViewById(R.id.content);
            addText = view.findViewById(R.id.addto);
            priceText = view.findViewById(R.id.price_text);
            radioGroup1 = view.findViewById(R.id.radioGroup_1);
            radioGroup2 = view.findViewById(R.id.radioGroup_2);
            group1Button1 =  view.findViewById(R.id.group_1_btn_1);
            group1Button2 =  view.findViewById(R.id.group_1_btn_2);
            group1Button3 =  view.findViewById(R.id.group_1_btn_3);
            group2Button1 =  view.findViewById(R.id.group_2_btn_1);
            group2Button2 =  view.findViewById(R.id.group_2_btn_2);
            group2Button3 =  view.findViewById(R.id.group_2_btn_3);
            group2Button4 =  view.findViewById(R.id.group_2_btn_4);
            newProductIcon =view.findViewById(R.id.newProduct);
            descriptionText = view.findViewById(R.id.description);

        }
    }


    /**
     * The view type equals the position, so it chooses a layout per row: rows 0 and 1 use the
     * title/content layout, row 2 uses the text input, row 5 depends on the model id, row 6 uses
     * the token layout, and every other row, from 3, 4 and 7 through 14, falls to the jump layout.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {

        // Because the view type equals the position, each branch builds exactly one row.
        if(viewType == 0){
            View view  = inflater.inflate(R.layout.item_title_content,viewGroup,false);
            return new FlowProgrammeAdapter.TitleContentHolder(view);
        }else
        if(viewType == 1){
            View view  = inflater.inflate(R.layout.item_title_content,viewGroup,false);
            FlowProgrammeAdapter.TitleContentHolder  titleHolder = new FlowProgrammeAdapter.TitleContentHolder(view);
            // A new room (id 0) has no number to show yet. The row is shrunk to 0×0 so it takes no
            // space. The choice is made only when the holder is created, so it reflects the id at
            // that moment.
            if(roomModel.id == 0){
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(0,0);
                titleHolder.itemView.setLayoutParams(params);
            }
            return  titleHolder;
        }else
        if(viewType == 2){
            View view = inflater.inflate(R.layout.item_setup_liveroom, viewGroup, false);
            return new EditTextViewHolder(view);
        }
        else if(viewType == 5){
            // This id test must give the same answer as the one in onBindViewHolder case 5. There
            // the holder is cast to the matching class, so an existing room gets a read-only date
            // display and a new room gets the tappable price-style title row.
            if(roomModel.id != 0){
                View view  = inflater.inflate(R.layout.item_title_content,viewGroup,false);
                return new FlowProgrammeAdapter.TitleContentHolder(view);
            }
            View view = inflater.inflate(R.layout.item_setup_liveroom4,viewGroup,false);
            return new LiveRoomPriceAdapter.TitleViewHolder(view);
        }else if(viewType == 6){
            View view = inflater.inflate(R.layout.item_livetoken, viewGroup, false);
            return new LiveTokenViewHolder(view);
        }
        else{
            View view = inflater.inflate(R.layout.item_setup_liveroom_jump, viewGroup, false);
            JumpItemViewHolder holder = new JumpItemViewHolder(view);
            // Row 4 has no case in onBindViewHolder. Collapsing it to 0×0 here keeps the empty
            // jump layout from showing.
            if(viewType == 4){
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(0,0);
                holder.itemView.setLayoutParams(params);//设置布局参数为0 并且不占空间
            }
           return  holder;

        }


    }

    /**
     * Last date picked in the date dialog, built as year-month-day from the picker's strings. It
     * is kept on the adapter so the anonymous listener can write it.
     */
    String  selectedDate;
    String  tempText;
    /**
     * Switches on position rather than on view type, which is the same value here. A position with
     * no case, such as 4, leaves its holder untouched. Each status label is set to "已添加" in green
     * when the model already has a value for that row, and "未添加" in gray when it doesn't.
     */
    @SuppressLint({"ResourceAsColor", "SetTextI18n"})
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int position) {
        switch (position){
            case  0:{

                // The header row: small gray text with its divider hidden but still taking up
                // space (INVISIBLE, not GONE).
                FlowProgrammeAdapter.TitleContentHolder holder = (FlowProgrammeAdapter.TitleContentHolder)viewHolder;
                holder.title.setTextColor(context.getResources().getColor(R.color.redtext));
                holder.title.setTextSize(11);
                holder.title.setTextColor(context.getResources().getColor(R.color.grayText_a));
                holder.marginLine.setVisibility(View.INVISIBLE);
                holder.title.setText(R.string.SetupLiveRoomItem1);
                break;
            }
            case  1:{
                // Only an existing room gets its background and number. For id 0 the holder was
                // already collapsed at creation, so nothing is bound.
                if(roomModel.id != 0){
                    FlowProgrammeAdapter.TitleContentHolder holder = (FlowProgrammeAdapter.TitleContentHolder)viewHolder;
                    holder.itemView.setBackground(context.getDrawable(R.drawable.setup_live_room_item_bg));
                    holder.title.setText("直播编号：" + roomModel.id);
                }

                break;
            }
            case  2:{
                EditTextViewHolder holder = (EditTextViewHolder)viewHolder;
                holder.titleText.setText("直播名称：");
                // Kept in a public field so code outside the adapter can reach the name EditText.
                currentNameHolder = holder;
                // The model name is copied in only while the field is empty. A rebind then doesn't
                // overwrite what the user has typed.
                if(currentNameHolder.editText.getText().toString().length() == 0){
                    currentNameHolder.editText.setText(roomModel.name);
                }

                break;
            }
            case  3:{
                final   JumpItemViewHolder holder = (JumpItemViewHolder)viewHolder;
                holder.root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Request code 1 marks the activity-type editor when the result returns to
                        // the host activity.
                        Intent intent = new Intent(context,ChooseActivityTypeActivity.class);
                        intent.putExtra("model",roomModel);
                        ((SetupLiveRoomFlowFirstActivity)context).startActivityForResult(intent,1);
                    }
                });
                holder.titleText.setText("活动类型");
                // A type of 0 or above counts as chosen, and a negative type as not yet set.
                if(roomModel.type >= 0){
                    holder.statusText.setText("已添加");
                    holder.statusText.setTextColor(context.getResources().getColor(R.color.green_tipfinish));
                }else{
                    holder.statusText.setText("未添加");
                    holder.statusText.setTextColor(context.getResources().getColor(R.color.grayText_a));
                }
                break;
            }

            case  5:{
                // An existing room shows its start date read-only. The break inside the if keeps
                // the picker wiring below for new rooms only.
                if(roomModel.id != 0){
                    final   FlowProgrammeAdapter.TitleContentHolder holder = (FlowProgrammeAdapter.TitleContentHolder)viewHolder;
                    holder.title.setText("直播时间");
                    // Formats the long millisecond value startTime directly.
                    // SimpleDateFormat.format accepts a Number as epoch milliseconds and prints it
                    // in the default time zone.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                    holder.content.setText(dateFormat.format(roomModel.startTime));
                    break;
                }
                // New room: this holder came from the item_setup_liveroom4 layout, and only its
                // title text is tappable.
                final   LiveRoomPriceAdapter.TitleViewHolder holder = (LiveRoomPriceAdapter.TitleViewHolder)viewHolder;
                holder.titleText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reset to 0 each time the date dialog is opened.
                        pickerState = 0;
                        final DatePicker picker = new DatePicker((SetupLiveRoomFlowFirstActivity) context);
                        picker.setTitleText("直播日期");
                        picker.setTextColor(Color.BLACK);
                        picker.setCancelTextColor(Color.RED);
                        picker.setSubmitTextColor(Color.BLACK);
                        picker.setLabelTextColor(Color.BLACK);
                        picker.setLineColor(Color.BLACK);
                        picker.setTopLineColor(Color.BLACK);
                        // Picks are limited to the range from today through the same month and day
                        // one year later, taken from DateUtil's current year, month and day.
                        picker.setRangeStart(DateUtil.getCurrentYear(),DateUtil.getCurrentMonth(),DateUtil.getCurrentDay());
                        picker.setRangeEnd(DateUtil.getCurrentYear() + 1,DateUtil.getCurrentMonth(),DateUtil.getCurrentDay());
                        picker.setCancelable(false);

                        final TimePicker timePicker = new TimePicker((SetupLiveRoomFlowFirstActivity) context);
                        timePicker.setTitleText("直播时间");
                        timePicker.setTextColor(Color.BLACK);
                        timePicker.setCancelTextColor(Color.RED);
                        timePicker.setSubmitTextColor(Color.BLACK);
                        timePicker.setLabelTextColor(Color.BLACK);
                        timePicker.setLineColor(Color.BLACK);
                        timePicker.setTopLineColor(Color.BLACK);
                        timePicker.setCancelable(false);

                        picker.setOnDatePickListener(new DatePicker.OnYearMonthDayPickListener() {
                            @Override
                            public void onDatePicked(String year, String month, String day) {
                                // The picker hands back strings. Joining them with dashes gives a
                                // value that the "yyyy-MM-dd HH:mm:ss" pattern below can parse
                                // once a midnight time is appended.
                                selectedDate = year + "-" + month + "-" + day;
                                holder.contentText.setText("直播时间：" + selectedDate);
                                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                Date date  = null;
                                try {
                                    // Appending " 00:00:00" makes the start time midnight of the
                                    // picked day in the device's default time zone.
                                    date = simpleDateFormat.parse(selectedDate + " 00:00:00");
                                }catch (Exception e){

                                }
                                long startTimeTemp = date.getTime();
                                roomModel.startTime = startTimeTemp;
                                // 432000000 ms is 5 × 24 × 60 × 60 × 1000, so a start at midnight
                                // on day D gives an end at midnight on day D+5.
                                roomModel.endTime = startTimeTemp +  432000000L;//延伸5天

                                // The string forms are derived from the just-set millisecond
                                // values with the same pattern, so they always agree with
                                // startTime and endTime.
                                roomModel.startTimeStr = simpleDateFormat.format(roomModel.startTime);
                                roomModel.endtimeStr = simpleDateFormat.format(roomModel.endTime);

                            }
                        });

                        picker.show();

                    }
                });
                break;
            }

            case 6:{
                final LiveTokenViewHolder holder = (LiveTokenViewHolder)viewHolder;
                // Shows the token inside the label text itself. The copy handler below reads
                // roomModel.liveToken again when tapped, so it copies the model's value at the
                // time of the tap.
                holder.tokenLabel.setText("直播间口令：" + roomModel.liveToken);
                holder.copyButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Uses the android.content ClipboardManager and its setText(CharSequence),
                        // which replaces the clipboard contents with the plain token text.
                        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                        clipboard.setText(roomModel.liveToken);
                        Toast.makeText(context,"已复制直播间口令到剪贴板",Toast.LENGTH_SHORT).show();
                    }
                });

                break;
            }

            case 7:{
               final  JumpItemViewHolder holder = (JumpItemViewHolder)viewHolder;
               holder.titleText.setText("活动地址");
               holder.root.setOnClickListener(new View.OnClickListener() {
                   @Override
                   public void onClick(View v) {
                       Intent intent = new Intent(context, AddressEditActivity.class);
                       intent.putExtra("model", roomModel);
                       ((SetupLiveRoomFlowFirstActivity)context).startActivityForResult(intent, 6);
                   }
               });
               // The address counts as added only when both the address and the region are
               // non-empty. Either one empty shows "未添加".
               if( roomModel.getAddress().length() != 0 && roomModel.getRegion().length() != 0){
                   holder.statusText.setText("已添加");
                   holder.statusText.setTextColor(context.getResources().getColor(R.color.green_tipfinish));
               }else{
                   holder.statusText.setText("未添加");
                   holder.statusText.setTextColor(context.getResources().getColor(R.color.grayText_a));
               }
                break;
            }
            case  8:{
                final  JumpItemViewHolder holder = (JumpItemViewHolder)viewHolder;
                holder.titleText.setText("活动简介");
                holder.markText.setVisibility(View.INVISIBLE);
                holder.root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, LiveDescribActivity.class);
                        intent.putExtra("model", roomModel);
                        ((SetupLiveRoomFlowFirstActivity)context).startActivityForResult(intent, 7);
                    }
                });
                // Any non-empty description marks the row as added. Request code 7 was used above
                // for this editor.
                if(roomModel.getDescription().length() != 0){
                    holder.statusText.setText("已添加");
                    holder.statusText.setTextColor(context.getResources().getColor(R.color.green_tipfinish));
                }else{
                    holder.statusText.setText("未添加");
                    holder.statusText.setTextColor(context.getResources().getColor(R.color.grayText_a));
                }
                break;
            }

            case  9:{
                final  JumpItemViewHolder holder = (JumpItemViewHolder)viewHolder;
                holder.titleText.setText("封面图");
                holder.markText.setVisibility(View.INVISIBLE);
                holder.root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context,UploadSingleImageActivity.class);
                        intent.putExtra("model",roomModel);
                        // Besides the model, the image screen gets the local image path and a
                        // pathType of 4. Request code 4 tags its result.
                        intent.putExtra("imagePath",roomModel.localimg);
                        intent.putExtra("pathType",4);
                        ((SetupLiveRoomFlowFirstActivity)context).startActivityForResult(intent,4);
                    }
                });
                // Status follows img, not localimg. A null or empty img shows "未添加" even if a
                // local path was passed to the upload screen.
                if(roomModel.img != null && roomModel.img.length() > 0){
                    holder.statusText.setText("已添加");
                    holder.statusText.setTextColor(context.getResources().getColor(R.color.green_tipfinish));
                }else{
                    holder.statusText.setText("未添加");
                    holder.statusText.setTextColor(context.getResources().getColor(R.color.grayText_a));
                }
                break;
            }

            case  10:{
                final  JumpItemViewHolder holder = (JumpItemViewHolder)viewHolder;
                holder.titleText.setText("活动流程表");
                holder.markText.setVisibility(View.INVISIBLE);
                holder.root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context,DividedDateProgrammeActivity.class);
                        // This editor receives the model under the extra key "roomModel", while
                        // the other rows use "model". The receiving activity has to read that key.
                        intent.putExtra("roomModel",roomModel);
                        ((SetupLiveRoomFlowFirstActivity)context).startActivityForResult(intent,5);
                    }
                });
                // Added as soon as flows has at least one entry.
                if(roomModel.flows.size() > 0){
                    holder.statusText.setText("已添加");
                    holder.statusText.setTextColor(context.getResources().getColor(R.color.green_tipfinish));
                }else{
                    holder.statusText.setText("未添加");
                    holder.statusText.setTextColor(context.getResources().getColor(R.color.grayText_a));
                }
                break;
            }
            case  11:{
                final  JumpItemViewHolder holder = (JumpItemViewHolder)viewHolder;
                holder.titleText.setText("图片标签");
                holder.markText.setVisibility(View.INVISIBLE);
                holder.root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context,DividedFlowActivity.class);
                        intent.putExtra("model",roomModel);
                        ((SetupLiveRoomFlowFirstActivity)context).startActivityForResult(intent,2);
                    }
                });
                // Added as soon as tags has at least one entry. The tag editor's result returns
                // under request code 2.
                if(roomModel.tags.size() > 0){
                    holder.statusText.setText("已添加");
                    holder.statusText.setTextColor(context.getResources().getColor(R.color.green_tipfinish));
                }else{
                    holder.statusText.setText("未添加");
                    holder.statusText.setTextColor(context.getResources().getColor(R.color.grayText_a));
                }

                break;
            }

            case  14:{
                final JumpItemViewHolder holder = (JumpItemViewHolder)viewHolder;
                holder.titleText.setText("来宾互动");
                holder.markText.setVisibility(View.INVISIBLE);
                // This row acts as a switch, not a link: the status text and arrow are removed
                // (GONE) and the toggle is shown. The root gets no click listener, so taps reach
                // only the switch.
                holder.statusText.setVisibility(View.GONE);
                holder.arrowIcon.setVisibility(View.GONE);
                holder.toggle.setVisibility(View.VISIBLE);
                // Any non-zero guestUploadEnable counts as on. For example, 1 checks the switch
                // and 0 clears it.
                if(roomModel.getGuestUploadEnable() != 0){
                    holder.toggle.setChecked(true);
                }else {
                    holder.toggle.setChecked(false);
                }

                // The listener is attached after the initial setChecked, so filling the switch
                // from the model on first bind doesn't write back 1 or 0 or show a toast. Later
                // user toggles store 1 or 0 straight into the shared model.
                holder.toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if(isChecked){
                            roomModel.setGuestUploadEnable(1);
                            Toast.makeText(context,"来宾互动开启",Toast.LENGTH_SHORT).show();
                        }else{
                            roomModel.setGuestUploadEnable(0);
                            Toast.makeText(context,"来宾互动关闭",Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                break;
            }

            case 12:{
                final JumpItemViewHolder holder = (JumpItemViewHolder)viewHolder;
                // When isBrandImage is 0 the row is shrunk to 0×0 at bind time and the rest of the
                // case is skipped, so it gets no title or click handler.
                if(roomModel.isBrandImage == 0){
                    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(0,0);
                    holder.itemView.setLayoutParams(params);//设置布局参数为0 并且不占空间
                    break;
                }
                holder.titleText.setText("品牌形象");
                holder.markText.setVisibility(View.INVISIBLE);
                holder.root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context,BrandImageActivity.class);
                        intent.putExtra("model",roomModel);
                        ((SetupLiveRoomFlowFirstActivity)context).startActivityForResult(intent,12);
                    }
                });
                // Added as soon as Sponsors has at least one entry. Request code 12 tags the
                // brand-image editor's result.
                if(roomModel.Sponsors.size() > 0){
                    holder.statusText.setText("已添加");
                    holder.statusText.setTextColor(context.getResources().getColor(R.color.green_tipfinish));
                }else{
                    holder.statusText.setText("未添加");
                    holder.statusText.setTextColor(context.getResources().getColor(R.color.grayText_a));
                }
                break;
            }

            case  13:{
                final JumpItemViewHolder holder = (JumpItemViewHolder)viewHolder;
                holder.titleText.setText("预约信息");
                holder.markText.setVisibility(View.INVISIBLE);

                    // yuyueId is a boxed number. The null check must come first, because comparing
                    // a null to 0 would unbox it and throw. Both null and 0 count as not set.
                    if(roomModel.yuyueId != null &&  roomModel.yuyueId != 0){
                        holder.statusText.setText("已添加");
                        holder.statusText.setTextColor(context.getResources().getColor(R.color.green_tipfinish));
                    }else {
                        holder.statusText.setText("未添加");
                        holder.statusText.setTextColor(context.getResources().getColor(R.color.grayText_a));
                    }


                holder.root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context,ReserveInformationListActivity.class);
                        intent.putExtra("model", roomModel);
                        ((SetupLiveRoomFlowFirstActivity)context).startActivityForResult(intent, 13);
                    }
                });
                break;
            }

        }

    }

    @Override
    public int getItemCount() {
        // The fixed count of fifteen covers positions 0 through 14, each handled by its own view
        // type.
        return 15;
    }

    /**
     * Set while row 2 is bound (see case 2).
     */
    public  EditTextViewHolder currentNameHolder;
    public   EditTextViewHolder  secondNameHolder;
    /**
     * Public flag set to 0 when the live-date row is tapped. Nothing else in this adapter changes
     * it.
     */
    public int pickerState = 0;

    // every row has its own view type, equal to its position
    @Override
    public int getItemViewType(int position) {
        return  position;
    }

    /**
     * Assigned in the constructor from the same object as context, already cast to
     * SetupLiveRoomFlowFirstActivity.
     */
    SetupLiveRoomFlowFirstActivity activity;



}
