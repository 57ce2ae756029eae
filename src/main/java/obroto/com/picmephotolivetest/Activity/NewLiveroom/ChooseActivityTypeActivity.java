/*
 * Shows a single-choice list that sets either the storage-time option or the activity type of a
 * live room, depending on which activity started it. onCreate picks the mode from the calling
 * activity's class name, builds the row labels and hands them, with the model, to
 * ActivityTypeAdapter. Tapping a row writes its index into the model and redraws the check marks.
 * The confirm button returns the chosen values as extras with result code 1, while the back arrow
 * finishes with no result.
 */
package obroto.com.picmephotolivetest.Activity.NewLiveroom;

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
import android.widget.TextView;

import obroto.com.picmephotolivetest.Model.LiveRoomModel;
import obroto.com.picmephotolivetest.R;
import obroto.com.picmephotolivetest.Util.ActivityUtils.StatusBarUtil;
import obroto.com.picmephotolivetest.adapter.SetupLiveRoomAdapter;

public class ChooseActivityTypeActivity extends AppCompatActivity {
    Context context;
    private RecyclerView recyclerView;
    private ActivityTypeAdapter adapter;
    String[] typeNames;
    String[] storeTimeOptions;
    LiveRoomModel roomModel;
    int mode;//0代表用作储存时间0，1代表用作活动类型

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.actvt_setup_liveroom);
        StatusBarUtil.setStatusBarColor(this, Color.WHITE);

        roomModel = (LiveRoomModel) getIntent().getSerializableExtra("model");
        // getCallingActivity is non-null only when this screen is started with
        // startActivityForResult, so it must be opened that way. Any caller whose class name
        // contains "SetupLiveRoomActivity" gets storage-time mode.
        if (getCallingActivity().getClassName().contains("SetupLiveRoomActivity")) {
            // storeTimePriceStr holds entries separated by "<split>", each written as
            // "label=price". For "A=10<split>B=20" the rows read "A(¥10)" and "B(¥20)". Every
            // entry needs an "=", or indexing [1] throws.
            storeTimeOptions = roomModel.storeTimePriceStr.split("<split>");
            typeNames = new String[storeTimeOptions.length];
            for (int i = 0; i < storeTimeOptions.length; i++) {
                typeNames[i] = storeTimeOptions[i].split("=")[0]
                        + "(¥" + storeTimeOptions[i].split("=")[1] + ")";
            }
            mode = 0;
        } else {
            // In type mode the row index is the type code, so these eight labels stand for types 0
            // through 7.
            typeNames = new String[]{"活动", "宴会", "演艺", "比赛", "开业", "会议", "展会", "其他"};
            mode = 1;
        }
        initViews();

        context = this;
        recyclerView = findViewById(R.id.recycle);
        // The adapter shares this roomModel, so the selections made in it are what the confirm
        // handler reads back.
        adapter = new ActivityTypeAdapter(this, typeNames, roomModel, mode);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
    }

    private void initViews() {
        TextView navText = findViewById(R.id.nav_title);
        if (mode == 0) {
            navText.setText("存储时间");
        } else {
            navText.setText("活动类型");
        }

        ImageView backIcon = findViewById(R.id.back);
        backIcon.setOnClickListener(new View.OnClickListener() {//返回
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView rightText = findViewById(R.id.submit);
        rightText.setText("确定");
        rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent result = new Intent();
                if (mode == 0) {
                    // storeTimeFlag is cast to int to index storeTimeOptions, so it must lie
                    // within the number of options or this throws.
                    result.putExtra("storeTimeFlag", (int) roomModel.storeTimeFlag);
                    result.putExtra("storeTime", storeTimeOptions[(int) roomModel.storeTimeFlag].split("=")[0]);
                    result.putExtra("storeTimePrice", storeTimeOptions[(int) roomModel.storeTimeFlag].split("=")[1]);
                } else {
                    // Type mode returns only the selected index, under "type".
                    result.putExtra("type", roomModel.type);
                }
                setResult(1, result);

                finish();
            }
        });
    }


    /**
     * Static, so it reaches the activity's data only through the items, model and mode passed to
     * its constructor.
     */
    private static class ActivityTypeAdapter extends RecyclerView.Adapter {
        Context context;
        LayoutInflater inflater;
        String[] items;
        LiveRoomModel roomModel;
        int mode;//0代表用作储存时间0，1代表用作活动类型

        public ActivityTypeAdapter(Context context, String[] items, LiveRoomModel roomModel, int mode) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            this.items = items;
            this.roomModel = roomModel;
            this.mode = mode;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View rootView = inflater.inflate(R.layout.item_setup_liveroom_selec, parent, false);
            return new SetupLiveRoomAdapter.SimpleItemViewHolder(rootView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder genericHolder, int position) {
            SetupLiveRoomAdapter.SimpleItemViewHolder holder = (SetupLiveRoomAdapter.SimpleItemViewHolder) genericHolder;
            //item title
            holder.titleText.setText(items[position]);
            //没有设置markText
            holder.markText.setVisibility(View.INVISIBLE);
            //设置图标
            if (mode == 0) {
                // The row whose index equals the stored flag, or the stored type in mode 1, shows
                // the selected check; every other row shows the unselected one.
                if (roomModel.storeTimeFlag == position) {
                    holder.arrowIcon.setImageResource(R.drawable.single_check_selected);
                } else holder.arrowIcon.setImageResource(R.drawable.single_check_unselected);
            } else {
                if (roomModel.type == position) {
                    holder.arrowIcon.setImageResource(R.drawable.single_check_selected);
                } else holder.arrowIcon.setImageResource(R.drawable.single_check_unselected);
            }

            // A new listener is made on each bind so that it captures this row's position.
            holder.root.setOnClickListener(new SelectionListener(position));
        }

        @Override
        public int getItemCount() {
            return items.length;
        }

        /**
         * There is one view type per position, although every row uses the same layout.
         */
        @Override
        public int getItemViewType(int position) {
            return position;
        }

        class SelectionListener implements View.OnClickListener {
            int position;

            SelectionListener(int position) {
                this.position = position;
            }

            @Override
            public void onClick(View v) {
                if (mode == 0) {
                    roomModel.storeTimeFlag = position;
                } else {
                    roomModel.type = position;
                }
                // The whole list is redrawn so that the row checked before loses its mark.
                notifyDataSetChanged();
            }
        }
    }
}
