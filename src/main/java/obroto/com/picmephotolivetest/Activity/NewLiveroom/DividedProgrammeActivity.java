/*
 * Edits the flows of one date of the live room. The date is picked by the "index" extra as an
 * index into liveRoom.flowDates and is shown as the title. FlowProgrammeAdapter, built with 1 and
 * that index, exposes visibleFlows, the rows being edited. Confirming keeps only the complete
 * edited rows and removes from liveRoom.flows every incomplete flow and every flow of this date.
 * The kept rows are appended, and the model is returned under "model" with result code 1.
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

public class DividedProgrammeActivity extends AppCompatActivity {
    public static final int TYPE_PLAIN = 0;
    Context context;
    LiveRoomModel liveRoom;
    private RecyclerView recyclerView;
    private FlowProgrammeAdapter adapter;
    int dateIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.actvt_setup_liveroom);
        StatusBarUtil.setStatusBarColor(this,Color.WHITE);
        context=this;
        liveRoom= (LiveRoomModel) getIntent().getSerializableExtra("model");
        // The default of -1 is not guarded, and initTitleBar reads flowDates at this index, so
        // callers must always pass a valid "index".
        dateIndex=getIntent().getIntExtra("index",-1);
        // This screen confirms through the rightText view; initTitleBar hides the layout's own
        // submit view.
        TextView submit=findViewById(R.id.rightText);
        submit.setVisibility(View.VISIBLE);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // keep only complete edited flows, then replace this date's flows with them
                for (int i=adapter.visibleFlows.size()-1;i>=0;i--){
                    if (adapter.visibleFlows.get(i).timeStr.length()==0
                            ||adapter.visibleFlows.get(i).name.length()==0
                            ||!adapter.visibleFlows.get(i).timeStr.contains("-")){
                        adapter.visibleFlows.remove(i);
                    }
                }
                for (int i=liveRoom.flows.size()-1;i>=0;i--){
                    if (liveRoom.flows.get(i).timeStr.length()==0
                            ||liveRoom.flows.get(i).name.length()==0){
                        liveRoom.flows.remove(i);
                    }else if (liveRoom.flows.get(i).dayStr.equals(liveRoom.flowDates.get(dateIndex))){
                        liveRoom.flows.remove(i);
                    }
                }
                // The edited rows go to the end, so after a save this date's flows come after the
                // other dates' flows.
                liveRoom.flows.addAll(adapter.visibleFlows);
                Intent intent=new Intent();
                intent.putExtra("model",liveRoom);
                setResult(1,intent);
                finish();
            }
        });
        initTitleBar();
        recyclerView=findViewById(R.id.recycle);
        adapter=new FlowProgrammeAdapter(this,liveRoom,1,dateIndex);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this,RecyclerView.VERTICAL,false));
    }

    private void initTitleBar(){
        TextView title=findViewById(R.id.nav_title);
        title.setText(liveRoom.flowDates.get(dateIndex));
        ImageView back=findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // This hides the layout's submit view, since this screen uses rightText to confirm.
        TextView submit=findViewById(R.id.submit);
        submit.setVisibility(View.GONE);
    }
}
