/*
 * Lets the user edit the live room's whole flow list and hands the edited model back to the
 * caller. The LiveRoomModel arrives under the "roomModel" extra and is given to
 * FlowProgrammeAdapter, which shows the rows. Confirming drops incomplete flows and returns the
 * model under "model" with result code 1. A child screen opened with request code 0 can send back
 * a model whose flows replace this one's, after which the list is redrawn.
 */
package obroto.com.picmephotolivetest.Activity.NewLiveroom;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import obroto.com.picmephotolivetest.Model.LiveRoomModel;
import obroto.com.picmephotolivetest.R;
import obroto.com.picmephotolivetest.Util.ActivityUtils.StatusBarUtil;
import obroto.com.picmephotolivetest.adapter.FlowProgrammeAdapter;

public class DividedDateProgrammeActivity extends AppCompatActivity {
    Context context;
    LiveRoomModel liveRoom;
    private RecyclerView recyclerView;
    private FlowProgrammeAdapter adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.actvt_setup_liveroom);
        context=this;
        StatusBarUtil.setStatusBarColor(this,Color.WHITE);
        // The incoming key is "roomModel" but the result goes out under "model", so callers must
        // use both keys.
        liveRoom= (LiveRoomModel) getIntent().getSerializableExtra("roomModel");
        TextView submit=findViewById(R.id.submit);
        submit.setText("确定");
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // drop flows with an empty time or name
                for (int i=liveRoom.flows.size()-1;i>=0;i--){
                    if (liveRoom.flows.get(i).timeStr.length()==0||liveRoom.flows.get(i).name.length()==0){
                        liveRoom.flows.remove(i);
                    }
                }
                Intent intent=new Intent();
                intent.putExtra("model",liveRoom);
                // The result code is 1, not RESULT_OK, so the caller's onActivityResult has to
                // test for 1.
                setResult(1,intent);
                finish();
            }
        });
        initTitleBar();
        recyclerView=findViewById(R.id.recycle);
        adapter=new FlowProgrammeAdapter(this,liveRoom,0,0);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this,RecyclerView.VERTICAL,false));
    }

    private void initTitleBar(){
        TextView title=findViewById(R.id.nav_title);
        title.setText("日期分组");
        ImageView back=findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode==0){
            if (resultCode==1){
                LiveRoomModel roomModel= (LiveRoomModel) data.getSerializableExtra("model");
                // Only the flows list is taken from the returned model; every other field of
                // liveRoom stays as it was, and data is assumed non-null when the code is 1.
                liveRoom.flows=roomModel.flows;
            }
        }
        // Runs for every result, including cancels. Setting the adapter again makes the
        // RecyclerView drop its views and bind every row afresh, so the rows show the current
        // flows.
        recyclerView.setAdapter(adapter);
    }
}
