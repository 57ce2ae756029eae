/*
 * Lists the logged-in user's reservation-info records and opens the editor for a new one. The live
 * room comes in under "model"; its yuyueId, as text or "0" when null, goes to
 * ReserveInformationListAdapter together with the shared reserveInfos list. loadReserveList runs
 * on every onResume and on each pull-to-refresh. It reads the user id from the "login"
 * preferences, requests the list, and on ret_flag "1" refills reserveInfos in place before the
 * adapter is notified on the main thread. deleteReserve removes one record on the server and
 * reloads. Both the back arrow and the back key return the live room with result code 1.
 */
package obroto.com.picmephotolivetest.Activity.NewLiveroom;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import obroto.com.picmephotolivetest.ApiUrls;
import obroto.com.picmephotolivetest.Model.LiveRoomModel;
import obroto.com.picmephotolivetest.Model.ReserveInfomationModel;
import obroto.com.picmephotolivetest.R;
import obroto.com.picmephotolivetest.Util.ActivityUtils.StatusBarUtil;
import obroto.com.picmephotolivetest.Util.NetworkUtil;
import obroto.com.picmephotolivetest.adapter.ReserveInformationListAdapter;

public class ReserveInformationListActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {

    private Context context;
    private SwipeRefreshLayout refreshLayout;
    private ReserveInformationListAdapter adapter;
    /**
     * Never reassigned here, so each tap on the add row sends this same default model to the
     * editor.
     */
    private ReserveInfomationModel reserveInfo=new ReserveInfomationModel();
    /**
     * The same list object is given to the adapter and is only cleared and refilled, never
     * replaced, so the adapter keeps seeing the current records.
     */
    private ArrayList<ReserveInfomationModel> reserveInfos=new ArrayList<>();
    private LiveRoomModel liveRoom;
    /**
     * Stays "0" when the live room has no yuyueId.
     */
    private String reserveId="0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reserveinformation_list);
        context=this;
        liveRoom= (LiveRoomModel) getIntent().getSerializableExtra("model");
        if (liveRoom.yuyueId!=null){
            reserveId=String.valueOf(liveRoom.yuyueId);
        }
        StatusBarUtil.setStatusBarColor(this,Color.WHITE);
        initViews();
    }

    private void initViews(){
        adapter=new ReserveInformationListAdapter(context,reserveInfos,reserveId, liveRoom);
        RecyclerView recyclerView=findViewById(R.id.recycle);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
        LinearLayout addLayout=findViewById(R.id.add_layout);
        addLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(context,ReserveInformationActivity.class);
                intent.putExtra("RImodel",reserveInfo);
                // Started without a request for a result; the list is brought up to date by the
                // reload in onResume when this screen shows again.
                context.startActivity(intent);
            }
        });
        ImageView back=findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does the same as onBackPressed, so both ways out send the live room back with
                // result code 1.
                Intent intent=new Intent();
                intent.putExtra("model",liveRoom);
                setResult(1,intent);
                finish();
            }
        });

        refreshLayout=findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void onBackPressed() {
        Intent intent=new Intent();
        intent.putExtra("model",liveRoom);
        setResult(1,intent);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first show and again after returning from the editor, so new records appear
        // without a manual refresh.
        loadReserveList();
    }

    private void loadReserveList(){
        SharedPreferences loginKeys = context.getSharedPreferences("login", Context.MODE_PRIVATE);
        // -100 marks a missing login: the load is skipped and a toast is shown instead.
        int userId = loginKeys.getInt("userId", -100);
        if (userId==-100){
            Toast.makeText(context,"用户信息错误请重新登录",Toast.LENGTH_SHORT).show();
            return;
        }
        Log.d("TAGRIL", String.valueOf(userId));
       String url=ApiUrls.baseUrl + ApiUrls.yuyueListPath;
        NetworkUtil.request(url)
                .addQueryParameter("userId", String.valueOf(userId))
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {
                            String ret_flag = jsonObject.getString("ret_flag");
                            // The spinner stops as soon as a flag is read. A flag other than "1"
                            // leaves the current list unchanged.
                            refreshLayout.setRefreshing(false);
                            if (ret_flag.equals("1")) {
                                Gson gson = new Gson();
                                String dataStr = jsonObject.getString("data");
                                // The data field is read as text and then parsed as an array. If
                                // this throws, the catch below keeps the old list, since clear
                                // runs only after parsing succeeds.
                                JSONArray dataArray = new JSONArray(dataStr);
                                reserveInfos.clear();
                                for (int i = 0; i < dataArray.length(); i++) {
                                    String itemJson = dataArray.get(i).toString();

                                    // Gson turns each array element into its own model object, in
                                    // server order.
                                    ReserveInfomationModel reserveInfomation = gson.fromJson(itemJson, new TypeToken<ReserveInfomationModel>() {
                                    }.getType());

                                    reserveInfos.add(reserveInfomation);
                                }

                                Log.d("TAGRIL", jsonObject.toString());
                                // The notify is posted to the main looper so the adapter is always
                                // updated on the UI thread, whichever thread delivered this
                                // callback.
                                Handler mainHandler = new Handler(Looper.getMainLooper());
                                Runnable myRunnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        adapter.notifyDataSetChanged();
                                    }
                                };
                                mainHandler.post(myRunnable);

                            }
                        }catch (Exception e){
                            // Any missing field or parse failure is only logged, and the spinner
                            // still stops.
                            Log.d("TAGRIL",e.toString());
                            refreshLayout.setRefreshing(false);
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        Log.d("TAGRIL", anError.toString());
                        // A network or HTTP error is only logged, and the spinner stops so the
                        // user can pull again.
                        refreshLayout.setRefreshing(false);
                    }
                });

    }

    /**
     * Deletes the record with this id on the server and reloads the list. Other flags and errors
     * are only logged or ignored.
     */
    public void deleteReserve(int id){
        String url=ApiUrls.baseUrl + ApiUrls.yuyueDeletePath;
        NetworkUtil.request(url)
                .addQueryParameter("id", String.valueOf(id))
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {
                            String ret_flag = jsonObject.getString("ret_flag");
                            if (ret_flag.equals("1")) {
                                // On success the whole list is fetched again from the server
                                // rather than the row being removed locally.
                                loadReserveList();
                                Toast.makeText(context,"删除成功",Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            Log.d("TAGRII",e.toString());
                        }
                    }
                    @Override
                    public void onError(ANError anError) {
                        Log.d("TAGRII", anError.toString());
                    }
                });
    }

    @Override
    public void onRefresh() {
        // Called by the SwipeRefreshLayout when the user pulls down; each of loadReserveList's
        // server callbacks, success or error, stops the spinner, though the early return for a
        // missing user id leaves it running.
        loadReserveList();
    }
}
