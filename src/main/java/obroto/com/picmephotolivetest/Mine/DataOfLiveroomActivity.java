/*
 * Lists per-live-room browse statistics ten at a time. loadData(page) fetches one page for the
 * stored userId. Page 1 empties the list and installs a fresh endless-scroll listener whose
 * onLoadMore asks for the next page; later pages append. A progress dialog opens at the start of
 * each request and is closed on the early return and in both network callbacks. The adapter shares
 * dataList by reference and is notified after each successful page.
 */
package obroto.com.picmephotolivetest.Mine;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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

import obroto.com.picmephotolivetest.Activity.LiveRoomList;
import obroto.com.picmephotolivetest.ApiUrls;
import obroto.com.picmephotolivetest.Model.LiveRoomModel;
import obroto.com.picmephotolivetest.R;
import obroto.com.picmephotolivetest.Util.ActivityUtils;
import obroto.com.picmephotolivetest.Util.DialogUtil;
import obroto.com.picmephotolivetest.Util.NetworkUtil;

/**
 * 浏览数据
 */
public class DataOfLiveroomActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    /**
     * Replaced on every page-1 load so exactly one listener drives further paging.
     */
    private LiveRoomList.EndlessScrollListener scrollListener;
    private ArrayList<LiveRoomModel> dataList = new ArrayList<>();
    private LiveRoomAdapter adapter;
    /**
     * Reset to 1 on a first-page load and incremented after each later page. The scroll listener
     * computes pages from its own argument, not from this field.
     */
    private int pageNo = 1;
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.normal_list_activity);
        this.context = this;
        ActivityUtils.StatusBarUtil.setStatusBarColor(this, Color.WHITE);
        initViews();
        recyclerView = findViewById(R.id.recycle);
        adapter = new LiveRoomAdapter(this, dataList);
        recyclerView.setAdapter(adapter);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        loadData(pageNo);
    }


    private void initViews() {
        TextView title = findViewById(R.id.nav_title);
        title.setText("浏览数据");
        ImageView backButton = findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        TextView submit = findViewById(R.id.submit);
        submit.setVisibility(View.GONE);

    }

    private void loadData(int page) {
        // The dialog opens before the login check, so the early return below must dismiss it.
        DialogUtil.showProgressDialog(this, "", "加载中");
        SharedPreferences preferences = getSharedPreferences("login", MODE_PRIVATE);
        int userId = preferences.getInt("userId", -100);
        // -100 is the preferences default, meaning no saved login; no request is made and a toast
        // asks the user to log in again.
        if (userId == -100) {
            DialogUtil.dismissProgressDialog();
            Toast.makeText(context, "用户信息错误请重新登录", Toast.LENGTH_SHORT).show();
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("userId", String.valueOf(userId));
        // The page number goes as text, with a fixed page size of 10.
        map.put("pageNo", page + "");
        map.put("pageSize", "10");
        NetworkUtil.newGetBuilder(ApiUrls.baseUrl + ApiUrls.liveStatisticsPath).addQueryParameter(map).build().getAsJSONObject(new JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                System.out.println(response);
                DialogUtil.dismissProgressDialog();
                try {
                    if (response.getString("ret_flag").equals("1")) {
                        if (page == 1) {
                            // Removing the list's own elements empties it, so a reload of page 1
                            // does not duplicate rows.
                            dataList.removeAll(dataList);
                            pageNo = 1;
                            // The old listener is detached before the new one is added, so two
                            // listeners never request pages at once.
                            recyclerView.removeOnScrollListener(scrollListener);
                            scrollListener = new LiveRoomList.EndlessScrollListener(layoutManager) {
                                @Override
                                public void onLoadMore(int page) {
                                    System.out.println("当前页" + page);
                                    // Requests the page after the one the listener reports; since
                                    // that is never page 1 here, loadData takes the append branch.
                                    loadData(page + 1);
                                }
                            };
                            recyclerView.addOnScrollListener(scrollListener);
                        } else {
                            pageNo++;
                        }
                        Gson gson = new Gson();
                        String data = response.getString("data");
                        // "data" is itself an object whose "result" field holds the array of
                        // rooms.
                        JSONObject json = new JSONObject(data);
                        String result = json.getString("result");
                        JSONArray jsonArray = new JSONArray(result);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            LiveRoomModel liveRoomModel = gson.fromJson(jsonArray.get(i).toString(), LiveRoomModel.class)
;
                            dataList.add(liveRoomModel);
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        // A ret_flag other than "1" leaves the list and paging state untouched and
                        // only shows a toast.
                        DialogUtil.showToast("数据错误，访问失败", context);
                    }
                } catch (JSONException e) {
                    DialogUtil.showToast("数据错误，访问失败", context);
                }
            }

            @Override
            public void onError(ANError anError) {
                DialogUtil.dismissProgressDialog();
                DialogUtil.showToast("网络或服务器故障", context);
            }
        });
    }


    public class LiveRoomAdapter extends RecyclerView.Adapter {

        Context context;
        LayoutInflater inflater;

        private ArrayList<LiveRoomModel> dataList;

        LiveRoomAdapter(Context context, ArrayList<LiveRoomModel> arrayList) {
            this.context = context;
            inflater = LayoutInflater.from(context);
            dataList = arrayList;
        }

        @Override
        @NonNull
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View view = inflater.inflate(R.layout.item_browse_statis, parent, false);
                return new LiveRoomViewHolder(view);
        }

        @Override
        @SuppressLint("SetTextI18n")
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // Rows map one-to-one to dataList, with no header offset.
            LiveRoomModel model = dataList.get(position);
            LiveRoomViewHolder viewHolder = (LiveRoomViewHolder) holder;
            viewHolder.number.setText(model.id + "");
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy .MM .dd");
            // createTime is used directly as epoch milliseconds and shown as "yyyy .MM .dd" in the
            // device time zone.
            String timeStr = simpleDateFormat.format(new Date(model.createTime));
            viewHolder.time.setText(timeStr);
            viewHolder.name.setText(model.name);
            viewHolder.browser.setText(model.viewNum + "");
            viewHolder.bigPic.setText(model.viewNumBigPic + "");
            viewHolder.downLoad.setText(model.downloadNum + "");

        }

        @Override
        public int getItemCount() {
            return dataList.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Returns the position as the view type, though onCreateViewHolder inflates the same
            // layout for every type.
            return position;
        }
    }

    private class LiveRoomViewHolder extends RecyclerView.ViewHolder {
        TextView number;
        TextView time;
        TextView name;
        TextView manNum;
        TextView browser;
        TextView bigPic;
        TextView downLoad;

        LiveRoomViewHolder(View itemView) {
            super(itemView);
            number = itemView.findViewById(R.id.number);
            time = itemView.findViewById(R.id.time);
            name = itemView.findViewById(R.id.name);
            manNum = itemView.findViewById(R.id.manNum);
            browser = itemView.findViewById(R.id.browser);
            bigPic = itemView.findViewById(R.id.bigPic);
            downLoad = itemView.findViewById(R.id.downLoad);
        }
    }
}
