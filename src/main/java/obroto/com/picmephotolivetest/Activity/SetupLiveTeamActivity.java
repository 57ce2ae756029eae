/*
 * Shows the logged-in user's team: the user first, one row per member, then an "add" row that
 * opens SearchTeamMenberActivity. Members are held in three index-aligned lists (ids, names,
 * phones); loadTeamList refills them on every onResume and then attaches the adapter, which shares
 * the memberIds list object. Because onResume runs again when the search screen closes, a member
 * added there shows up on return. Tapping a member's image area sends a PUT that removes them on
 * the server, after which the lists are trimmed by that member's id.
 */
package obroto.com.picmephotolivetest.Activity;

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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import obroto.com.picmephotolivetest.ApiUrls;
import obroto.com.picmephotolivetest.R;
import obroto.com.picmephotolivetest.Util.ActivityUtils;
import obroto.com.picmephotolivetest.Util.DialogUtil;
import obroto.com.picmephotolivetest.Util.NetworkUtil;
import obroto.com.picmephotolivetest.adapter.FlowProgrammeAdapter.RightTextHolder;

public class SetupLiveTeamActivity extends AppCompatActivity {

    Context context;
    private RecyclerView recyclerView;
    private TeamListAdapter adapter;
    /**
     * Index i in memberIds, memberNames and memberPhones describes the same member, so every add
     * or remove has to touch all three at the same index.
     */
    ArrayList<String> memberIds = new ArrayList<>();
    ArrayList<String> memberNames = new ArrayList<>();
    ArrayList<String> memberPhones = new ArrayList<>();
    int userId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.normal_list_activity);
        ActivityUtils.StatusBarUtil.setStatusBarColor(this, Color.WHITE);

        context = this;
        setupToolbar();
        SharedPreferences preferences = getSharedPreferences("login", MODE_PRIVATE);
        int storedUserId = preferences.getInt("userId",-100);
        if(storedUserId==-100){
            finish();
        }
        userId = storedUserId;

        recyclerView = findViewById(R.id.recycle);
        // The adapter is only created here; it is first attached to the RecyclerView when
        // loadTeamList's reply arrives.
        adapter = new TeamListAdapter(this, memberIds);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than in onCreate refreshes the list each time the screen returns to
        // the foreground, including after the search screen finishes.
        loadTeamList();
    }

    private void loadTeamList() {
        DialogUtil.showProgressDialog(context,"","加载中...");
        NetworkUtil.newGetBuilder(ApiUrls.baseUrl + ApiUrls.teamListPath)
                .addQueryParameter("userId", ""+userId).build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        System.out.println(response);
                        DialogUtil.dismissProgressDialog();
                        try {
                            if (response.getString("data") != null) {
                                // "data" carries a JSON array encoded as a string, so it is parsed
                                // again.
                                JSONArray dataArray = new JSONArray(response.getString("data"));
                                // The lists are emptied in place instead of replaced because the
                                // adapter holds a reference to this same memberIds object.
                                memberIds.removeAll(memberIds);
                                memberNames.removeAll(memberNames);
                                memberPhones.removeAll(memberPhones);
                                for(int i=0;i<dataArray.length();i++){
                                    JSONObject obj = dataArray.getJSONObject(i);
                                    memberIds.add(obj.getString("id"));
                                    memberNames.add(obj.getString("name"));
                                    memberPhones.add(obj.getString("phone"));
                                }
                                // Attaching the adapter again makes the RecyclerView rebind every
                                // row with the new count.
                                recyclerView.setAdapter(adapter);
                            }
                        }catch (JSONException e){
                            // On a parse error the adapter is still attached, showing whatever the
                            // lists hold at that point, possibly only the entries read before the
                            // error.
                            recyclerView.setAdapter(adapter);
                        }
                    }
                    @Override
                    public void onError(ANError anError) {
                        System.out.println(anError);
                        DialogUtil.dismissProgressDialog();
                    }
                });
    }

    private void setupToolbar() {
        ((TextView) findViewById(R.id.nav_title)).setText("团队管理");
        findViewById(R.id.back).setOnClickListener(v -> {
            finish();
        });
        TextView rightTextView = findViewById(R.id.rightText);
        rightTextView.setVisibility(View.VISIBLE);
        rightTextView.setOnClickListener(v -> {
            finish();
        });
    }

    /**
     * Static int with no initializer, so the request code passed to startActivityForResult is 0.
     */
    static private int addMemberRequestCode;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only forwards to super; the refresh after adding a member comes from onResume instead.
        super.onActivityResult(requestCode, resultCode, data);
    }

    public class TeamListAdapter extends RecyclerView.Adapter{

        Context context;
        LayoutInflater inflater;
        ArrayList<String> memberIds;

        /**
         * Keeps the caller's list object itself, so changes made by the activity are seen here.
         */
        public TeamListAdapter(Context context, ArrayList memberIds) {
            this.context = context;
            inflater = LayoutInflater.from(context);
            this.memberIds = memberIds;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            System.out.println(viewType);
            // The type equals the position: with 2 members, positions 0 to 2 use the member layout
            // and position 3 the add-row layout.
            if(viewType < memberIds.size()+1){
                View itemView = inflater.inflate(R.layout.item_title_content_image, parent, false);
                return new MemberHolder(itemView);
            }else{
                View itemView = inflater.inflate(R.layout.item_centertitle_margin, parent, false);
                return new RightTextHolder(itemView);
            }
        }

        // Row 0 is the manager, then one row per member, then the "add" row
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if(position==0){
                MemberHolder cellHolder = (MemberHolder)holder;
                cellHolder.imageCover.setVisibility(View.INVISIBLE);
                cellHolder.titleView.setText("本人：");
                // The user's own row hides the remove area and shows the id padded to six digits.
                cellHolder.contentView.setText("(ID："+String.format("%06d",userId)+")");

                cellHolder.itemView.setBackgroundColor(getResources().getColor(R.color.white));
            }else if(position < memberIds.size()+1){
                MemberHolder cellHolder = (MemberHolder)holder;
                cellHolder.imageCover.setVisibility(View.VISIBLE);
                cellHolder.imageCover.setOnClickListener(v -> {
                    String id = memberIds.remove(position);
                });
                // The member id is read at bind time and captured, so the reply can find the
                // member by id even if rows have shifted since.
                cellHolder.imageCover.setOnClickListener(v -> {
                    String memberId = memberIds.get(position-1);
                    NetworkUtil.newPutBuilder(ApiUrls.baseUrl + ApiUrls.teamDeletePath)
                            .addBodyParameter("managerUserId", ""+userId)
                            .addBodyParameter("memberUserId",memberId).build()
                            .getAsJSONObject(new JSONObjectRequestListener() {

                                @Override
                                public void onResponse(JSONObject res) {
                                    System.out.println(res);
                                    // The local lists are trimmed only after the server answers,
                                    // by the member's id, as an earlier reply may have shifted rows.
                                    // Reattaching the adapter then rebinds every position.
                                    int index = memberIds.indexOf(memberId);
                                    // A reply for an id that is already gone, such as from a
                                    // second tap, leaves the lists untouched.
                                    if (index < 0) return;
                                    memberIds.remove(index);
                                    memberNames.remove(index);
                                    memberPhones.remove(index);
                                    recyclerView.setAdapter(adapter);
                                }

                                @Override
                                public void onError(ANError anError) {
                                    // On error nothing is removed, so the row stays.
                                    System.out.println(anError.getErrorBody());
                                }
                            });
                });
                // Members are numbered by row position, starting at 1 for the first member.
                cellHolder.titleView.setText("摄影师"+position+"：");
                cellHolder.itemView.setBackgroundColor(getResources().getColor(R.color.white));

                // An empty name falls back to the padded id, so id "7" shows as (ID：000007)
                // followed by the phone.
                if(memberNames.get(position-1).length()>0){
                    cellHolder.contentView.setText("("+memberNames.get(position-1)+")"+"   "+memberPhones.get(position-1));
                }else{
                    cellHolder.contentView.setText("(ID："+String.format("%06d",Integer.parseInt(memberIds.get(position-1)))+")"+"   "+memberPhones.get(position-1));
                }
            }else{
                RightTextHolder cellHolder = (RightTextHolder)holder;
                cellHolder.title.setText("+添加摄影师");
                cellHolder.title.setTextColor(context.getResources().getColor(R.color.bluetext));
                cellHolder.itemView.setBackgroundColor(context.getResources().getColor(R.color.white));
                // The search screen is opened for a result; when it finishes, this activity's
                // onResume reloads the team.
                cellHolder.itemView.setOnClickListener(v -> {
                    Intent intent = new Intent(context, SearchTeamMenberActivity.class);
                    ((SetupLiveTeamActivity)context).startActivityForResult(intent,addMemberRequestCode);
                });
            }
        }

        @Override
        public int getItemCount() {
            // One extra row for the user and one for the add row, so an empty team still shows 2
            // rows.
            return memberIds.size() + 2;
        }

        @Override
        public int getItemViewType(int position) {
            return position;
        }
    }

    /**
     * Holder shared by the user row and member rows; imageCover is the area tapped to remove a
     * member.
     */
    public static class MemberHolder extends RecyclerView.ViewHolder {

        public TextView titleView;
        public TextView contentView;
        public ImageView marginLine;
        public RelativeLayout imageCover;
        public ImageView imageView;

        public MemberHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.title);
            contentView = itemView.findViewById(R.id.content);
            marginLine = itemView.findViewById(R.id.marginLine);
            imageCover = itemView.findViewById(R.id.imageCover);
            imageView = itemView.findViewById(R.id.image);
        }

    }
}
