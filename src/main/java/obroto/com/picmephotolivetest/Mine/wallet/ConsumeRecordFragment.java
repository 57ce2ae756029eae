/*
 * Lists the logged-in user's consumption records page by page in a pull-to-refresh RecyclerView.
 * onCreateView builds the list once and requests page 1; pulling down also requests page 1, and
 * the endless scroll listener requests further pages. Each request reads the stored user id and
 * queries the consume-record endpoint ten rows at a time. On success it either replaces or appends
 * to the records list that the adapter shows. Every outcome (success, a server error flag, bad
 * JSON or a network failure) stops the refresh spinner.
 */
package obroto.com.picmephotolivetest.Mine.wallet;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import obroto.com.picmephotolivetest.Activity.LiveRoomList;
import obroto.com.picmephotolivetest.ApiUrls;
import obroto.com.picmephotolivetest.Mine.orders.OrderListAdapter;
import obroto.com.picmephotolivetest.Model.LiveDetailPriceModel;
import obroto.com.picmephotolivetest.Model.LiveRoomPriceModel;
import obroto.com.picmephotolivetest.R;
import obroto.com.picmephotolivetest.Util.DialogUtil;
import obroto.com.picmephotolivetest.Util.NetworkUtil;

public class ConsumeRecordFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private OrderListAdapter adapter;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private View  rootView;
    /**
     * Shared with the adapter by reference, so it is changed in place and notifyDataSetChanged is
     * called rather than the list being replaced.
     */
    private ArrayList<LiveRoomPriceModel> records = new ArrayList<>();
    private LinearLayoutManager layoutManager;
    private LiveRoomList.EndlessScrollListener scrollListener;
    /**
     * Reset to 1 when a first page arrives and increased by one for each later page; the first
     * load passes its starting value of 1.
     */
    private int page = 1;

    LiveDetailPriceModel priceModel = new LiveDetailPriceModel();
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation and the first request happen only once. Later calls reuse the cached view and
        // keep the rows already loaded.
        if(rootView == null){
            rootView = inflater.inflate(R.layout.fragment_order_form, container, false);
            this.recyclerView = rootView.findViewById(R.id.recycle);
            adapter = new OrderListAdapter(getActivity(), records);
            recyclerView.setAdapter(adapter);
            layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(layoutManager);
            this.refreshLayout = rootView.findViewById(R.id.down_refresh);
            refreshLayout.setOnRefreshListener(this);
            loadPage(page);
        }
        return rootView;
    }
    @Override
    public void onRefresh() {
        // With a zero delay the load is posted to the current thread's message queue, so it runs
        // after onRefresh returns rather than inside it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadPage(1);
            }
        }, 0);

    }

    private void loadPage(int pageNo)
    {
        SharedPreferences preferences = Objects.requireNonNull(getActivity()).getSharedPreferences("login", Context.MODE_PRIVATE);
        int userId = preferences.getInt("userId", -100);

        // -100 is the default when no userId is stored. In that case a toast is shown, the spinner
        // stops and no request is made.
        if (userId == -100) {
            Toast.makeText(getActivity(), "用户信息错误请重新登录", Toast.LENGTH_SHORT).show();
            refreshLayout.setRefreshing(false);
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("userId", String.valueOf(userId));
        // Query values are sent as strings; pageNo is passed as given and the page size is fixed
        // at 10.
        params.put("pageNo", ""+pageNo);
        params.put("pageSize", "10");

        NetworkUtil.newGetBuilder(ApiUrls.baseUrl + ApiUrls.consumeRecordListPath)
                .addQueryParameter(params)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {

                    @Override

                    public void onResponse(JSONObject response) {

                        try

                        {

                            String ret_flag = response.getString("ret_flag");

                            // Only a ret_flag of "1" counts as success; any other value shows an
                            // error toast and leaves the list unchanged.
                            if (ret_flag.equals("1")) {
                                // A first-page response clears the old rows only at this point, so
                                // the list keeps its previous content until new data arrives. A
                                // fresh scroll listener also replaces the old one before any rows
                                // are added.
                                if(pageNo == 1)
                                {
                                    records.removeAll(records);
                                    page = 1;
                                    recyclerView.removeOnScrollListener(scrollListener);
                                    scrollListener = new LiveRoomList.EndlessScrollListener(layoutManager) {
                                        @Override
                                        public void onLoadMore(int page) {
                                            System.out.println("当前页"+page);
                                            // Loads the page after the one the listener reports;
                                            // for example, a report of 1 requests page 2.
                                            loadPage(page+1);
                                        }
                                    };
                                    recyclerView.addOnScrollListener(scrollListener);
                                }
                                else
                                {
                                    page++;
                                }
                                Gson gson = new Gson();

                                // The payload is nested: data holds an object whose result field
                                // holds the array of records. Each record is parsed back from text
                                // into a LiveRoomPriceModel.
                                String data = response.getString("data");
                                JSONObject pages = new JSONObject(data);
                                String result = pages.getString("result");

                                JSONArray resultArr = new JSONArray(result);

                                for(int i=0;i<resultArr.length();i++)
                                {
                                    LiveRoomPriceModel record=gson.fromJson(resultArr.get(i).toString(),LiveRoomPriceModel.class)
;
                                    records.add(record);
                                }

                                // The adapter is refreshed once, after all rows of the page have
                                // been added.
                                adapter.notifyDataSetChanged();

                                refreshLayout.setRefreshing(false);

                            } else {
                                DialogUtil.showToast("数据错误0，访问失败", getActivity());
                                refreshLayout.setRefreshing(false);
                            }

                        } catch (
                                JSONException e)

                        {
                            // Any missing key or malformed JSON text met in the parsing above is
                            // handled here with an error toast.
                            System.out.println(e.getMessage());
                            DialogUtil.showToast("数据错误，访问失败" , getActivity());
                            refreshLayout.setRefreshing(false);
                        }

                    }

                    @Override
                    public void onError(ANError error) {
                        // Network and server failures reported by the request library end here,
                        // and the list keeps its current rows.
                        System.out.println(error);
                        DialogUtil.showToast("网络或服务器故障", getActivity());
                        refreshLayout.setRefreshing(false);
                    }

                });
    }
}
