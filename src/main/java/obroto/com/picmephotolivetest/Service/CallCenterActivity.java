/*
 * Support contact screen: the back view closes it, and the call view opens the phone dialer with a
 * fixed number. Two copy views both put the same fixed account text on the clipboard and confirm
 * with a toast. onCreate must run initViews before it attaches the listeners, because the view
 * fields are null until then.
 */
package obroto.com.picmephotolivetest.Service;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import obroto.com.picmephotolivetest.R;
import obroto.com.picmephotolivetest.Util.ActivityUtils.StatusBarUtil;

public class CallCenterActivity extends AppCompatActivity {

    private Context context;
    private ImageView backButton;
    private TextView callText;
    private TextView copyText1;
    private TextView copyText2;
    private ClipboardManager clipboardManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.call_center);
        // Fetched once here and used by every CopyClickListener.
        clipboardManager = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
        initViews();
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        callText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL only fills in the number in the dialer; no call is placed, so no
                // call permission is needed.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + "00000000000"));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });

        // Each view gets its own listener instance, but both copy identical text, so it makes no
        // difference which one is tapped.
        copyText1.setOnClickListener(new CopyClickListener());
        copyText2.setOnClickListener(new CopyClickListener());

    }

    private void initViews() {
        StatusBarUtil.setStatusBarMode(CallCenterActivity.this, false);
        backButton = findViewById(R.id.back);
        callText =  findViewById(R.id.call_text);
        copyText1 =  findViewById(R.id.copy_text1);
        copyText2 =  findViewById(R.id.copy_text2);
    }

    private class CopyClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The label "text" only describes the clip; the second argument is what gets pasted.
            ClipData mClipData = ClipData.newPlainText("text", "support_account");
            clipboardManager.setPrimaryClip(mClipData);
            Toast.makeText(context, "复制成功", Toast.LENGTH_SHORT).show();
        }
    }
}
