/*
 * Shows the logged-in user's commission records and two totals. onCreate reads userId from the
 * "login" preferences and attaches the adapter to the shared brokerages list. It then calls
 * loadData, whose network callback appends parsed records to that same list, fills the totals and
 * notifies the adapter. The list has a fixed settlement-notice header at position 0, and record
 * rows follow it, shifted by one.
 */
package obroto.com.picmephotolivetest.Mine;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

import obroto.com.picmephotolivetest.Activity.BindingAlipayAvtivity;
import obroto.com.picmephotolivetest.ApiUrls;
import obroto.com.picmephotolivetest.Activity.SetupLiveTeamActivity;
import obroto.com.picmephotolivetest.DensityUtil;
import obroto.com.picmephotolivetest.Model.BrokerageModel;
import obroto.com.picmephotolivetest.R;
import obroto.com.picmephotolivetest.Util.ActivityUtils;
import obroto.com.picmephotolivetest.Util.NetworkUtil;

/**
 * 佣金收入流水
 */
public class BrokerageDetailActivity extends Activity {
    /**
     * The adapter holds this same list object, so items added in loadData become visible after
     * notifyDataSetChanged. It is never cleared, so each loadData call appends.
     */
    ArrayList<BrokerageModel> brokerages = new ArrayList<>();
    int userId;
    BrokerageAdapter adapter;
    private TextView historyAccountView;
    private TextView waitAccountView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brokerage_detail);
        ActivityUtils.StatusBarUtil.setStatusBarMode(this, false);
        SharedPreferences sharedPreferences = getSharedPreferences("login", MODE_PRIVATE);
        // -100 is the default when no user is stored. Unlike the browse-data screen, it is sent to
        // the server without a check.
        userId = sharedPreferences.getInt("userId", -100);
        initViews();
        RecyclerView recyclerView = findViewById(R.id.recycle);
        // The adapter is attached before loadData, so the asynchronous callback always has an
        // adapter to notify.
        adapter = new BrokerageAdapter(this, brokerages);
        recyclerView.setAdapter(adapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        loadData();
    }

    private void initViews() {
        TextView textView = findViewById(R.id.nav_title);
        textView.setText("我的佣金");
        ImageView imageView = findViewById(R.id.back);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        TextView rightText = findViewById(R.id.rightText);
        rightText.setVisibility(View.VISIBLE);
        rightText.setText("支付宝账号");
        rightText.setTextColor(getResources().getColor(R.color.white));
        rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(BrokerageDetailActivity.this, BindingAlipayAvtivity.class);
                BrokerageDetailActivity.this.startActivity(intent);
            }
        });

        historyAccountView = findViewById(R.id.history_account);
        waitAccountView = findViewById(R.id.wait_account);
    }

    private void loadData(){
        // GET request with userId as text. The response is expected to carry a "data" array of
        // records and an "other_data" array of totals.
        NetworkUtil.newGetBuilder(ApiUrls.baseUrl + ApiUrls.inviBonusListPath).addQueryParameter("userId", userId + "").build().getAsJSONObject(new JSONObjectRequestListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onResponse(JSONObject response) {
                System.out.println(response + "佣金");
                try {
                    Gson gson = new Gson();
                    String data = response.getString("data");
                    JSONArray jsonArray = new JSONArray(data);
                    // Each array element is turned back into text and mapped by Gson onto
                    // BrokerageModel, in server order.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        BrokerageModel brokerageItem = gson.fromJson(jsonArray.get(i).toString(), BrokerageModel.class)
;
                        brokerages.add(brokerageItem);
                    }
                    // Index 1 feeds the history total and index 0 the pending one: for other_data
                    // [120, 3400] the screen shows history ¥3400 and pending ¥120.
                    JSONArray totals = new JSONArray(response.getString("other_data"));
                    //历史，待
                    historyAccountView.setText("¥" + totals.get(1).toString());
                    waitAccountView.setText("¥" + totals.get(0).toString());

                    // One catch covers the whole block and discards the exception, and onError is
                    // empty, so a failure shows no message. An exception after some records were
                    // added skips this notify.
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {

                }
            }

            @Override
            public void onError(ANError anError) {

            }
        });
    }


    /**
     * Row 0 is the notice header and row n shows items[n-1], so the row count is always one more
     * than the list size.
     */
    private class BrokerageAdapter extends RecyclerView.Adapter {
        public int selectedPosition;
        ArrayList<BrokerageModel> items;
        Context context;
        LayoutInflater inflater;

        BrokerageAdapter(Context context, ArrayList<BrokerageModel> items) {
            this.items = items;
            this.context = context;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        @NonNull
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // getItemViewType returns the position, so only position 0 gets view type 0. Every
            // other row has its own type, and a recycled holder is only reused at its own
            // position.
            if (viewType == 0) {
                View view = inflater.inflate(R.layout.item_title_content, parent, false);
                // Reuses the member holder from the team screen for its titleView and marginLine;
                // the header is restyled white with blue text and hides the margin line.
                SetupLiveTeamActivity.MemberHolder holder = new SetupLiveTeamActivity.MemberHolder(view);
                holder.titleView.setBackgroundColor(getResources().getColor(R.color.white));
                holder.titleView.setTextColor(getResources().getColor(R.color.bluetext));
                holder.titleView.setText("结算说明：每满1000元可向客服申请提现");
                ViewGroup.LayoutParams lp = view.getLayoutParams();
                // Fixes the header height at 35 dp converted to pixels for the device density.
                lp.height = DensityUtil.dpToPx(context, 35);
                view.setLayoutParams(lp);
                holder.marginLine.setVisibility(View.INVISIBLE);
                return holder;
            } else {
                View view = inflater.inflate(R.layout.item_singlelive_result_2, parent, false);
                return new BrokerageViewHolder(view);
            }
        }

        @Override
        @SuppressLint({"SetTextI18n", "ResourceAsColor"})
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // Position 0 needs no binding because its text is set when the holder is created. For
            // position 3 the record is items.get(2).
            if (position > 0) {
                BrokerageModel model = items.get(position - 1);
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                // createTime arrives as text of epoch milliseconds and is parsed to a long, so
                // non-numeric text throws NumberFormatException. It is formatted as yyyy-MM-dd in
                // the device's default time zone.
                String timeStr = simpleDateFormat.format(new Date(Long.parseLong(model.createTime)));
                BrokerageViewHolder brokerageViewHolder = (BrokerageViewHolder) holder;
                brokerageViewHolder.number.setText(model.liveName + "");
                brokerageViewHolder.price.setText("费用： " + model.money + "¥");
                brokerageViewHolder.time.setText(timeStr);
                brokerageViewHolder.name.setText("编号：" + model.orderUserId);
                // State 1 means settled: label "已结算", flat grey card and darker text. Any other
                // state gets the pending label and background only.
                if (model.state == 1) {
                    brokerageViewHolder.stateText.setText("已结算");
                    brokerageViewHolder.stateText.setBackground(getDrawable(R.drawable.brokerage_detail_state_bg));
                    brokerageViewHolder.price.setTextColor(getResources().getColor(R.color.black));
                    brokerageViewHolder.layout.setElevation(0);
                    brokerageViewHolder.layout.setBackground(getDrawable(R.color.gray_cellMargin));
                    brokerageViewHolder.time.setTextColor(getResources().getColor(R.color.grayText_a));
                    brokerageViewHolder.number.setTextColor(getResources().getColor(R.color.grayDark));
                } else {
                    brokerageViewHolder.stateText.setText("待结算");
                    brokerageViewHolder.stateText.setBackground(getDrawable(R.drawable.brokerage_detail_state_bg_waite));
                }
            }
        }

        @Override
        public int getItemCount() {
            return items.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            return position;
        }
    }

    /**
     * Looks up the record row's views once, so onBindViewHolder can set them without searching the
     * layout.
     */
    public static class BrokerageViewHolder extends RecyclerView.ViewHolder {
        TextView number;
        TextView time;
        TextView name;
        TextView price;
        TextView stateText;
        RelativeLayout layout;

        BrokerageViewHolder(View itemView) {
            super(itemView);
            number = itemView.findViewById(R.id.number);
            time = itemView.findViewById(R.id.time);
            name = itemView.findViewById(R.id.name);
            price = itemView.findViewById(R.id.price);
            stateText = itemView.findViewById(R.id.state_tv);
            layout = itemView.findViewById(R.id.relativelayout);
        }
    }
}
