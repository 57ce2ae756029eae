/*
 * Lets the user edit a live room's region and street address, then hands the edited LiveRoomModel
 * back to the caller. onCreate reads the model from the "model" extra and gives the same instance
 * to AddressAdapter, whose region picker and address text watcher write straight into it. The
 * confirm button returns that instance under "model" with result code 1, so edits reach the caller
 * only through that button. The back arrow closes the screen without setting a result.
 */
package obroto.com.picmephotolivetest.Activity.NewLiveroom;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.qqtheme.framework.entity.City;
import cn.qqtheme.framework.entity.County;
import cn.qqtheme.framework.entity.Province;
import cn.qqtheme.framework.picker.AddressPicker;
import cn.qqtheme.framework.util.ConvertUtils;

import com.google.gson.Gson;

import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;

import obroto.com.picmephotolivetest.DensityUtil;
import obroto.com.picmephotolivetest.Model.LiveRoomModel;
import obroto.com.picmephotolivetest.R;
import obroto.com.picmephotolivetest.Util.ActivityUtils.StatusBarUtil;
import obroto.com.picmephotolivetest.adapter.SetupLiveRoomAdapter;

public class AddressEditActivity extends AppCompatActivity {
    Context context;
    LiveRoomModel roomModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.actvt_setup_liveroom);
        StatusBarUtil.setStatusBarColor(this, Color.WHITE);
        context = this;
        // The model must arrive in the "model" extra, because the adapter and the confirm handler
        // both use it without a null check.
        roomModel = (LiveRoomModel) getIntent().getSerializableExtra("model");
        initNavigation();

        TextView rightText = findViewById(R.id.submit);
        rightText.setText("确定");
        rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent result = new Intent();
                result.putExtra("model", roomModel);
                // The result code is 1 rather than RESULT_OK, so the calling activity has to test
                // for 1 to pick up the model.
                setResult(1, result);
                finish();
            }
        });

        RecyclerView recyclerView = findViewById(R.id.recycle);
        recyclerView.setAdapter(new AddressAdapter(this, roomModel));
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
    }

    private void initNavigation() {
        TextView navText = findViewById(R.id.nav_title);
        navText.setText("活动地址");
        ImageView backIcon = findViewById(R.id.back);
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Shows exactly two rows: position 0 opens a province/city/county picker for the region, and
     * position 1 is a text field for the detailed address.
     */
    public class AddressAdapter extends RecyclerView.Adapter {
        Context context;
        LayoutInflater inflater;
        LiveRoomModel roomModel;

        AddressAdapter(Context context, LiveRoomModel roomModel) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            this.roomModel = roomModel;
        }

        /**
         * Each position is its own view type, so onCreateViewHolder can choose the layout by
         * position: 0 gets the jump-item layout and 1 gets the edit-text layout.
         */
        @Override
        public int getItemViewType(int position) {
            return position;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == 0) {
                View rootView = inflater.inflate(R.layout.item_setup_liveroom_activitytype, parent, false);
                return new SetupLiveRoomAdapter.JumpItemViewHolder(rootView);
            }
            if (viewType == 1) {
                View rootView = inflater.inflate(R.layout.item_title_editlines, parent, false);
                return new SetupLiveRoomAdapter.EditTextViewHolder(rootView);
            }
            // Only types 0 and 1 occur here, because getItemCount returns 2 and the view type
            // equals the position.
            return null;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (position == 0) {
                final SetupLiveRoomAdapter.JumpItemViewHolder jumpItemViewHolder
                        = (SetupLiveRoomAdapter.JumpItemViewHolder) holder;
                // Starts with the region already stored in the model; the text is replaced on
                // screen once a new region is picked.
                jumpItemViewHolder.contentText.setText(roomModel.region);
                jumpItemViewHolder.titleText.setText("所在地区：");
                jumpItemViewHolder.statusText.setVisibility(View.INVISIBLE);
                jumpItemViewHolder.markText.setVisibility(View.INVISIBLE);

                jumpItemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The province list is parsed afresh from the city.json asset on every
                        // tap, and each element of the top-level JSON array becomes one Province
                        // through Gson.
                        ArrayList<Province> provinces = new ArrayList<>();
                        try {
                            InputStream json = context.getAssets().open("city.json");
                            String jsonString = ConvertUtils.toString(json);
                            JSONArray jsonArray = new JSONArray(jsonString);
                            Gson gson = new Gson();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                Province p = gson.fromJson(jsonArray.get(i).toString(), Province.class);
                                provinces.add(p);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The cast needs this adapter's context to be the AddressEditActivity
                        // itself, which onCreate ensures by passing this.
                        AddressPicker picker = new AddressPicker(((AddressEditActivity) context), provinces);
                        // Back presses and outside touches do not dismiss the picker.
                        picker.setCancelable(false);
                        picker.setHeight(DensityUtil.dpToPx(context, 300));
                        picker.setTextColor(Color.BLACK);
                        picker.setCancelTextColor(Color.RED);
                        picker.setSubmitTextColor(Color.BLACK);
                        picker.setLabelTextColor(Color.BLACK);
                        picker.setLineColor(Color.BLACK);
                        picker.setTopLineColor(Color.BLACK);
                        picker.setOnAddressPickListener(new AddressPicker.OnAddressPickListener() {
                            @Override
                            public void onAddressPicked(Province province, City city, County county) {
                                //达成文字
                                String textStr = province.getName() + city.getName() + county.getName();
                                // The three names are joined with no separator: picking 广东省, 广州市,
                                // 天河区 gives region "广东省广州市天河区". Province and city are also stored
                                // on their own, while the county is kept only inside region.
                                jumpItemViewHolder.contentText.setText(textStr);
                                //更新model
                                roomModel.region = textStr;
                                roomModel.province = province.getName();
                                roomModel.city = city.getName();
                            }
                        });
                        picker.show();
                    }
                });
            } else {
                final SetupLiveRoomAdapter.EditTextViewHolder editTextViewHolder
                        = (SetupLiveRoomAdapter.EditTextViewHolder) holder;
                // Pre-fills the field from the model's current address.
                editTextViewHolder.editText.setText(roomModel.address);
                editTextViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping anywhere on the row makes the edit text focusable.
                        editTextViewHolder.editText.setFocusable(true);
                    }
                });

                editTextViewHolder.editText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Every change is written straight into the shared model, so the confirm
                        // button returns the latest text without reading the view.
                        roomModel.address = s.toString();
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // Fixed at two rows: region and address.
            return 2;
        }
    }
}
