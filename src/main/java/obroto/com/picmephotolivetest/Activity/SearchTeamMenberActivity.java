/*
 * Lets the logged-in user find another user by an 11-character phone number and add them to their
 * team. onCreate reads userId from the "login" preferences, sets up the toolbar and attaches a
 * SearchAdapter whose view type equals its row position: row 0 is the phone field, row 1 the
 * search button, row 2 a result header and row 3 the found user. The search button's GET reply
 * stores the found id in selectedUserId and rebinds the list so row 3 appears. Tapping row 3 sends
 * a PUT pairing userId as manager with that id, and the activity finishes when the server answers
 * with ret_flag 1.
 */
package obroto.com.picmephotolivetest.Activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import org.json.JSONException;
import org.json.JSONObject;

import obroto.com.picmephotolivetest.ApiUrls;
import obroto.com.picmephotolivetest.R;
import obroto.com.picmephotolivetest.Util.ActivityUtils;
import obroto.com.picmephotolivetest.Util.DialogUtil;
import obroto.com.picmephotolivetest.Util.NetworkUtil;
import obroto.com.picmephotolivetest.adapter.FlowProgrammeAdapter.TitleContentHolder;
import obroto.com.picmephotolivetest.adapter.SetupLiveRoomAdapter.EditTextViewHolder;

public class SearchTeamMenberActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private SearchAdapter adapter;
    Context activityContext;
    int userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.normal_list_activity);
        ActivityUtils.StatusBarUtil.setStatusBarColor(this, Color.WHITE);

        SharedPreferences preferences = getSharedPreferences("login", MODE_PRIVATE);
        // Falls back to -100 when no id is stored; the self-check in the result row compares
        // against the string form of whatever ends up here.
        userId = preferences.getInt("userId",-100);
        activityContext = this;
        setupToolbar();

        recyclerView = findViewById(R.id.recycle);
        recyclerView.setBackgroundColor(getResources().getColor(R.color.gray241));
        adapter = new SearchAdapter(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
    }

    /**
     * Both the back button and the right text finish the screen, but the right text is made
     * invisible, so back is the visible way out.
     */
    private void setupToolbar() {
        ((TextView) findViewById(R.id.nav_title)).setText("添加摄影师");
        findViewById(R.id.back).setOnClickListener(v -> {
            finish();
        });
        TextView rightTextView = findViewById(R.id.rightText);
        rightTextView.setVisibility(View.INVISIBLE);
        rightTextView.setOnClickListener(v -> {
            finish();
        });
    }

    public class SearchAdapter extends RecyclerView.Adapter{
        /**
         * "0" means no search has found anyone yet. The id is kept as a decimal string so it can
         * go straight into the PUT body and be parsed again for display in onBindViewHolder.
         */
        public String selectedUserId = "0";
        Context context;
        LayoutInflater inflater;
        /**
         * Set when row 0's holder is created; the search button reads its text at tap time, not at
         * bind time.
         */
        EditText phoneInput;

        public SearchAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Because getItemViewType returns the position, each branch builds exactly one row.
            if(viewType == 0){
                View itemView = inflater.inflate(R.layout.item_edit, parent, false);
                EditTextHolder vh = new EditTextHolder(itemView);
                vh.coverView.setBackgroundColor(getResources().getColor(R.color.gray241));
                phoneInput = vh.editText;
                return vh;
            }else if(viewType == 1){
                View itemView = inflater.inflate(R.layout.item_textbtn, parent, false);
                TextButtonHolder vh = new TextButtonHolder(itemView);
                vh.textButton.setOnClickListener(v -> {
                    String phone = phoneInput.getText().toString();
                    // Only the length and the first character are checked: a '1' followed by ten
                    // more characters passes, while 10 characters or a leading '2' shows the toast
                    // and sends nothing.
                    if(phone.length()!=11 || phone.toCharArray()[0]!='1'){
                        Toast.makeText(context,"请输入正确的手机号",Toast.LENGTH_SHORT).show();
                        return;
                    }
                    System.out.println(phone);
                    NetworkUtil.newGetBuilder(ApiUrls.baseUrl + ApiUrls.teamFindUserPath)
                        .addQueryParameter("phone", phone).build()
                        .getAsJSONObject(new JSONObjectRequestListener() {

                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                // "data" holds a JSON object as a string, so it is parsed a second
                                // time to read its integer "id". A missing field throws
                                // JSONException, shows the not-found toast and leaves
                                // selectedUserId unchanged.
                                String data = response.getString("data");
                                selectedUserId = ""+(new JSONObject(data)).getInt("id");
                                // Rebinding makes getItemCount run again, so row 3 appears after
                                // the first match and shows the new id.
                                notifyDataSetChanged();
                            }catch (JSONException e){
                                Toast.makeText(context,"该用户不存在",Toast.LENGTH_SHORT).show();

                            }
                            System.out.println(response);
                        }

                        @Override
                        public void onError(ANError anError) {
                            System.out.println(anError.getErrorBody());
                            Toast.makeText(context,anError.toString(),Toast.LENGTH_SHORT).show();
                        }
                    });
                });
                vh.coverView.setBackgroundColor(getResources().getColor(R.color.gray241));
                return vh;
            }else if(viewType == 2){
                View itemView = inflater.inflate(R.layout.item_title_edit, parent, false);
                EditTextViewHolder vh = new EditTextViewHolder(itemView);
                vh.editText.setVisibility(View.INVISIBLE);
                vh.itemView.setBackgroundColor(getResources().getColor(R.color.gray241));
                vh.titleText.setText("搜索结果");
                vh.titleText.setTextColor(getResources().getColor(R.color.grayText_a));
                return vh;
            }else{
                // Reached only for position 3, the result row.
                View itemView = inflater.inflate(R.layout.item_title_content, parent, false);
                TitleContentHolder vh = new TitleContentHolder(itemView);
                vh.marginLine.setVisibility(View.INVISIBLE);
                vh.rootView.setBackgroundColor(getResources().getColor(R.color.white));
                vh.rootView.setOnClickListener(v -> {
                    // Compares string forms, so a stored userId of 42 and a found id of 42 give
                    // "42" and "42", and the add is refused.
                    if(selectedUserId.equals(""+userId)){
                        Toast.makeText(context,"不能添加自己",Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The progress dialog is dismissed in both onResponse and onError, so it
                    // closes whichever way the request ends.
                    DialogUtil.showProgressDialog(context,"","添加中...");
                    NetworkUtil.newPutBuilder(ApiUrls.baseUrl + ApiUrls.teamSavePath)
                        .addBodyParameter("managerUserId", ""+userId)
                        .addBodyParameter("memberUserId", selectedUserId).build()
                        .getAsJSONObject(new JSONObjectRequestListener() {

                            @Override
                            public void onResponse(JSONObject res) {
                                System.out.println(res);
                                DialogUtil.dismissProgressDialog();
                                try {
                                    // Only ret_flag 1 counts as success. context is the activity
                                    // passed to the constructor, which is why the cast used to
                                    // finish it holds.
                                    if(res.getInt("ret_flag") == 1){
                                        ((SearchTeamMenberActivity)context).finish();
                                    }else{
                                        Toast.makeText(context,"添加失败",Toast.LENGTH_SHORT).show();
                                    }
                                }catch (JSONException e){
                                    Toast.makeText(context,"添加失败",Toast.LENGTH_SHORT).show();
                                }

                            }

                            @Override
                            public void onError(ANError anError) {
                                System.out.println(anError.getErrorBody());
                                DialogUtil.dismissProgressDialog();
                                Toast.makeText(context,"添加失败",Toast.LENGTH_SHORT).show();
                            }
                        });
                });
                return vh;
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Only the result row needs binding; the other rows are fully set up in
            // onCreateViewHolder.
            if(position == 3){
                TitleContentHolder numTitle = (TitleContentHolder)holder;
                int userid = Integer.parseInt(selectedUserId);
                // Pads the id to six digits, so id 42 is shown as 000042; ids with more digits
                // print in full.
                numTitle.title.setText("摄影师："+String.format("%06d",userid));
            }
        }

        // The result row is only shown once a search has replaced the initial "0"
        @Override
        public int getItemCount() {
            // With the initial "0" the count is 3, so position 3 is never bound before a search
            // has set an id.
            return selectedUserId != "0" ? 4 : 3;
        }

        @Override
        public int getItemViewType(int position) {
            // Giving each position its own type lets onCreateViewHolder pick a different layout
            // and listener for every row.
            return position;
        }

        /**
         * Holder for row 0; coverView is tinted gray to match the list background.
         */
        public class EditTextHolder extends RecyclerView.ViewHolder {
            EditText editText;
            View coverView;
            public EditTextHolder(View itemView) {
                super(itemView);
                editText = itemView.findViewById(R.id.editText);
                coverView = itemView.findViewById(R.id.cover);
            }
        }

        /**
         * Holder for row 1; textButton carries the search click listener.
         */
        public class TextButtonHolder extends RecyclerView.ViewHolder {
            TextView textButton;
            View coverView;
            public TextButtonHolder(View itemView) {
                super(itemView);
                coverView = itemView.findViewById(R.id.cover);
                textButton = itemView.findViewById(R.id.textbtn);
            }
        }
    }
}
