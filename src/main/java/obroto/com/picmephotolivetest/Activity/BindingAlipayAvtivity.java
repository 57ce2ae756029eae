/*
 * Shows a two-row form for binding an Alipay account to the logged-in user. onCreate reads userId
 * from the "login" preferences and attaches AlipayAccountAdapter. loadUser then fetches the
 * profile; on success it copies the saved account and user name into the adapter and attaches the
 * adapter again so both rows rebind with those values. While binding, the adapter keeps references
 * to the two row holders. The title-bar "bind" button reads their edit texts, rejects empty fields
 * and PUTs id, alipayAccount and alipayUserName, closing the screen when ret_flag is 1. The button
 * therefore depends on both rows having been bound before it is tapped.
 */
package obroto.com.picmephotolivetest.Activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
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
import obroto.com.picmephotolivetest.R;
import obroto.com.picmephotolivetest.Util.NetworkUtil;
import obroto.com.picmephotolivetest.Util.ActivityUtils.StatusBarUtil;
import obroto.com.picmephotolivetest.adapter.SetupLiveRoomAdapter.EditTextViewHolder;

public class BindingAlipayAvtivity extends Activity {

    private RecyclerView recyclerView;
    AlipayAccountAdapter accountAdapter;
    /**
     * Holds -100 when nothing is stored under "userId"; it is sent as is in both the profile and
     * the save request.
     */
    int userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.normal_list_activity);
        StatusBarUtil.setStatusBarColor(this, Color.WHITE);
        setupViews();
        // Read before loadUser runs at the end of onCreate, because that request puts userId in
        // its query.
        userId = this.getSharedPreferences("login", MODE_PRIVATE).getInt("userId", -100);
        
        recyclerView = findViewById(R.id.recycle);
        recyclerView.setBackgroundColor(getResources().getColor(R.color.gray_cellMargin));
        // The adapter must exist before loadUser starts, since the response callback writes the
        // account and name straight into it.
        accountAdapter = new AlipayAccountAdapter(this);
        recyclerView.setAdapter(accountAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        loadUser();
    }

    private void setupViews() {
        TextView title = findViewById(R.id.nav_title);
        title.setText("支付宝账号绑定");

        ImageView imageView = findViewById(R.id.back);
        imageView.setOnClickListener((View view) -> {
                finish();
        });

        TextView saveTextView = findViewById(R.id.rightText);
        saveTextView.setVisibility(View.VISIBLE);
        saveTextView.setText("绑定");
        // The account field is checked before the name field, so when both are empty only the
        // account toast appears and no request is made.
        saveTextView.setOnClickListener(view -> {

            if (accountAdapter.accountHolder.editText.getText().toString().length() == 0) {
                Toast.makeText(this, "请输入支付宝帐号", Toast.LENGTH_SHORT).show();
                return;
            }
            if (accountAdapter.nameHolder.editText.getText().toString().length() == 0) {
                Toast.makeText(this, "请输入姓名", Toast.LENGTH_SHORT).show();
                return;
            }
            // userId is turned into text by concatenating it with an empty string; both field
            // values are sent exactly as typed.
            NetworkUtil.newPutBuilder(ApiUrls.baseUrl + ApiUrls.saveUserPath)
                    .addBodyParameter("id", userId + "")
                    .addBodyParameter("alipayAccount", accountAdapter.accountHolder.editText.getText().toString())
                    .addBodyParameter("alipayUserName", accountAdapter.nameHolder.editText.getText().toString())
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        // getInt throws when ret_flag is missing or not numeric; the catch below
                        // treats that the same as a failed bind.
                        if (response.getInt("ret_flag") == 1) {
                            Toast.makeText(BindingAlipayAvtivity.this, "绑定成功", Toast.LENGTH_SHORT).show();
                            // The screen closes only on success; on failure it stays open with the
                            // typed values so the user can retry.
                            finish();
                        } else {
                            Toast.makeText(BindingAlipayAvtivity.this, "绑定失败", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        Toast.makeText(BindingAlipayAvtivity.this, "绑定失败", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onError(ANError anError) {
                    Log.d("", anError.toString());
                    Toast.makeText(BindingAlipayAvtivity.this, "绑定失败", Toast.LENGTH_SHORT).show();
                }
            });
        });
    }

    private void loadUser() {
        NetworkUtil.newGetBuilder(ApiUrls.baseUrl + ApiUrls.userProfilePath)
                .addQueryParameter("id", userId + "")
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {

            @Override
            public void onResponse(JSONObject response) {
                System.out.println(response);
                try {
                    if (response.getInt("ret_flag") == 1) {
                        // "data" holds a JSON string that is parsed separately for each field; if
                        // either key is missing the exception is swallowed and the adapter is not
                        // re-attached.
                        accountAdapter.account = new JSONObject(response.getString("data")).getString("alipayAccount");
                        accountAdapter.name = new JSONObject(response.getString("data")).getString("alipayUserName");
                        // Setting the same adapter again makes the RecyclerView recreate and
                        // rebind both rows with the new strings, replacing anything typed
                        // meanwhile.
                        recyclerView.setAdapter(accountAdapter);
                    }
                } catch (Exception e) {
                }

            }

            @Override
            public void onError(ANError anError) {
                // On a failed profile load the form keeps its empty defaults and the user can
                // still type and bind.
                Log.d("", anError.toString());

            }
        });

    }

    /**
     * Exactly two rows (account, then name). Each bind stores its holder in a public field so the
     * activity's bind button can read the current edit text.
     */
    public class AlipayAccountAdapter extends RecyclerView.Adapter {

        Context context;
        LayoutInflater inflater;

        public EditTextViewHolder accountHolder;
        public EditTextViewHolder nameHolder;
        public String account = "";
        public String name = "";


        public AlipayAccountAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getItemViewType(int position) {
            // Using the position as the view type keeps the account row and the name row on
            // separate holders, so one is never recycled into the other.
            return position;
        }

        @Override
        public int getItemCount() {
            return 2;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Both rows share one layout; titles, hints and text are all set in onBindViewHolder.
            View view = inflater.inflate(R.layout.item_setup_liveroom, parent, false);
            return new EditTextViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // With getItemCount fixed at 2, the else branch handles only position 1, the name row.
            if (position == 0) {
                EditTextViewHolder account = (EditTextViewHolder) holder;
                account.titleText.setText("支付宝帐号：");
                account.editText.setHint("请输入您的支付宝帐号");
                if (this.account == "null") {
                    this.account = "";
                }
                account.editText.setText(this.account);
                account.markText.setVisibility(View.INVISIBLE);
                // Replaced on every rebind, for example after loadUser re-attaches the adapter, so
                // the button always reads the currently shown field.
                accountHolder = account;
            } else {
                EditTextViewHolder name = (EditTextViewHolder) holder;
                name.titleText.setText("姓名：");
                name.editText.setHint("请输入与支付宝帐号关联的姓名");
                if (this.name == "null") {
                    this.name = "";
                }
                name.editText.setText(this.name);
                // The name row is the last row, so its divider is hidden.
                name.divider.setVisibility(View.INVISIBLE);
                name.markText.setVisibility(View.INVISIBLE);
                nameHolder = name;
            }


        }


    }


}
