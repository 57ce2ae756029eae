/*
 * Shows the user's own invitation code with a copy button, a note, and a field for a referrer's
 * code, plus a top-right action that binds the entered referrer code through a PUT request. Both
 * codes come from the launching intent; when no own code is given, onCreate fetches them by GET
 * using the userId stored in the "login" preferences and swaps in a new adapter. A used code equal
 * to the string "null" means no referrer is bound: the action is then visible and the field
 * editable; otherwise the field is filled and disabled and the action hidden. The action reads the
 * field through the adapter's referrerCodeHolder, which is set when the third row is created.
 */
package obroto.com.picmephotolivetest.Activity;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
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

import org.json.JSONObject;

import obroto.com.picmephotolivetest.ApiUrls;
import obroto.com.picmephotolivetest.DensityUtil;
import obroto.com.picmephotolivetest.R;
import obroto.com.picmephotolivetest.Util.ActivityUtils;
import obroto.com.picmephotolivetest.Util.NetworkUtil;
import obroto.com.picmephotolivetest.adapter.SetupLiveRoomAdapter;

public class InvitationCodeActivity extends Activity {
    private RecyclerView recyclerView;
    private InvitationCodeAdapter adapter;
    String selfInvitationCode;
    String usedInvitationCode;
    int userId;
    TextView rightText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.normal_list_activity);
        ActivityUtils.StatusBarUtil.setStatusBarColor(this,Color.WHITE);

        selfInvitationCode=getIntent().getStringExtra("selfInvitationCode");
        usedInvitationCode=getIntent().getStringExtra("usedInvitationCode");
        // Missing extras become empty strings so the later isEmpty and equals calls do not throw;
        // an empty own code triggers loadInvitationCode.
        if(selfInvitationCode==null){selfInvitationCode="";}
        if(usedInvitationCode==null){usedInvitationCode="";}
        // initViews runs before userId and adapter are set, which works only because its click
        // listener reads them at click time, not here.
        initViews();

        SharedPreferences sp=getSharedPreferences("login",MODE_PRIVATE);
        // With no stored id the default -100 is sent to the server unchanged.
        userId=sp.getInt("userId",-100);
        recyclerView=findViewById(R.id.recycle);
        // The gray list background shows between and around the rows.
        recyclerView.setBackgroundColor(getResources().getColor(R.color.gray_cellMargin));
        adapter=new InvitationCodeAdapter(this,selfInvitationCode,usedInvitationCode);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false));

        if(selfInvitationCode.isEmpty()){
            loadInvitationCode();
        }
    }
    private void initViews(){
        TextView title=findViewById(R.id.nav_title);
        title.setText("邀请码");
        ImageView back=findViewById(R.id.back);
        back.setOnClickListener( view-> finish());

        rightText=findViewById(R.id.rightText);
        rightText.setTextColor(getResources().getColor(R.color.black));
        rightText.setOnClickListener(view ->{
            // Depends on the referrer row having been created so referrerCodeHolder is not null;
            // the typed text replaces usedInvitationCode before the server answers.
            usedInvitationCode=adapter.referrerCodeHolder.editText.getText().toString();
            NetworkUtil.newPutBuilder(ApiUrls.baseUrl + ApiUrls.bindInvitationCodePath)
                    .addBodyParameter("userId",""+userId)
                    .addBodyParameter("invitationCode",usedInvitationCode)
                    .build().getAsJSONObject(new JSONObjectRequestListener(){

                @Override
                public void onResponse(JSONObject response) {
                    System.out.println("绑定"+response);
                    try{
                        // ret_flag 1 means bound: toast and close; any other flag shows the
                        // server's ret_msg, and a missing key falls into the catch.
                        int state=response.getInt("ret_flag");
                        if(state==1){
                            Toast.makeText(InvitationCodeActivity.this,"绑定成功",Toast.LENGTH_SHORT).show();
                            finish();
                        }else{
                            Toast.makeText(InvitationCodeActivity.this,response.getString("ret_msg"),Toast.LENGTH_SHORT).show();
                        }
                    }catch (Exception e){
                        Toast.makeText(InvitationCodeActivity.this,"绑定错误，请稍后重试",Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onError(ANError anError) {
                    Toast.makeText(InvitationCodeActivity.this,"绑定错误，请稍后重试",Toast.LENGTH_SHORT).show();
                }
            });
        });
        // When the intent gave no used code it is "" here, not "null", so the action stays
        // invisible until loadInvitationCode sets the real value.
        if(usedInvitationCode.equals("null")){
            rightText.setVisibility(View.VISIBLE);
        }else{
            rightText.setVisibility(View.INVISIBLE);
        }
    }

    private void loadInvitationCode(){

        NetworkUtil.newGetBuilder(ApiUrls.baseUrl + ApiUrls.liveInvitationCodePath)
                .addQueryParameter("userId",""+userId).build().getAsJSONObject(new JSONObjectRequestListener() {


            @Override
            public void onResponse(JSONObject response) {
                System.out.println("检测邀请码绑定情况");
                System.out.println(response.toString());
                try{
                    // The "data" field holds a JSON string that is parsed again for each code; any
                    // parse failure is swallowed and the original adapter stays in place.
                    selfInvitationCode=(new JSONObject(response.getString("data"))).getString("selfInvitationCode");
                    usedInvitationCode=(new JSONObject(response.getString("data"))).getString("usedInvitationCode");
                    // A new adapter is set so that all rows are recreated with the loaded codes.
                    // Row 2 then sets referrerCodeHolder again.
                    adapter=new InvitationCodeAdapter(InvitationCodeActivity.this,selfInvitationCode,usedInvitationCode);
                    recyclerView.setAdapter(adapter);
                    if(usedInvitationCode.equals("null")){
                        rightText.setVisibility(View.VISIBLE);
                    }else{
                        rightText.setVisibility(View.INVISIBLE);
                    }
                }catch (Exception e){

                }
            }

            @Override
            public void onError(ANError anError) {
                Toast.makeText(InvitationCodeActivity.this,"网络或服务器故障",Toast.LENGTH_SHORT).show();
            }
        });
    }


    private class InvitationCodeAdapter extends RecyclerView.Adapter {
        Context context;
        LayoutInflater inflater;
        String invitationCode;
        String usedCode;
        /**
         * Null until onCreateViewHolder builds the row with view type 2; each new adapter sets it
         * again.
         */
        public SetupLiveRoomAdapter.EditTextViewHolder referrerCodeHolder;

        public InvitationCodeAdapter(Context context,String invitationCode,String usedCode){
            this.invitationCode=invitationCode;
            this.usedCode=usedCode;
            this.context=context;
            inflater=LayoutInflater.from(context);
        }
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The view type equals the position, so 0 is the own-code row, 1 the note, and any
            // other type the referrer field.
            if(viewType==0){
                View view=inflater.inflate(R.layout.item_livetoken,parent,false);
                ViewGroup.LayoutParams params=view.getLayoutParams();
                // The 44dp row height is converted to pixels; getLayoutParams is non-null because
                // the view was inflated with its parent.
                params.height=DensityUtil.dpToPx(context,44f);
                view.setLayoutParams(params);
                SetupLiveRoomAdapter.LiveTokenViewHolder liveTokenHolder=new SetupLiveRoomAdapter.LiveTokenViewHolder(view);
                liveTokenHolder.copyButton.setText("复制邀请码");
                liveTokenHolder.copyButton.setOnClickListener(v-> {
                    ClipboardManager clip = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    // Copies the code passed to this adapter's constructor; after a load, the new
                    // adapter carries the loaded code.
                    clip.setText(invitationCode); // 复制
                    Toast.makeText(context,"已复制邀请码到剪贴板",Toast.LENGTH_SHORT).show();
                });
                liveTokenHolder.divider.setVisibility(View.INVISIBLE);
                // The value text is removed because the code is shown in tokenLabel during
                // binding.
                liveTokenHolder.valueText.setVisibility(View.GONE);
                return liveTokenHolder;
            }else if(viewType==1){
                View v=inflater.inflate(R.layout.item_title_content,parent,false);
                SetupLiveTeamActivity.MemberHolder holder=new SetupLiveTeamActivity.MemberHolder(v);
                holder.titleView.setBackgroundColor(getResources().getColor(R.color.gray_cellMargin));
                holder.titleView.setTextColor(getResources().getColor(R.color.grayText_a));
                holder.titleView.setText("说明：邀请码主要用于关联推荐人与被推荐人的身份，推荐人可直接复制邀请码后发送给被推荐人，被推荐人可在系统注册填写资料时或登录系统进入当前页面填写邀请码。");
                // The note row is fixed at 80dp so the long text has room.
                ViewGroup.LayoutParams params=v.getLayoutParams();
                params.height=DensityUtil.dpToPx(context,80f);
                v.setLayoutParams(params);
                holder.marginLine.setVisibility(View.INVISIBLE);
                return holder;
            }else{
                View v=inflater.inflate(R.layout.item_setup_liveroom,parent,false);
                // Kept so the activity's top-right action can read what the user typed.
                referrerCodeHolder=new SetupLiveRoomAdapter.EditTextViewHolder(v);
                referrerCodeHolder.divider.setVisibility(View.INVISIBLE);
                referrerCodeHolder.markText.setVisibility(View.INVISIBLE);
                // The hint is cleared here; binding sets it again only when no referrer is bound.
                referrerCodeHolder.editText.setHint("");
                return referrerCodeHolder;

            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Only rows 0 and 2 depend on the codes; row 1's text is fixed when it is created.
            if(position==0){
                SetupLiveRoomAdapter.LiveTokenViewHolder holder0=(SetupLiveRoomAdapter.LiveTokenViewHolder)holder;
                holder0.tokenLabel.setText("个人邀请码:"+invitationCode);
            }else if(position==2){
                SetupLiveRoomAdapter.EditTextViewHolder holder2=(SetupLiveRoomAdapter.EditTextViewHolder)holder;
                holder2.titleText.setText("推荐人邀请码：");
                // Compares against the literal string "null": in that case the field stays
                // editable and shows a hint; otherwise the bound code is shown and the field is
                // disabled so it cannot be changed.
                if(usedCode.equals("null")){
                    holder2.editText.setHint("请填写推荐人邀请码");
                }else{
                    holder2.editText.setText(usedCode);
                    holder2.editText.setEnabled(false);
                }
            }
        }

        @Override
        public int getItemCount() {
            // Three rows: own code, note and referrer field.
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            // A distinct type per row keeps each holder in its own row, which the casts in
            // onBindViewHolder rely on.
            return position;
        }
    }
}
