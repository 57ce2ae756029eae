package obroto.com.picmephotolivetest.Activity.NewLiveroom;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;
import android.widget.TextView;

import obroto.com.picmephotolivetest.Model.LiveRoomModel;
import obroto.com.picmephotolivetest.R;

/**
 * Edits the room's activity description. It is started for a result with the "model" extra.
 * Submit returns that model with the new description under "model" and result code 1; back
 * returns no result.
 */
public class LiveDescribActivity extends AppCompatActivity {
    LiveRoomModel roomModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.actvt_live_describ);
        roomModel = (LiveRoomModel) getIntent().getSerializableExtra("model");
        ((TextView) findViewById(R.id.nav_title)).setText("活动简介");
        final EditText editText = findViewById(R.id.editText);
        editText.setText(roomModel.getDescription());
        findViewById(R.id.back).setOnClickListener(v -> finish());
        findViewById(R.id.submit).setOnClickListener(v -> {
            roomModel.description = editText.getText().toString();
            Intent result = new Intent();
            result.putExtra("model", roomModel);
            setResult(1, result);
            finish();
        });
    }
}
