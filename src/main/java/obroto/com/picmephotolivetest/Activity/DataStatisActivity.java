/*
 * Shows a fixed three-row menu, and tapping a row opens ConsumeDetailActivity,
 * DataOfLiveroomActivity or BrokerageDetailActivity. onCreate sets up the header through
 * initViews, then attaches a DataStatisAdapter to a vertical RecyclerView. The adapter uses each
 * row's position as its view type, so onCreateViewHolder knows which row it is building and fixes
 * that row's click target when the row is created. onBindViewHolder only sets the title text, and
 * every row reuses SetupLiveTeamActivity.MemberHolder.
 */
package obroto.com.picmephotolivetest.Activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import obroto.com.picmephotolivetest.DensityUtil;
import obroto.com.picmephotolivetest.Mine.BrokerageDetailActivity;
import obroto.com.picmephotolivetest.Mine.DataOfLiveroomActivity;
import obroto.com.picmephotolivetest.R;
import obroto.com.picmephotolivetest.Util.ActivityUtils;

public class DataStatisActivity extends AppCompatActivity {
    Context context;
    private RecyclerView recyclerView;
    private DataStatisAdapter adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.normal_list_activity);
        context=this;
        ActivityUtils.StatusBarUtil.setStatusBarColor(this,Color.WHITE);

        initViews();
        recyclerView=findViewById(R.id.recycle);
        adapter=new DataStatisAdapter(this);
        recyclerView.setAdapter(adapter);
        // Vertical and not reversed, so position 0 is the top row.
        recyclerView.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false));
    }
    private void initViews(){
        TextView title=findViewById(R.id.nav_title);
        title.setText("业务数据");
        ImageView back=findViewById(R.id.back);
        back.setOnClickListener( view-> finish());

        // The shared list layout has a submit button, which is hidden here because this screen has
        // no submit action.
        TextView confirmText=findViewById(R.id.submit);
        confirmText.setVisibility(View.GONE);
    }
    private class DataStatisAdapter extends RecyclerView.Adapter{

        Context context;
        LayoutInflater inflater;


        private DataStatisAdapter(Context context){
            this.context=context;
            inflater=LayoutInflater.from(context);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view=inflater.inflate(R.layout.item_title_content_image,parent,false);
            SetupLiveTeamActivity.MemberHolder holder=new SetupLiveTeamActivity.MemberHolder(view);

            // INVISIBLE, not GONE, so the empty content view still takes its space and the row
            // layout keeps its shape.
            holder.contentView.setVisibility(View.INVISIBLE);
            holder.imageView.setImageResource(R.drawable.arrow_icon);
            holder.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // The cast assumes the image view sits in a RelativeLayout; its height is converted
            // from 10dp to pixels so the arrow stays small on any screen density.
            RelativeLayout.LayoutParams imageParams=(RelativeLayout.LayoutParams)holder.imageView.getLayoutParams();
            imageParams.height= DensityUtil.dpToPx(context,10f);
            holder.imageView.setLayoutParams(imageParams);
            // the view type equals the row position
            view.setOnClickListener(v->{
                // The lambda keeps the viewType of the row being created, so 0 opens
                // ConsumeDetailActivity, 1 opens DataOfLiveroomActivity, and any other type (only
                // 2, given three rows) opens BrokerageDetailActivity.
                if(viewType==0){
                    Intent intent=new Intent(context, ConsumeDetailActivity.class);
                    context.startActivity(intent);

                }else if(viewType==1){
                    Intent intent=new Intent(context, DataOfLiveroomActivity.class);
                    context.startActivity(intent);

                }else{
                    Intent intent=new Intent(context, BrokerageDetailActivity.class);
                    context.startActivity(intent);

                }
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because every holder this adapter creates is a MemberHolder.
            SetupLiveTeamActivity.MemberHolder memberHolder=(SetupLiveTeamActivity.MemberHolder)holder;
            if(position==0){
                memberHolder.titleView.setText("消费明细");
            }else if(position==1){
                memberHolder.titleView.setText("浏览数据");
            }else{
                memberHolder.titleView.setText("佣金明细");
            }
        }

        @Override
        public int getItemCount() {
            // Three rows, matching the three titles in onBindViewHolder and the three click
            // targets.
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            // A distinct type per row means a holder is never recycled into another row, so the
            // click target fixed at creation always matches the title bound later.
            return position;
        }
    }
}
