/*
 * Shows the paid add-on rows of a room's set-up and writes each choice straight into the shared
 * LiveRoomModel. onBindViewHolder picks each row's options and behaviour by position.
 * Single-option rows toggle an is* flag between 0 and 1, while the storage, picture-count and
 * retouching rows store an id taken from the matching priceModel list. The price text on screen
 * doubles as the row's selection state: bind writes it first, and every click handler decides what
 * to do by reading it back. A tap elsewhere on a row opens ImproveQualityActivity for a result
 * keyed by position.
 */
package obroto.com.picmephotolivetest.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import obroto.com.picmephotolivetest.Activity.NewLiveroom.ImproveQualityActivity;
import obroto.com.picmephotolivetest.Activity.NewLiveroom.SetupLiveRoomFlowSecondActivity;
import obroto.com.picmephotolivetest.Model.LiveDetailPriceModel;
import obroto.com.picmephotolivetest.Model.LiveRoomModel;
import obroto.com.picmephotolivetest.R;

/**
 * The nine paid add-on rows of the room set-up's second step (SetupLiveRoomFlowSecondActivity),
 * one per entry of featureTitles. The first step's rows are SetupLiveRoomAdapter's.
 */
public class PaidFeatureAdapter extends RecyclerView.Adapter {
    /**
     * Created once from the constructor's context and reused for every row inflated in
     * onCreateViewHolder.
     */
    private LayoutInflater inflater;
    /**
     * This object is the adapter's only output. Click handlers write its is* fields in place and
     * bind reads them back, so anything holding the same reference sees each choice as soon as it
     * is tapped. It is also sent as the "model" extra.
     */
    private LiveRoomModel model;
    /**
     * Source of the price lists and single prices. Bind and the handlers dereference it and its
     * lists with no null check, so it must be non-null, and every list must be non-null even when
     * it is empty.
     */
    private LiveDetailPriceModel priceModel;
    /**
     * Never read here. It is only forwarded to the detail screen as the "originModel" extra.
     */
    private LiveRoomModel originModel;
    /**
     * Used for colours, for building the detail intent and, once cast to
     * SetupLiveRoomFlowSecondActivity, for starting that intent.
     */
    Context context;
    /**
     * Array order fixes which feature each position shows. getItemCount, the switch cases in
     * onBindViewHolder, the request codes and the "theme" extra all use these indices, so
     * reordering or inserting a title shifts every one of them.
     */
    public static String[] featureTitles = {"即拍即印",
            "画质增强",
            "图片增量",
            "存储延长",
            "品牌形象",
            "图片功能",
            "视频功能",
            "游戏功能",
            "后台修图"
    };

    /**
     * model is the LiveRoomModel that the option taps change in place. originModel is passed into
     * every detail-screen intent.
     */
    public PaidFeatureAdapter(Context context, LiveRoomModel model,LiveDetailPriceModel priceModel,LiveRoomModel originModel) {
        // Both models are kept by reference, not copied, so changes made by the handlers and by
        // the caller are seen by each other.
        this.originModel=originModel;
        this.context=context;
        this.priceModel=priceModel;
        inflater = LayoutInflater.from(context);
        this.model = model;
    }
    /**
     * Click handlers read priceModel at tap time, so a new price model changes the ids stored by
     * the next tap at once. Prices drawn in bind change only when the rows are bound again.
     */
    public void setPriceModel(LiveDetailPriceModel priceModel){
        this.priceModel=priceModel;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // Passing the parent with attachToRoot false gives the row the parent's layout params and
        // leaves it to RecyclerView to attach the view.
        View view = inflater.inflate(R.layout.item_setup_liveroom_jump2, viewGroup, false);
        // The view type is ignored: every row inflates the same layout and uses the holder nested
        // in SetupLiveRoomAdapter. The cast at the top of onBindViewHolder relies on this.
        return new SetupLiveRoomAdapter.RadioGroupViewHolder(view);
    }

    /**
     * Row texts are built by joining a number with " ¥", which this lint check flags. The
     * annotation silences it.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, @SuppressLint("RecyclerView") int position) {
        // Listeners below capture position. The rows come from a fixed array and are never
        // inserted or moved, so a captured position always names the same feature.
        SetupLiveRoomAdapter.RadioGroupViewHolder holder = (SetupLiveRoomAdapter.RadioGroupViewHolder) viewHolder;
        // position runs from 0 to featureTitles.length - 1 because getItemCount returns that
        // length, so this index is always in range.
        holder.titleText.setText(featureTitles[position]);
        // Every bind starts from the gray "not added" label, so a reused holder carries no earlier
        // state. A case overwrites the label only when its feature is on.
        holder.addText.setText("未添加");
        holder.addText.setTextColor(context.getResources().getColor(R.color.grayText_a));
        // A tap on the row outside the option buttons opens the detail screen. The request code
        // and the "theme" extra are both the row position (0 to 8), so the result can be matched
        // to its feature. The context given to the constructor must be a
        // SetupLiveRoomFlowSecondActivity, or this cast throws on the first tap.
        holder.root.setOnClickListener(view -> {
            // A new intent is built on every tap, so the extras carry the models' state at tap
            // time, not at bind time. Extras are marshalled when the activity starts, so the
            // detail screen works on its own copies of the models.
            Intent intent = new Intent(context, ImproveQualityActivity.class);
            intent.putExtra("theme",position);
            intent.putExtra("priceModel",priceModel);
            intent.putExtra("originModel",originModel);
            intent.putExtra("model",model);
            ((SetupLiveRoomFlowSecondActivity) context).startActivityForResult(intent,position);
        });
        // Each case ends in break, so the listed order (3 first) has no effect. Cases change
        // visibility and labels on their own holder and never undo them. This works because
        // getItemViewType gives every position its own view type, so a holder is only ever rebound
        // at the position it was first bound to.
        switch (position) {
            case 3://存储延长
                holder.group1Button2.setVisibility(View.VISIBLE);
                // Buttons 2 and 3 are shown only on this row. The single-option rows use button 1
                // alone.
                holder.group1Button3.setVisibility(View.VISIBLE);
                // The three storage options are 1, 6 and 12 months, which the handlers below price
                // at 50, 80 and 130 ¥ in that order.
                holder.group1Button1.setText("1个月");
                holder.group1Button2.setText("6个月");
                holder.group1Button3.setText("12个月");
                // Any non-zero isLongTermStore counts as added. The price and check then come from
                // the stored value.
                if(model.isLongTermStore!=0){
                    holder.addText.setText("已添加");
                    holder.addText.setTextColor(context.getResources().getColor(R.color.green_tipfinish));
                    if (priceModel.priceLongTermStorelist.size() != 0) {
                        // Stored storage values are 1-based list positions, so isLongTermStore 2
                        // reads priceLongTermStorelist.get(1). The click handlers store the item's
                        // id, so this lookup matches only while the ids run 1, 2, 3 in list order.
                        // A stored value larger than the list size throws here.
                        holder.priceText.setText(priceModel.priceLongTermStorelist.get(model.isLongTermStore - 1).price + " ¥");
                    }
                    // Values 1, 2 and 3 match the 1, 6 and 12 month buttons. Any other non-zero
                    // value keeps the label green but leaves the checks as they were.
                    switch (model.isLongTermStore) {
                        case 1: {
                            holder.group1Button1.setChecked(true);
                            holder.group1Button2.setChecked(false);
                            holder.group1Button3.setChecked(false);
                            break;
                        }
                        case 2: {
                            holder.group1Button1.setChecked(false);
                            holder.group1Button2.setChecked(true);
                            holder.group1Button3.setChecked(false);
                            break;
                        }
                        case 3: {
                            holder.group1Button1.setChecked(false);
                            holder.group1Button2.setChecked(false);
                            holder.group1Button3.setChecked(true);
                            break;
                        }
                    }
                }else {
                    // Off state: clear all three checks and show 0, which the click handlers read
                    // as "nothing selected".
                    holder.group1Button1.setChecked(false);
                    holder.group1Button2.setChecked(false);
                    holder.group1Button3.setChecked(false);
                    holder.priceText.setText("0 ¥");
                }
                holder.group1Button1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The shown price text is this row's selection state. Each case names the
                        // option now on screen. The strings must match exactly what bind and the
                        // sibling buttons write, including the space before "¥". Text that matches
                        // no case makes the tap do nothing, for example a server price from bind
                        // other than 50, 80 or 130.
                        switch (holder.priceText.getText().toString()) {
                            // From "0 ¥" no option in this row is checked, so only the tapped
                            // button is set.
                            case "0 ¥":
                                // Example: from "0 ¥", tapping 1 month shows 50 ¥, checks button 1
                                // and stores priceLongTermStorelist.get(0).id. With ids 1, 2, 3
                                // that stores 1, which the next bind maps back to the 1-month
                                // check and get(0).price.
                                holder.addText.setText("已添加");
                                holder.addText.setTextColor(context.getResources().getColor(R.color.green_tipfinish));
                                holder.priceText.setText("50 ¥");
                                holder.group1Button1.setChecked(true);
                                if (priceModel.priceLongTermStorelist.size() != 0) {
                                    // With an empty price list, the label, price text and check
                                    // still change, but isLongTermStore keeps its previous value.
                                    model.isLongTermStore = priceModel.priceLongTermStorelist.get(0).id;
                                }
                                break;
                            case "50 ¥":
                                holder.addText.setText("未添加");
                                holder.addText.setTextColor(context.getResources().getColor(R.color.grayText_a));
                                holder.priceText.setText("0 ¥");
                                // Only button 1 is unchecked, because it was the only one checked
                                // while the text read "50 ¥".
                                holder.group1Button1.setChecked(false);
                                // Tapping the option that is already selected clears the feature.
                                // 0 means off for every is* flag in this adapter.
                                model.isLongTermStore = 0;
                                break;
                            // When switching from another option, the label is already green, so
                            // only the text, the price and the checks are changed here.
                            case "80 ¥":
                                holder.addText.setText("已添加");
                                holder.priceText.setText("50 ¥");
                                holder.group1Button1.setChecked(true);
                                holder.group1Button2.setChecked(false);
                                holder.group1Button3.setChecked(false);
                                if (priceModel.priceLongTermStorelist.size() != 0) {
                                    model.isLongTermStore = priceModel.priceLongTermStorelist.get(0).id;
                                }
                                break;
                            // From 12 months the move to 1 month is the same as from 6 months: all
                            // three checks are rewritten so that only button 1 stays on.
                            case "130 ¥":
                                holder.addText.setText("已添加");
                                holder.priceText.setText("50 ¥");
                                holder.group1Button1.setChecked(true);
                                holder.group1Button2.setChecked(false);
                                holder.group1Button3.setChecked(false);
                                if (priceModel.priceLongTermStorelist.size() != 0) {
                                    model.isLongTermStore = priceModel.priceLongTermStorelist.get(0).id;
                                }
                                break;
                        }
                    }
                });
                // The 6-month option shows 80 ¥ and stores the id of the second list item, so it
                // needs at least two items once the list is non-empty.
                holder.group1Button2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        switch (holder.priceText.getText().toString()) {
                            case "0 ¥":
                                holder.addText.setText("已添加");
                                holder.addText.setTextColor(context.getResources().getColor(R.color.green_tipfinish));
                                // Example: with list ids 1, 2, 3 this stores isLongTermStore 2.
                                // The next bind then reads get(1).price for the text and checks
                                // button 2.
                                holder.priceText.setText("80 ¥");
                                holder.group1Button2.setChecked(true);
                                if (priceModel.priceLongTermStorelist.size() != 0) {
                                    model.isLongTermStore = priceModel.priceLongTermStorelist.get(1).id;
                                }
                                break;
                            // Coming from 1 month, the label is already green, so setting its
                            // colour again changes nothing visible.
                            case "50 ¥":
                                holder.addText.setText("已添加");
                                holder.addText.setTextColor(context.getResources().getColor(R.color.green_tipfinish));
                                holder.priceText.setText("80 ¥");
                                holder.group1Button1.setChecked(false);
                                holder.group1Button2.setChecked(true);
                                holder.group1Button3.setChecked(false);
                                if (priceModel.priceLongTermStorelist.size() != 0) {
                                    model.isLongTermStore = priceModel.priceLongTermStorelist.get(1).id;
                                }
                                break;
                            // A second tap on the selected 6-month option clears the feature. Only
                            // its own button is unchecked, since the other two are already off.
                            case "80 ¥":
                                holder.addText.setText("未添加");
                                holder.addText.setTextColor(context.getResources().getColor(R.color.grayText_a));
                                holder.priceText.setText("0 ¥");
                                holder.group1Button2.setChecked(false);
                                model.isLongTermStore = 0;
                                break;
                            // From 12 months, all three checks are rewritten so that 6 months is
                            // the only one left checked.
                            case "130 ¥":
                                holder.addText.setText("已添加");
                                holder.priceText.setText("80 ¥");
                                holder.group1Button1.setChecked(false);
                                holder.group1Button2.setChecked(true);
                                holder.group1Button3.setChecked(false);
                                if (priceModel.priceLongTermStorelist.size() != 0) {
                                    model.isLongTermStore = priceModel.priceLongTermStorelist.get(1).id;
                                }
                                break;
                        }
                    }
                });
                // The 12-month option shows 130 ¥ and stores the id of the third item, so a
                // non-empty list with fewer than three items throws here.
                holder.group1Button3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        switch (holder.priceText.getText().toString()) {
                            // Example: from "0 ¥", a 12-month tap shows 130 ¥ and stores
                            // priceLongTermStorelist.get(2).id. That id must be 3 for the next
                            // bind to check button 3 and read get(2).price.
                            case "0 ¥":
                                holder.addText.setText("已添加");
                                holder.addText.setTextColor(context.getResources().getColor(R.color.green_tipfinish));
                                holder.priceText.setText("130 ¥");
                                holder.group1Button3.setChecked(true);
                                if (priceModel.priceLongTermStorelist.size() != 0) {
                                    model.isLongTermStore = priceModel.priceLongTermStorelist.get(2).id;
                                }
                                break;
                            case "50 ¥":
                                holder.addText.setText("已添加");
                                holder.addText.setTextColor(context.getResources().getColor(R.color.green_tipfinish));
                                holder.priceText.setText("130 ¥");
                                holder.group1Button1.setChecked(false);
                                holder.group1Button2.setChecked(false);
                                holder.group1Button3.setChecked(true);
                                if (priceModel.priceLongTermStorelist.size() != 0) {
                                    model.isLongTermStore = priceModel.priceLongTermStorelist.get(2).id;
                                }
                                break;
                            // Moving from 6 months to 12 months keeps the label's green colour
                            // from the earlier selection and rewrites only the text, the checks
                            // and the stored id.
                            case "80 ¥":
                                holder.addText.setText("已添加");
                                holder.priceText.setText("130 ¥");
                                holder.group1Button1.setChecked(false);
                                holder.group1Button2.setChecked(false);
                                holder.group1Button3.setChecked(true);
                                if (priceModel.priceLongTermStorelist.size() != 0) {
                                    model.isLongTermStore = priceModel.priceLongTermStorelist.get(2).id;
                                }
                                break;
                            // Tapping 12 months while it is the selection turns the feature off.
                            // The text goes back to "0 ¥", so the next tap on any storage option
                            // takes its "0 ¥" branch.
                            case "130 ¥":
                                holder.addText.setText("未添加");
                                holder.addText.setTextColor(context.getResources().getColor(R.color.grayText_a));
                                holder.priceText.setText("0 ¥");
                                holder.group1Button3.setChecked(false);
                                model.isLongTermStore = 0;
                                break;
                        }
                    }
                });
                break;
            // Print row: the price is fixed at 50 and is not read from priceModel. isOpenPrint is
            // 1 when on.
            case 0: {
                // These two views are shown only on this row. This holder is never rebound at
                // another position, so the other rows never need to hide them.
                holder.newProductIcon.setVisibility(View.VISIBLE);
                holder.descriptionText.setVisibility(View.VISIBLE);
                // Any non-zero isOpenPrint is drawn as on, while the handler below only ever
                // writes 0 or 1.
                if (model.isOpenPrint!=0) {
                    holder.addText.setText("已添加");
                    holder.addText.setTextColor(context.getResources().getColor(R.color.green_tipfinish));
                    // The print price is the literal 50 both here and in the handler, so the text
                    // drawn for the on state always matches the handler's test.
                    holder.priceText.setText("50 ¥");
                    holder.group1Button1.setChecked(true);
                } else {
                    // In the off state the gray label comes from the reset at the top of bind, and
                    // "0 ¥" fails the handler's "50 ¥" test, so the first tap turns printing on.
                    holder.priceText.setText("0 ¥");
                    holder.group1Button1.setChecked(false);
                }
                // Single-option toggle: "50 ¥" means on and any other text means off, so each tap
                // flips the flag and the text together.
                holder.group1Button1.setOnClickListener(view -> {
                    if (holder.priceText.getText().toString().equals("50 ¥")) {
                        holder.addText.setText("未添加");
                        holder.addText.setTextColor(context.getResources().getColor(R.color.grayText_a));
                        holder.priceText.setText("0 ¥");
                        model.isOpenPrint = 0;
                        holder.group1Button1.setChecked(false);
                    } else {
                        holder.addText.setText("已添加");
                        holder.addText.setTextColor(context.getResources().getColor(R.color.green_tipfinish));
                        model.isOpenPrint = 1;
                        holder.priceText.setText("50 ¥");
                        holder.group1Button1.setChecked(true);
                    }
                });
            }
            break;
            case 1: {
                // Bind shows priceModel.pictureQulityEnhance, but the tap below compares with the
                // literal "50 ¥". Any other shown price counts as off, so the first tap sets the
                // flag to 1 again and shows 50.
                if (model.isPictureQulityEnhance!=0) {
                    holder.addText.setText("已添加");
                    holder.addText.setTextColor(context.getResources().getColor(R.color.green_tipfinish));
                    holder.priceText.setText(priceModel.pictureQulityEnhance + " ¥");
                    holder.group1Button1.setChecked(true);
                } else {
                    holder.priceText.setText("0 ¥");
                    holder.group1Button1.setChecked(false);
                }
                holder.group1Button1.setOnClickListener(view -> {
                    if (holder.priceText.getText().toString().equals("50 ¥")) {
                        holder.addText.setText("未添加");
                        holder.addText.setTextColor(context.getResources().getColor(R.color.grayText_a));
                        holder.priceText.setText("0 ¥");
                        model.isPictureQulityEnhance = 0;
                        holder.group1Button1.setChecked(false);
                    } else {
                        holder.addText.setText("已添加");
                        holder.addText.setTextColor(context.getResources().getColor(R.color.green_tipfinish));
                        model.isPictureQulityEnhance = 1;
                        holder.priceText.setText("50 ¥");
                        holder.group1Button1.setChecked(true);
                    }
                });
            }
            break;
            // Picture-count row: two options at 50 ¥ and 80 ¥, stored as ids from
            // pricePictureAddlist, with 0 meaning none.
            case 2: {
                holder.group1Button2.setVisibility(View.VISIBLE);
                holder.group1Button1.setText("800张");
                holder.group1Button2.setText("2000张");
                // Any non-zero isPictureNumAdd draws the row as on. Values 1 and 2 also pick the
                // check, and the price comes from the list.
                if (model.isPictureNumAdd!=0) {
                    holder.addText.setText("已添加");
                    holder.addText.setTextColor(context.getResources().getColor(R.color.green_tipfinish));
                    // Debug output under the tag TAGFS with the stored value and the whole list.
                    // It does not affect the row.
                    Log.d("TAGFS", "FSisPictureNumAdd: " + model.isPictureNumAdd+"\\n mPriceModel.pricePictureAddlist: "
                    +priceModel.pricePictureAddlist);
                    if(priceModel.pricePictureAddlist.size()!=0){
                        // Same 1-based rule as storage: isPictureNumAdd 1 reads
                        // pricePictureAddlist.get(0). A value larger than the list size throws.
                        holder.priceText.setText(priceModel.pricePictureAddlist.get(model.isPictureNumAdd-1).price + " ¥");
                    }
                    // Values other than 1 or 2 leave both checks as they were.
                    switch (model.isPictureNumAdd){
                        case 1:{
                            holder.group1Button1.setChecked(true);
                            holder.group1Button2.setChecked(false);
                            break;
                        }
                        case 2:{
                            holder.group1Button1.setChecked(false);
                            holder.group1Button2.setChecked(true);
                            break;
                        }
                    }
                } else {
                    // In the off state both checks are cleared and "0 ¥" is shown, which both
                    // handlers below read as "nothing selected".
                    holder.group1Button1.setChecked(false);
                    holder.group1Button2.setChecked(false);
                    holder.priceText.setText("0 ¥");
                }
                // The first option toggles off from "50 ¥" and switches over from "80 ¥". Any
                // other price text is ignored.
                holder.group1Button1.setOnClickListener(view ->  {
                    switch (holder.priceText.getText().toString()) {
                        // Example: with pricePictureAddlist ids 1 and 2, this stores 1, and the
                        // next bind reads get(0).price and checks the first button.
                        case "0 ¥":
                            holder.addText.setText("已添加");
                            holder.addText.setTextColor(context.getResources().getColor(R.color.green_tipfinish));
                            holder.priceText.setText("50 ¥");
                            holder.group1Button1.setChecked(true);
                            if(priceModel.pricePictureAddlist.size()!=0){
                                model.isPictureNumAdd = priceModel.pricePictureAddlist.get(0).id;
                            }
                            break;
                        case "50 ¥":
                            holder.addText.setText("未添加");
                            holder.addText.setTextColor(context.getResources().getColor(R.color.grayText_a));
                            holder.priceText.setText("0 ¥");
                            holder.group1Button1.setChecked(false);
                            model.isPictureNumAdd=0;
                            break;
                        // Switching from the second option: the label stays green from before, and
                        // both checks are rewritten so only the first is on.
                        case "80 ¥":
                            holder.addText.setText("已添加");
                            holder.priceText.setText("50 ¥");
                            holder.group1Button1.setChecked(true);
                            holder.group1Button2.setChecked(false);
                            if(priceModel.pricePictureAddlist.size()!=0){
                                model.isPictureNumAdd = priceModel.pricePictureAddlist.get(0).id;
                            }
                            break;
                    }
                });
                // The second option stores the id of the second list item, so a non-empty list
                // needs at least two items.
                holder.group1Button2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        switch (holder.priceText.getText().toString()) {
                            // First selection of the second option. Only it is checked, since the
                            // off state left both buttons unchecked.
                            case "0 ¥":
                                holder.addText.setText("已添加");
                                holder.addText.setTextColor(context.getResources().getColor(R.color.green_tipfinish));
                                holder.priceText.setText("80 ¥");
                                holder.group1Button2.setChecked(true);
                                if(priceModel.pricePictureAddlist.size()!=0){
                                    model.isPictureNumAdd = priceModel.pricePictureAddlist.get(1).id;
                                }
                                break;
                            // From the first option to the second, the stored value moves from
                            // item 0's id to item 1's id, and the text changes from 50 to 80 ¥.
                            case "50 ¥":
                                holder.addText.setText("已添加");
                                holder.addText.setTextColor(context.getResources().getColor(R.color.green_tipfinish));
                                holder.priceText.setText("80 ¥");
                                holder.group1Button1.setChecked(false);
                                holder.group1Button2.setChecked(true);
                                if(priceModel.pricePictureAddlist.size()!=0){
                                    model.isPictureNumAdd = priceModel.pricePictureAddlist.get(1).id;
                                }
                                break;
                            // Tapping the second option while it is selected clears
                            // isPictureNumAdd to 0, the off value that bind tests for.
                            case "80 ¥":
                                holder.addText.setText("未添加");
                                holder.addText.setTextColor(context.getResources().getColor(R.color.grayText_a));
                                holder.priceText.setText("0 ¥");
                                holder.group1Button2.setChecked(false);
                                model.isPictureNumAdd=0;
                                break;
                        }
                    }
                });
            }
            break;
            // Brand row: the on price is read from priceModel.brandImage, but the tap compares
            // with the literal "100 ¥". Any other text counts as off.
            case 4: {
                // Any non-zero isBrandImage draws the row as on, with priceModel.brandImage as the
                // price.
                if (model.isBrandImage!=0) {
                    holder.addText.setText("已添加");
                    holder.addText.setTextColor(context.getResources().getColor(R.color.green_tipfinish));
                    holder.priceText.setText(priceModel.brandImage + " ¥");
                    holder.group1Button1.setChecked(true);
                } else {
                    holder.priceText.setText("0 ¥");
                    holder.group1Button1.setChecked(false);
                }
                holder.group1Button1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The toggle is keyed on "100 ¥". On that text it turns the feature off;
                        // otherwise it turns it on and writes "100 ¥". From the off state, two
                        // taps lead back to where they started.
                        if (holder.priceText.getText().toString().equals("100 ¥")) {
                            holder.addText.setText("未添加");
                            holder.addText.setTextColor(context.getResources().getColor(R.color.grayText_a));
                            holder.priceText.setText("0 ¥");
                            model.isBrandImage = 0;
                            holder.group1Button1.setChecked(false);
                        } else {
                            holder.addText.setText("已添加");
                            holder.addText.setTextColor(context.getResources().getColor(R.color.green_tipfinish));
                            // isBrandImage is only ever written as 1 or 0 here, while bind treats
                            // any non-zero value as on.
                            model.isBrandImage = 1;
                            holder.priceText.setText("100 ¥");
                            holder.group1Button1.setChecked(true);
                        }
                    }
                });
            }
            break;
            // Image-function row: the tap toggles on the literal "50 ¥", and isImageFunction is 1
            // when on.
            case 5: {
                // Any non-zero isImageFunction draws the row as on.
                if (model.isImageFunction!=0) {
                    holder.addText.setText("已添加");
                    holder.addText.setTextColor(context.getResources().getColor(R.color.green_tipfinish));
                    holder.priceText.setText(priceModel.game + " ¥");
                    holder.group1Button1.setChecked(true);
                } else {
                    holder.group1Button1.setChecked(false);
                    holder.priceText.setText("0 ¥");
                }
                holder.group1Button1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // This is the same single-option toggle as the print row: "50 ¥" means on,
                        // any other text means off, and the flag is written as 0 or 1.
                        if (holder.priceText.getText().toString().equals("50 ¥")) {
                            holder.addText.setText("未添加");
                            holder.addText.setTextColor(context.getResources().getColor(R.color.grayText_a));
                            holder.priceText.setText("0 ¥");
                            model.isImageFunction = 0;
                            holder.group1Button1.setChecked(false);
                        } else {
                            holder.addText.setText("已添加");
                            holder.addText.setTextColor(context.getResources().getColor(R.color.green_tipfinish));
                            model.isImageFunction = 1;
                            holder.priceText.setText("50 ¥");
                            holder.group1Button1.setChecked(true);
                        }
                    }
                });
            }
            break;
            // Video row: the tap toggles on the literal "50 ¥", and isOpenVideo is 1 when on.
            case 6: {
                if (model.isOpenVideo!=0) {
                    holder.addText.setText("已添加");
                    holder.addText.setTextColor(context.getResources().getColor(R.color.green_tipfinish));
                    holder.priceText.setText(priceModel.game + " ¥");
                    holder.group1Button1.setChecked(true);
                } else {
                    holder.group1Button1.setChecked(false);
                    holder.priceText.setText("0 ¥");
                }
                holder.group1Button1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Each tap flips isOpenVideo and the price text together, so the two stay
                        // in step for every later tap on this holder.
                        if (holder.priceText.getText().toString().equals("50 ¥")) {
                            holder.addText.setText("未添加");
                            holder.addText.setTextColor(context.getResources().getColor(R.color.grayText_a));
                            holder.priceText.setText("0 ¥");
                            model.isOpenVideo = 0;
                            holder.group1Button1.setChecked(false);
                        } else {
                            holder.addText.setText("已添加");
                            holder.addText.setTextColor(context.getResources().getColor(R.color.green_tipfinish));
                            model.isOpenVideo =1;
                            holder.priceText.setText("50 ¥");
                            holder.group1Button1.setChecked(true);
                        }
                    }
                });
            }
            break;
            // Game row: the price shown from priceModel.game must read "50 ¥" for the first tap to
            // switch the feature off.
            case 7: {
                if (model.isGame!=0) {
                    holder.addText.setText("已添加");
                    holder.addText.setTextColor(context.getResources().getColor(R.color.green_tipfinish));
                    holder.priceText.setText(priceModel.game + " ¥");
                    holder.group1Button1.setChecked(true);
                } else {
                    holder.group1Button1.setChecked(false);
                    holder.priceText.setText("0 ¥");

                }
                holder.group1Button1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The off text "0 ¥" fails this test, so a tap from the off state turns
                        // the game feature on with flag 1 and writes "50 ¥".
                        if (holder.priceText.getText().toString().equals("50 ¥")) {
                            holder.addText.setText("未添加");
                            holder.addText.setTextColor(context.getResources().getColor(R.color.grayText_a));
                            holder.priceText.setText("0 ¥");
                            model.isGame = 0;
                            holder.group1Button1.setChecked(false);
                        } else {
                            holder.addText.setText("已添加");
                            holder.addText.setTextColor(context.getResources().getColor(R.color.green_tipfinish));
                            model.isGame = 1;
                            holder.priceText.setText("50 ¥");
                            holder.group1Button1.setChecked(true);
                        }
                    }
                });
            }
            break;
            // Retouching row: the single-line group is hidden and the four-option group is shown.
            // The shown prices are 50, 300, 500 and 800 ¥. isBackRetouch stores 1 to 4, with 0
            // meaning off.
            case 8: {
                // This replaces the one-line option group with the four-option group. This holder
                // only ever rebinds this position, so the swap is never undone.
                holder.radioGroup1.setVisibility(View.GONE);
                holder.radioGroup2.setVisibility(View.VISIBLE);
                // The button order here is the option order: button n's handler stores
                // priceRetoucherlist.get(n - 1).id and shows the n-th of the prices 50, 300, 500
                // and 800 ¥.
                holder.group2Button1.setText("自有修图师");
                holder.group2Button2.setText("PICME修图师（2小时）");
                holder.group2Button3.setText("PICME修图师（4小时）");
                holder.group2Button4.setText("PICME修图师（8小时）");
                // Any non-zero isBackRetouch draws the row as on. Values 1 to 4 each check one
                // button and clear the other three, and any other value leaves the checks as they
                // were.
                if (model.isBackRetouch!=0) {
                    holder.addText.setText("已添加");
                    holder.addText.setTextColor(context.getResources().getColor(R.color.green_tipfinish));
                    if(priceModel.priceRetoucherlist.size()!=0){
                        // isBackRetouch 4 reads priceRetoucherlist.get(3). The list must hold at
                        // least as many items as the stored value.
                        holder.priceText.setText(priceModel.priceRetoucherlist.get(model.isBackRetouch-1).price + " ¥");
                    }
                    switch (model.isBackRetouch){
                        case 1:{
                            holder.group2Button1.setChecked(true);
                            holder.group2Button2.setChecked(false);
                            holder.group2Button3.setChecked(false);
                            holder.group2Button4.setChecked(false);
                            break;
                        }
                        case 2:{
                            holder.group2Button1.setChecked(false);
                            holder.group2Button2.setChecked(true);
                            holder.group2Button3.setChecked(false);
                            holder.group2Button4.setChecked(false);
                            break;
                        }
                        case 3:{
                            holder.group2Button1.setChecked(false);
                            holder.group2Button2.setChecked(false);
                            holder.group2Button3.setChecked(true);
                            holder.group2Button4.setChecked(false);
                            break;
                        }
                        case 4:{
                            holder.group2Button1.setChecked(false);
                            holder.group2Button2.setChecked(false);
                            holder.group2Button3.setChecked(false);
                            holder.group2Button4.setChecked(true);
                            break;
                        }
                    }
                } else {
                    // Off state clears all four checks and shows 0, which every option handler
                    // reads as "nothing selected".
                    holder.group2Button1.setChecked(false);
                    holder.group2Button2.setChecked(false);
                    holder.group2Button3.setChecked(false);
                    holder.group2Button4.setChecked(false);
                    holder.priceText.setText("0 ¥");
                }
                // The four handlers match only the texts 0, 50, 300, 500 and 800 ¥. If bind drew
                // another price from priceRetoucherlist, every tap in this row does nothing until
                // the row is bound again with "0 ¥".
                holder.group2Button1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The first option clears from "50 ¥". From 300, 500 or 800 ¥ it switches
                        // over and unchecks the other three buttons.
                        switch (holder.priceText.getText().toString()) {
                            // Example: from the off state, a first-option tap shows 50 ¥ and
                            // stores priceRetoucherlist.get(0).id. With ids 1 to 4 in list order
                            // that is 1, which bind checks as the first button.
                            case "0 ¥":
                                holder.addText.setText("已添加");
                                holder.addText.setTextColor(context.getResources().getColor(R.color.green_tipfinish));
                                holder.priceText.setText("50 ¥");
                                holder.group2Button1.setChecked(true);
                                if(priceModel.priceRetoucherlist.size()!=0){
                                    model.isBackRetouch =priceModel.priceRetoucherlist.get(0).id;
                                }
                                break;
                            case "50 ¥":
                                holder.addText.setText("未添加");
                                holder.addText.setTextColor(context.getResources().getColor(R.color.grayText_a));
                                holder.priceText.setText("0 ¥");
                                holder.group2Button1.setChecked(false);
                                model.isBackRetouch = 0;
                                break;
                            case "300 ¥":
                                holder.addText.setText("已添加");
                                holder.priceText.setText("50 ¥");
                                holder.group2Button1.setChecked(true);
                                holder.group2Button2.setChecked(false);
                                holder.group2Button3.setChecked(false);
                                holder.group2Button4.setChecked(false);
                                if(priceModel.priceRetoucherlist.size()!=0){
                                    model.isBackRetouch = priceModel.priceRetoucherlist.get(0).id;
                                }
                                break;
                            case "500 ¥":
                                holder.addText.setText("已添加");
                                holder.priceText.setText("50 ¥");
                                holder.group2Button1.setChecked(true);
                                holder.group2Button2.setChecked(false);
                                holder.group2Button3.setChecked(false);
                                holder.group2Button4.setChecked(false);
                                if(priceModel.priceRetoucherlist.size()!=0){
                                    model.isBackRetouch = priceModel.priceRetoucherlist.get(0).id;
                                }
                                break;
                            case "800 ¥":
                                holder.addText.setText("已添加");
                                holder.priceText.setText("50 ¥");
                                holder.group2Button1.setChecked(true);
                                holder.group2Button2.setChecked(false);
                                holder.group2Button3.setChecked(false);
                                holder.group2Button4.setChecked(false);
                                if(priceModel.priceRetoucherlist.size()!=0){
                                    model.isBackRetouch = priceModel.priceRetoucherlist.get(0).id;
                                }
                                break;
                        }

                    }
                });
                // The second option stores the id of the second list item. From "50 ¥" the label
                // is already green, so only the text and checks change.
                holder.group2Button2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        switch (holder.priceText.getText().toString()) {
                            // First selection of option 2 from the off state. Only button 2 is
                            // checked, because the other three are already off.
                            case "0 ¥":
                                holder.addText.setText("已添加");
                                holder.addText.setTextColor(context.getResources().getColor(R.color.green_tipfinish));
                                holder.priceText.setText("300 ¥");
                                holder.group2Button2.setChecked(true);
                                if(priceModel.priceRetoucherlist.size()!=0){
                                    model.isBackRetouch = priceModel.priceRetoucherlist.get(1).id;
                                }
                                break;

                            case "50 ¥":
                                holder.addText.setText("已添加");
                                holder.priceText.setText("300 ¥");
                                holder.group2Button1.setChecked(false);
                                holder.group2Button2.setChecked(true);
                                holder.group2Button3.setChecked(false);
                                holder.group2Button4.setChecked(false);
                                if(priceModel.priceRetoucherlist.size()!=0){
                                    model.isBackRetouch = priceModel.priceRetoucherlist.get(1).id;
                                }
                                break;
                            // A second tap on option 2 turns retouching off.
                            case "300 ¥":
                                holder.addText.setText("未添加");
                                holder.addText.setTextColor(context.getResources().getColor(R.color.grayText_a));
                                holder.priceText.setText("0 ¥");
                                holder.group2Button2.setChecked(false);
                                model.isBackRetouch = 0;
                                break;
                            // From option 3 or option 4, the switch to option 2 is the same: all
                            // four checks are rewritten, leaving only button 2 on.
                            case "500 ¥":
                                holder.addText.setText("已添加");
                                holder.priceText.setText("300 ¥");
                                holder.group2Button1.setChecked(false);
                                holder.group2Button2.setChecked(true);
                                holder.group2Button3.setChecked(false);
                                holder.group2Button4.setChecked(false);
                                if(priceModel.priceRetoucherlist.size()!=0){
                                    model.isBackRetouch = priceModel.priceRetoucherlist.get(1).id;
                                }
                                break;
                            case "800 ¥":
                                holder.addText.setText("已添加");
                                holder.priceText.setText("300 ¥");
                                holder.group2Button1.setChecked(false);
                                holder.group2Button2.setChecked(true);
                                holder.group2Button3.setChecked(false);
                                holder.group2Button4.setChecked(false);
                                if(priceModel.priceRetoucherlist.size()!=0){
                                    model.isBackRetouch = priceModel.priceRetoucherlist.get(1).id;
                                }
                                break;
                        }

                    }
                });
                // The third option stores the id of the third list item. A non-empty list with
                // fewer than three items throws here.
                holder.group2Button3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        switch (holder.priceText.getText().toString()) {
                            // Example: from "0 ¥" this shows 500 ¥ and stores get(2).id. Bind
                            // later reads that value back as a 1-based index, so with ids 1 to 4
                            // it lands on get(2) and checks button 3.
                            case "0 ¥":
                                holder.addText.setText("已添加");
                                holder.addText.setTextColor(context.getResources().getColor(R.color.green_tipfinish));
                                holder.priceText.setText("500 ¥");
                                holder.group2Button3.setChecked(true);
                               if(priceModel.priceRetoucherlist.size()!=0){
                                   model.isBackRetouch = priceModel.priceRetoucherlist.get(2).id;
                               }
                                break;

                            case "50 ¥":
                                holder.addText.setText("已添加");
                                holder.priceText.setText("500 ¥");
                                holder.group2Button1.setChecked(false);
                                holder.group2Button2.setChecked(false);
                                holder.group2Button3.setChecked(true);
                                holder.group2Button4.setChecked(false);
                                if(priceModel.priceRetoucherlist.size()!=0){
                                    model.isBackRetouch = priceModel.priceRetoucherlist.get(2).id;
                                }
                                break;
                            // From option 2, the switch to option 3 rewrites all four checks so
                            // that exactly one stays on.
                            case "300 ¥":
                                holder.addText.setText("已添加");
                                holder.priceText.setText("500 ¥");
                                holder.group2Button1.setChecked(false);
                                holder.group2Button2.setChecked(false);
                                holder.group2Button3.setChecked(true);
                                holder.group2Button4.setChecked(false);
                                if(priceModel.priceRetoucherlist.size()!=0){
                                    model.isBackRetouch = priceModel.priceRetoucherlist.get(2).id;
                                }
                                break;
                            // When option 3 is tapped on its own text, it clears to off and
                            // unchecks only button 3.
                            case "500 ¥":
                                holder.addText.setText("未添加");
                                holder.addText.setTextColor(context.getResources().getColor(R.color.grayText_a));
                                holder.priceText.setText("0 ¥");
                                holder.group2Button3.setChecked(false);
                                model.isBackRetouch = 0;
                                break;
                            case "800 ¥":
                                holder.addText.setText("已添加");
                                holder.priceText.setText("500 ¥");
                                holder.group2Button1.setChecked(false);
                                holder.group2Button2.setChecked(false);
                                holder.group2Button3.setChecked(true);
                                holder.group2Button4.setChecked(false);
                                if(priceModel.priceRetoucherlist.size()!=0){
                                    model.isBackRetouch = priceModel.priceRetoucherlist.get(2).id;
                                }
                                break;
                        }

                    }
                });
                // The fourth option stores the id of the fourth list item. A non-empty list with
                // fewer than four items throws here.
                holder.group2Button4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        switch (holder.priceText.getText().toString()) {
                            // From the off state, the fourth option shows 800 ¥ and stores
                            // get(3).id.
                            case "0 ¥":
                                holder.addText.setText("已添加");
                                holder.addText.setTextColor(context.getResources().getColor(R.color.green_tipfinish));
                                holder.priceText.setText("800 ¥");
                                holder.group2Button4.setChecked(true);
                                if(priceModel.priceRetoucherlist.size()!=0){
                                    model.isBackRetouch = priceModel.priceRetoucherlist.get(3).id;
                                }
                                break;

                            // From any other selected option, option 4 takes over: all four checks
                            // are rewritten, leaving only button 4 on, and the label stays green.
                            case "50 ¥":
                                holder.addText.setText("已添加");
                                holder.priceText.setText("800 ¥");
                                holder.group2Button1.setChecked(false);
                                holder.group2Button2.setChecked(false);
                                holder.group2Button3.setChecked(false);
                                holder.group2Button4.setChecked(true);
                                if(priceModel.priceRetoucherlist.size()!=0){
                                    model.isBackRetouch = priceModel.priceRetoucherlist.get(3).id;
                                }
                                break;
                            case "300 ¥":
                                holder.addText.setText("已添加");
                                holder.priceText.setText("800 ¥");
                                holder.group2Button1.setChecked(false);
                                holder.group2Button2.setChecked(false);
                                holder.group2Button3.setChecked(false);
                                holder.group2Button4.setChecked(true);
                                if(priceModel.priceRetoucherlist.size()!=0){
                                    model.isBackRetouch = priceModel.priceRetoucherlist.get(3).id;
                                }
                                break;
                            case "500 ¥":
                                holder.addText.setText("已添加");
                                holder.priceText.setText("800 ¥");
                                holder.group2Button1.setChecked(false);
                                holder.group2Button2.setChecked(false);
                                holder.group2Button3.setChecked(false);
                                holder.group2Button4.setChecked(true);
                                if(priceModel.priceRetoucherlist.size()!=0){
                                    model.isBackRetouch = priceModel.priceRetoucherlist.get(3).id;
                                }
                                break;
                            // Tapping the fourth option again clears to 0, so each of the four
                            // retouching options toggles itself off the same way.
                            case "800 ¥":
                                holder.addText.setText("未添加");
                                holder.addText.setTextColor(context.getResources().getColor(R.color.grayText_a));
                                holder.priceText.setText("0 ¥");
                                holder.group2Button4.setChecked(false);
                                model.isBackRetouch = 0;
                                break;
                        }

                    }
                });


            }
            break;
        }
    }

    /**
     * The row count is tied to the title array, so rows can only be added or removed by editing
     * featureTitles.
     */
    @Override
    public int getItemCount() {
        return featureTitles.length;
    }
    /**
     * Returning the position makes every row its own view type, so RecyclerView never hands a
     * holder bound at one position to another. That is why bind can show, hide and relabel buttons
     * per row without resetting them.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

}
