/*
 * Shows one fixed sample image in a DragScaleView that the user can drag and zoom. A back button
 * closes the screen.
 */
package obroto.com.picmephotolivetest.Service;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import obroto.com.picmephotolivetest.R;
import obroto.com.picmephotolivetest.Service.View.DragScaleView;
import obroto.com.picmephotolivetest.Util.ActivityUtils.StatusBarUtil;

public class LivePartsPictureSample extends AppCompatActivity {

    private ImageView backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_parts_picture_sample);
        StatusBarUtil.setStatusBarColor(this, Color.WHITE);
        bindViews();
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void bindViews() {
        backButton = findViewById(R.id.back);

        DragScaleView dragScaleView = findViewById(R.id.dragScaleView);
        // The sample drawable is set in code instead of the layout, and bindViews must run before
        // the back button's listener is attached.
        dragScaleView.setImageResource(R.drawable.live_parts_picture_sample_image1);

    }
}
