/*
 * Lets the owner pick which photographers, from themself and their team, work on a live room, and
 * returns the choice as a comma-delimited id string. onCreate seeds selectedIds from the model's
 * photographeruseridstr and reads the logged-in user id. onResume then fetches the team into
 * teamIds and only after that attaches TeamMemberAdapter, whose rows toggle ids in selectedIds.
 * The top-right button turns selectedIds back into ",id1,id2," and returns it with result code 1.
 */
package obroto.com.picmephotolivetest.Activity.NewLiveroom;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import obroto.com.picmephotolivetest.Activity.SearchTeamMenberActivity;
import obroto.com.picmephotolivetest.Activity.SetupLiveTeamActivity;
import obroto.com.picmephotolivetest.ApiUrls;
import obroto.com.picmephotolivetest.Model.LiveRoomModel;
import obroto.com.picmephotolivetest.R;
import obroto.com.picmephotolivetest.Util.DialogUtil;
import obroto.com.picmephotolivetest.Util.NetworkUtil;
import obroto.com.picmephotolivetest.Util.ActivityUtils.StatusBarUtil;
import obroto.com.picmephotolivetest.adapter.FlowProgrammeAdapter;

public class ChooseTeamMenberActivity extends AppCompatActivity {
    Context context;
    private RecyclerView recyclerView;
    private TeamMemberAdapter adapter;
    LiveRoomModel roomModel;
    String userId;

    ArrayList<String> teamIds = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.normal_list_activity);
        context = this;
        StatusBarUtil.setStatusBarColor(this, Color.WHITE);

        roomModel = (LiveRoomModel) getIntent().getSerializableExtra("model");

        // The stored string is comma-delimited with a leading comma, e.g. ",12,34,". split drops
        // the trailing empty piece and yields "", "12" and "34", and the loop then skips the empty
        // piece and any repeat, leaving selectedIds as 12 and 34.
        String[] ids = roomModel.photographeruseridstr.split(",");
        // selectedIds is declared further down, but as a field initializer it already exists when
        // onCreate runs.
        System.out.println(selectedIds.size());
        for(int i= 0;i<ids.length;i++){
            if(ids[i].length() == 0)continue;
            if(selectedIds.contains(ids[i]))continue;
            selectedIds.add(ids[i]);
        }

        initViews();
        SharedPreferences sp = getSharedPreferences("login", MODE_PRIVATE);
        // -100 is the fallback used when no login id is stored, and in that case finish() is
        // requested.
        int id = sp.getInt("userId", -100);
        if (id == -100) finish();
        userId = "" + id;
        recyclerView = findViewById(R.id.recycle);
        recyclerView.setBackgroundColor(getResources().getColor(R.color.gray241));

        // The adapter is built here but attached to the list only after the team loads, so the
        // list stays empty until then.
        adapter = new TeamMemberAdapter(this, roomModel);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the team is fetched again each time the screen comes back into
        // view, including after SearchTeamMenberActivity closes.
        loadTeamMembers();
    }

    private void initViews() {
        TextView navText = findViewById(R.id.nav_title);
        navText.setText("选择摄影师");

        ImageView backIcon = findViewById(R.id.back);
        backIcon.setOnClickListener(new View.OnClickListener() {//返回
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView rightText = findViewById(R.id.rightText);
        rightText.setVisibility(View.VISIBLE);
        rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rebuilds the id string from scratch, starting at "," and appending "id," for
                // each selection in insertion order, so 12 and 34 give ",12,34,".
                roomModel.photographeruseridstr = ("," );
                for(String selectedId : selectedIds){
                    roomModel.photographeruseridstr =
                            roomModel.photographeruseridstr + selectedId + ",";
                }
                // With nothing selected, the user's own id becomes the only photographer.
                if(selectedIds.size() == 0){
                    roomModel.photographeruseridstr = "," + userId + ",";
                }

                Intent result = new Intent();
                result.putExtra("photographeruseridstr", roomModel.photographeruseridstr);
                setResult(1, result);

                finish();
            }
        });
    }

    //加载团队成员
    private void loadTeamMembers() {
        // Shows a progress dialog, then requests the team list for userId. Both callbacks dismiss
        // the dialog.
        DialogUtil.showProgressDialog(context, "", "加载中...");
        NetworkUtil.newGetBuilder(ApiUrls.baseUrl + ApiUrls.teamListPath)
                .addQueryParameter("userId", "" + userId)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                System.out.println(response);
                DialogUtil.dismissProgressDialog();
                JSONArray array;
                try {
                    String idsJson = response.getString("data");
                    if (idsJson != null) {
                        array = new JSONArray(idsJson);
                        // Clears the old ids before refilling, so repeated loads from onResume do
                        // not stack duplicates.
                        teamIds.removeAll(teamIds);
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = array.getJSONObject(i);
                            // Each element of the "data" array must carry an "id", and only these
                            // ids are kept.
                            teamIds.add(obj.getString("id"));
                        }
                        recyclerView.setAdapter(adapter);
                    }
                } catch (JSONException e) {
                    // On a JSON error the adapter is still attached, showing whatever teamIds
                    // holds at that point.
                    recyclerView.setAdapter(adapter);
                }
            }

            @Override
            public void onError(ANError anError) {
                System.out.println(anError);
                // A network error only hides the progress dialog; the adapter is not attached.
                DialogUtil.dismissProgressDialog();
            }
        });
    }

    //已经选中的
    ArrayList<String> selectedIds = new ArrayList<>();

    //摄影师列表
    public class TeamMemberAdapter extends RecyclerView.Adapter {
        Context context;
        LayoutInflater inflater;
        LiveRoomModel roomModel;

        public TeamMemberAdapter(Context context, LiveRoomModel roomModel) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            this.roomModel = roomModel;
        }

        /**
         * Rows by position: 0 is the current user, 1 is a blank spacer, 2 to teamIds.size()+1 are
         * the team members, and the last row is the "+添加摄影师" button. Because the view type equals
         * the position, these checks compare positions. With two team members there are five rows,
         * and the add button sits at position 4.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 0) {
                View rootView = inflater.inflate(R.layout.item_title_content_image, parent, false);
                rootView.setBackgroundColor(Color.WHITE);
                return new SetupLiveTeamActivity.MemberHolder(rootView);
            }
            if (viewType == 1) {
                View rootView = inflater.inflate(R.layout.item_centertitle_margin, parent, false);
                FlowProgrammeAdapter.RightTextHolder holder
                        = new FlowProgrammeAdapter.RightTextHolder(rootView);
                holder.title.setText("");
                return holder;
            }
            if (viewType < (teamIds.size() + 2)) {
                View rootView = inflater.inflate(R.layout.item_title_content_image, parent, false);
                rootView.setBackgroundColor(Color.WHITE);
                return new SetupLiveTeamActivity.MemberHolder(rootView);
            }
            View rootView = inflater.inflate(R.layout.item_centertitle_margin, parent, false);
            FlowProgrammeAdapter.RightTextHolder holder
                    = new FlowProgrammeAdapter.RightTextHolder(rootView);
            holder.title.setText("+添加摄影师");
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens SearchTeamMenberActivity; the team list is fetched again when this
                    // screen resumes.
                    Intent intent = new Intent(context, SearchTeamMenberActivity.class);
                    TeamMemberAdapter.this.context.startActivity(intent);
                }
            });
            holder.title.setTextColor(getResources().getColor(R.color.bluetext));
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder genericHolder, int position) {
            if (position == 0) {
                SetupLiveTeamActivity.MemberHolder holder = (SetupLiveTeamActivity.MemberHolder) genericHolder;
                // The image is reset to unselected first, because the selected check is only set
                // when the id is in selectedIds.
                holder.imageView.setImageResource(R.drawable.single_check_unselected);
                if(selectedIds.contains(userId)){
                    holder.imageView.setImageResource(R.drawable.single_check_selected);
                }
                holder.imageCover.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Toggles the user's own id and redraws every row, so every check mark
                        // matches selectedIds.
                        if (selectedIds.contains(userId)) selectedIds.remove(userId);
                        else selectedIds.add(userId);
                        notifyDataSetChanged();
                    }
                });
                holder.imageView.setBackgroundColor(Color.WHITE);
                holder.marginLine.setVisibility(View.INVISIBLE);
                holder.titleView.setText("本人：");
                // Ids are zero-padded to six digits, so 42 shows as "(ID：000042)". A non-numeric
                // id would make parseInt throw.
                holder.contentView.setText("(ID：" + String.format("%06d", Integer.parseInt(userId)) + ")");

            } else if (position != 1 && position < (teamIds.size() + 2)) {
                // The team row at position p shows teamIds[p - 2]. The spacer at position 1 and
                // the add button bind nothing here.
                SetupLiveTeamActivity.MemberHolder holder = (SetupLiveTeamActivity.MemberHolder) genericHolder;
                holder.imageView.setImageResource(R.drawable.single_check_unselected);
                for (String selectedId : selectedIds) {
                    if (selectedId.equals(teamIds.get(position - 2))) {
                        holder.imageView.setImageResource(R.drawable.single_check_selected);
                    }
                }
                holder.imageCover.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Toggles this member's id in the shared selection, and the redraw
                        // refreshes every check mark.
                        if (selectedIds.contains(teamIds.get(position - 2)))
                            selectedIds.remove(teamIds.get(position - 2));
                        else selectedIds.add(teamIds.get(position - 2));
                        notifyDataSetChanged();
                    }
                });
                // Only the last team member hides its divider line.
                if (position - 2 == teamIds.size() - 1) {
                    holder.marginLine.setVisibility(View.INVISIBLE);
                }
                holder.imageView.setBackgroundColor(Color.WHITE);
                // Numbering starts at 1 for position 2, so the first member reads "摄影师1：".
                holder.titleView.setText("摄影师" + (position - 1) + "：");
                holder.contentView.setText("(ID：" + String.format("%06d", Integer.parseInt(teamIds.get(position - 2))) + ")");
            }
        }

        @Override
        public int getItemCount() {
            // Three fixed rows (self, spacer and add button) plus one row per team member.
            return teamIds.size() + 3;
        }

        @Override
        public int getItemViewType(int position) {
            return position;
        }
    }

}
