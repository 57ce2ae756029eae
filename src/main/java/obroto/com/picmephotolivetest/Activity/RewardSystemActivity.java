/*
 * Shows the reward-rules screen on the shared plain-text layout. It sets the title, makes the back
 * arrow finish the screen, and turns the header's right text into an invitation-code link.
 */
package obroto.com.picmephotolivetest.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import obroto.com.picmephotolivetest.R;
import obroto.com.picmephotolivetest.Util.ActivityUtils.StatusBarUtil;

public class RewardSystemActivity extends Activity {
    Context context;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.normal_text_activity);
        context=this;
        StatusBarUtil.setStatusBarColor(this, Color.WHITE);

        TextView title=findViewById(R.id.nav_title);
        title.setText("奖励机制");
        ImageView goBack=findViewById(R.id.goBack);
        goBack.setOnClickListener(v->{
            finish();
        });
        TextView invitationCode=findViewById(R.id.rightText);
        invitationCode.setVisibility(View.VISIBLE);
        invitationCode.setText("邀请码");
        // Opens InvitationCodeActivity without code extras, unlike the binding dialog in
        // LiveRoomList, which passes both codes.
        invitationCode.setOnClickListener(v->{
            Intent intent=new Intent(context,InvitationCodeActivity.class);
            context.startActivity(intent);
        });
    }
}
