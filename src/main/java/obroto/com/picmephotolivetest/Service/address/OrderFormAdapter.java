/*
 * Collects a delivery address and the region chosen in a picker, and keeps each entry in adapter
 * fields. onCreateViewHolder picks a layout by view type, which equals the position.
 * onBindViewHolder then casts the holder to match that layout, fills in the row's labels and
 * stored value, and attaches listeners. Edits and picks write back into the fields at once, so a
 * row that is scrolled off and bound again shows what was entered, and the getters read the
 * current state whenever they are called.
 */
package obroto.com.picmephotolivetest.Service.address;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.qqtheme.framework.entity.City;
import cn.qqtheme.framework.entity.County;
import cn.qqtheme.framework.entity.Province;
import cn.qqtheme.framework.picker.AddressPicker;
import cn.qqtheme.framework.util.ConvertUtils;

import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONArray;

import obroto.com.picmephotolivetest.DensityUtil;
import obroto.com.picmephotolivetest.R;
import obroto.com.picmephotolivetest.Service.LivePartsPayActivity;
import obroto.com.picmephotolivetest.adapter.SetupLiveRoomAdapter;
import obroto.com.picmephotolivetest.adapter.SetupLiveRoomAdapter.EditTextViewHolder;
import obroto.com.picmephotolivetest.adapter.SetupLiveRoomAdapter.JumpItemViewHolder;

/**
 * A fixed five-row form. Row 0 is the receiver, 1 the phone, 2 the region picker, 3 the detail
 * address and 4 the payment-method title. Entered values are read back through the getters.
 */
public class OrderFormAdapter extends RecyclerView.Adapter {
    /**
     * All four fields start as "" rather than null, so a row that was never touched still binds
     * and reads as empty.
     */
    private String receiverName="";
    private String phone="";
    private String region="";
    private String detailAddress="";
    /**
     * Used to inflate rows, open the assets, convert dp to pixels and build the picker.
     */
    private Context context;
    private LayoutInflater inflater;
    public OrderFormAdapter(Context context) {
        this.context = context;
        // The inflater is created once here and reused for every row created in
        // onCreateViewHolder.
        inflater = LayoutInflater.from(context);
    }

    /**
     * None of the four getters returns null; a null value is replaced by "" and kept.
     */
    public String getDetailAddress() {
        if(detailAddress==null){
            detailAddress="";
        }
        return detailAddress;
    }

    public String getPhone() {
        if(phone==null){
            phone="";
        }
        return phone;
    }

    public String getRegion() {

        if(region==null){
            region="";
        }
        return region;
    }

    public String getReceiverName() {
        if(receiverName==null){
            receiverName="";
        }
        return receiverName;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Because the view type is the position, only the region row at position 2 gets the
        // jump-item layout; positions 0, 1, 3 and 4 share the title-and-edit layout.
        if(viewType==2){
            View view=inflater.inflate(R.layout.item_setup_liveroom_activitytype,parent,false);
            return new JumpItemViewHolder(view);
        }else{
            View view=inflater.inflate(R.layout.item_title_editlines,parent,false);
            return new SetupLiveRoomAdapter.EditTextViewHolder(view);
        }

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if(position==2){
            JumpItemViewHolder jumpHolder =(JumpItemViewHolder)holder;
            jumpHolder.contentText.setHint("点击选择地区");
            // An empty region leaves the hint visible, while a region picked earlier is shown
            // again when the row is rebound.
            jumpHolder.contentText.setText(region);
            jumpHolder.titleText.setText("所在地区：");
            jumpHolder.statusText.setVisibility(View.INVISIBLE);
            jumpHolder.divider.setVisibility(View.VISIBLE);
            // setOnClickListener replaces any listener from an earlier bind, so each tap opens one
            // picker.
            jumpHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ArrayList<Province> data = new ArrayList<>();
                    try {
                        // The province list is read again from assets on every tap.
                        String json = ConvertUtils.toString(context.getAssets().open("city.json"));
                        JSONArray array = new JSONArray(json);
                        // Each array element is turned back into JSON text and parsed by Gson into
                        // one Province, which keeps the list in file order.
                        for (int i = 0; i < array.length(); i++) {
                            Gson gson = new Gson();
                            Province item = gson.fromJson(array.get(i).toString(), Province.class);

                            data.add(item);
                        }

                    } catch (Exception e) {
                        // Any read or parse failure is only logged, and the picker still opens
                        // with the provinces parsed before the failure, which may be none.
                        e.printStackTrace();
                    }
                    // The adapter must be built with a LivePartsPayActivity context, or this cast
                    // throws when the region row is tapped.
                    AddressPicker picker = new AddressPicker((LivePartsPayActivity)context,  data);
                    picker.setCancelable(false);
                    // A height of 300 dp is converted to pixels for the screen density before it
                    // is passed to the picker.
                    picker.setHeight(DensityUtil.dpToPx(context,300));
                    picker.setTextColor(Color.BLACK);
                    picker.setCancelTextColor(Color.RED);
                    picker.setSubmitTextColor(Color.BLACK);
                    picker.setLabelTextColor(Color.BLACK);
                    picker.setLineColor(Color.BLACK);
                    picker.setTopLineColor(Color.BLACK);
                    picker.setOnAddressPickListener(new AddressPicker.OnAddressPickListener() {
                        @Override
                        public void onAddressPicked(Province province, City city, County county) {
                            // Province, city and county names, each joined by two spaces.
                            String region=province.getName()+"  "+city.getName()+"  "+county.getName();
                            // Setting the text on the bound holder updates the visible row
                            // directly, without notifying the adapter.
                            jumpHolder.contentText.setText(region);
                            // The local region hides the field, so the qualified name is needed to
                            // store the pick.
                            OrderFormAdapter.this.region=region;
                        }
                    });
                    // show is called only after all the colours, the height and the listener are
                    // set, so the picker opens fully configured.
                    picker.show();
                }
            });
            // Returning here keeps the region holder out of the edit-text casts below, which would
            // fail for this layout.
            return ;
        }
        if(position==4){
            EditTextViewHolder editHolder=(EditTextViewHolder)holder;
            // The title is the only thing set for this row; no value is stored for it and no
            // getter reads it.
            editHolder.titleText.setText("支付方式");
            // The payment row shows only its title.
            editHolder.editText.setVisibility(View.GONE);

            // Returning here keeps position 4 out of the switch, which handles only the three
            // editable rows.
            return;
        }
        // Only positions 0, 1 and 3 reach this point, and each was created with the edit-text
        // layout in onCreateViewHolder.
        EditTextViewHolder editHolder=(EditTextViewHolder)holder;
        editHolder.divider.setVisibility(View.VISIBLE);
        switch (position){
            case 0:
                editHolder.titleText.setText("收件人");
                editHolder.editText.setHint("收件人信息");
                // The stored value is written into the view before the watcher is attached, so
                // restoring it does not pass through this bind's watcher.
                editHolder.editText.setText(receiverName);
                editHolder.itemView.setOnClickListener(view->{
                    // A tap anywhere on the row calls setFocusable(true) on its edit text.
                    editHolder.editText.setFocusable(true);
                });
                // Only afterTextChanged does any work; the other two callbacks are empty.
                editHolder.editText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        // Typed text goes straight into the field, so the getters see it with no
                        // separate submit step.
                        receiverName=editable.toString();
                    }
                });
                break;
            case 1:
                editHolder.titleText.setText("联系电话");
                editHolder.editText.setHint("电话号码信息");
                // The phone is restored as plain text, and the watcher below stores whatever is
                // typed, with no check on its format.
                editHolder.editText.setText(phone);
                editHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        editHolder.editText.setFocusable(true);
                    }
                });
                editHolder.editText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        phone=editable.toString();
                    }
                });
                break;
            case 3:
                editHolder.titleText.setText("详细地址");
                editHolder.editText.setHint("详细地址信息");
                // The detail-address row repeats the receiver and phone pattern: restore the
                // stored value, make the field focusable on a tap, and store each edit in
                // detailAddress.
                editHolder.editText.setText(detailAddress);
                editHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        editHolder.editText.setFocusable(true);
                    }
                });
                editHolder.editText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        detailAddress=editable.toString();
                    }
                });
                // The switch has no default case, because positions 2 and 4 return before it and
                // the item count stops at 5.
                break;
        }
    }

    @Override
    public int getItemCount() {
        // The count is fixed at five, matching positions 0 to 4 in onBindViewHolder; any other
        // position would hit no row label and no listener.
        return 5;
    }

    /**
     * Each position is its own view type, so a holder is never reused for another row. This keeps
     * the casts in onBindViewHolder matching the layout chosen in onCreateViewHolder, where only
     * type 2 gets the jump-item layout.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }
}
