/*
 * Shows a paged consumption list: a header row with the historical total, a placeholder row, then
 * one row per record. Each loadRecords(page) call sends two independent GETs. The first fetches
 * the paged record list; for page 1 it clears priceModels and installs a fresh endless-scroll
 * listener that requests further pages. The second fetches the history total and writes it into
 * the adapter's header text. The activity and RecordAdapter share the same priceModels list, so
 * records appended in the callback appear after notifyDataSetChanged, shifted down two rows.
 */
package obroto.com.picmephotolivetest.Activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import obroto.com.picmephotolivetest.ApiUrls;
import obroto.com.picmephotolivetest.Model.LiveRoomPriceModel;
import obroto.com.picmephotolivetest.R;
import obroto.com.picmephotolivetest.Util.DialogUtil;
import obroto.com.picmephotolivetest.Util.NetworkUtil;
import obroto.com.picmephotolivetest.Util.ActivityUtils.StatusBarUtil;
import obroto.com.picmephotolivetest.holder.ItemViewHolder;

public class ConsumeDetailActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    /**
     * Replaced on every page-1 load; the old listener is removed first so two listeners never both
     * trigger loads.
     */
    private LiveRoomList.EndlessScrollListener scrollListener;

    private ArrayList<LiveRoomPriceModel> priceModels = new ArrayList<>();
    private Context context;
    private RecordAdapter adapter;
    /**
     * Reset to 1 when page 1 arrives and increased by one for each later page that loads
     * successfully.
     */
    private int pageNo = 1;

    /**
     * Stays "0" until the history request answers, so the header shows 0 at first.
     */
    private String historyTotal = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.normal_list_activity);
        context = this;
        StatusBarUtil.setStatusBarColor(this, Color.WHITE);

        recyclerView = findViewById(R.id.recycle);
        // The adapter gets the activity's own list object, so later adds and clears are seen
        // without passing it a new list.
        adapter = new RecordAdapter(this, historyTotal, priceModels);
        recyclerView.setAdapter(adapter);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        loadRecords(pageNo);
        setupViews();

    }

    private void setupViews() {
        TextView title = findViewById(R.id.nav_title);
        title.setText("结算细明");
        ImageView imageView = findViewById(R.id.back);
        imageView.setOnClickListener((View view) -> {
            finish();
        });
        // The shared layout's submit button is hidden because this screen only displays data.
        TextView saveBtn = this.findViewById(R.id.submit);
        saveBtn.setVisibility(View.GONE);
    }

    private void loadRecords(int page) {
        // The dialog is shown before the userId check, so each exit path dismisses it: the
        // missing-user return, the list response and the list error. The history request never
        // touches it.
        DialogUtil.showProgressDialog(ConsumeDetailActivity.this, "", "加载中");
        // -100 is the default when no userId is stored; in that case neither request is sent.
        int userId = ConsumeDetailActivity.this.getSharedPreferences("login", MODE_PRIVATE).getInt("userId", -100);
        if (userId == -100) {
            DialogUtil.dismissProgressDialog();
            Toast.makeText(context, "用户信息错误请重新登录", Toast.LENGTH_SHORT).show();
            return;
        }
        Map<String, String> requestParams = new HashMap<>();
        requestParams.put("userId", String.valueOf(userId));
        requestParams.put("pageNo", page + "");
        // Pages are fixed at 10 records, so the endless-scroll listener asks for more once the
        // loaded records have been scrolled through.
        requestParams.put("pageSize", "10");
        NetworkUtil.newGetBuilder(ApiUrls.baseUrl + ApiUrls.consumeRecordListPath)
                .addQueryParameter(requestParams)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("", response.toString());
                DialogUtil.dismissProgressDialog();
                try {
                    // ret_flag is read as text here and compared with "1"; any other value falls
                    // to the error toast below.
                    if (response.getString("ret_flag").equals("1")) {
                        if (page == 1) {
                            // Removing the list from itself empties it, so a page-1 load starts
                            // from no records instead of appending to old ones.
                            priceModels.removeAll(priceModels);
                            pageNo = 1;
                            recyclerView.removeOnScrollListener(scrollListener);
                            // The next page number comes from the listener's own counter
                            // (current_page + 1), not from pageNo.
                            scrollListener = new LiveRoomList.EndlessScrollListener(layoutManager) {
                                @Override
                                public void onLoadMore(int current_page) {
                                    System.out.println("当前页" + current_page);

                                    loadRecords(current_page + 1);
                                }
                            };
                            recyclerView.addOnScrollListener(scrollListener);
                        } else {
                            pageNo += 1;
                        }

                        Gson gson = new Gson();

                        String dataStr = response.getString("data");

                        // "data" is a JSON string whose "result" field is itself a string holding
                        // the record array, hence the two parsing steps.
                        String resultString = new JSONObject(dataStr).getString("result");
                        JSONArray accountArr = new JSONArray(resultString);

                        for (int i = 0; i < accountArr.length(); i++) {
                            // Each element is mapped by Gson into a LiveRoomPriceModel and
                            // appended, so pages build up in arrival order.
                            LiveRoomPriceModel order = gson.fromJson(accountArr.get(i).toString(), LiveRoomPriceModel.class);
                            priceModels.add(order);
                        }

                        Log.d("数量", priceModels.size() + "");
                        adapter.notifyDataSetChanged();
                    } else {
                        DialogUtil.showToast("数据错误0，访问失败", context);
                    }
                } catch (JSONException e) {
                    System.out.println(e.getMessage());
                    DialogUtil.showToast("数据错误，访问失败", context);
                }
            }

            @Override
            public void onError(ANError anError) {
                System.out.println(anError);
                DialogUtil.dismissProgressDialog();
                DialogUtil.showToast("网络或服务器故障", context);
            }
        });
        //加载历史消费
        NetworkUtil.newGetBuilder(ApiUrls.baseUrl + ApiUrls.consumeHistoryPath)
                .addQueryParameter("userId", userId + "")
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {

            @Override
            public void onResponse(JSONObject response) {
                System.out.println(response);
                try {
                    // The whole "data" value is used as the total and shown after "历史消费：" in row
                    // 0.
                    historyTotal = response.getString("data");
                    if (historyTotal == null) {
                        historyTotal = "0";
                    }
                    adapter.historyText = historyTotal;
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    DialogUtil.showToast("数据错误，访问失败", context);
                }
            }

            @Override
            public void onError(ANError anError) {
                DialogUtil.showToast("网络或服务器故障", context);
            }
        });

    }

    /**
     * Rows are the history header at 0, an empty placeholder at 1, and record i at position i + 2.
     */
    private class RecordAdapter extends RecyclerView.Adapter {
        Context context;
        LayoutInflater inflater;
        private String historyText;
        private ArrayList<LiveRoomPriceModel> priceModels;

        private RecordAdapter(Context context, String historyText, ArrayList<LiveRoomPriceModel> priceModels) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            this.historyText = historyText;
            this.priceModels = priceModels;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // The view type equals the position, so 0 gets the header, 1 the item_noting
            // placeholder, and every position of 2 or more a record row with its own type.
            if (viewType == 0) {
                View view = inflater.inflate(R.layout.item_history_result, parent, false);
                return new HistoryHolder(view);
            } else if (viewType == 1) {
                View view = inflater.inflate(R.layout.item_noting, parent, false);
                return new ItemViewHolder(view);
            } else {
                View view = inflater.inflate(R.layout.item_singlelive_result, parent, false);
                return new RecordHolder(view);
            }

        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // Position 1 is the placeholder and is left unbound.
            if (position == 0) {
                HistoryHolder h = (HistoryHolder) holder;
                h.titleText.setText("历史消费：" + historyText);
            } else if (position > 1) {
                RecordHolder h = (RecordHolder) holder;
                // The offset of two maps rows to records, so position 2 shows priceModels.get(0).
                h.numberText.setText("直播编号：" + priceModels.get(position - 2).getLiveId());
                h.nameText.setText(priceModels.get(position - 2).getLiveName());
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                // createTime is passed to Date as milliseconds since the epoch and shown as a date
                // only, in the device's time zone.
                String showTime = formatter.format(new Date(priceModels.get(position - 2).getCreateTime()));
                h.timeText.setText(showTime);
                // The amount is shown as a charge, with a minus sign before the currency symbol.
                h.priceText.setText("-¥" + priceModels.get(position - 2).getMoney());
            }
        }

        @Override
        public int getItemCount() {
            // Always at least two rows, so the header and placeholder show even before any record
            // arrives or when the list is empty.
            return 2 + priceModels.size();
        }

        @Override
        public int getItemViewType(int position) {
            return position;
        }
    }

    public static class RecordHolder extends RecyclerView.ViewHolder {
        public TextView numberText, timeText, nameText, priceText;

        public RecordHolder(View view) {
            super(view);
            numberText = view.findViewById(R.id.number);
            timeText = view.findViewById(R.id.time);
            nameText = view.findViewById(R.id.name);
            priceText = view.findViewById(R.id.price);
        }
    }

    private class HistoryHolder extends RecyclerView.ViewHolder {
        private TextView titleText;

        HistoryHolder(View view) {
            super(view);
            titleText = view.findViewById(R.id.title11);
        }
    }


}
