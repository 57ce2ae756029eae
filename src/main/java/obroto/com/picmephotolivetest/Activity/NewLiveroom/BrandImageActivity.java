/*
 * Collects brand images for a live room into a list of file paths and shows them through
 * BrandImageAdapter. Picked images come back through onActivityResult, where the request code is
 * the slot index in imagePaths, and the matching adapter row is then refreshed. Both the
 * uploader's success callback and the back arrow return the room model under "model" with result
 * code 1. Each of them also dismisses any open dialogs before finishing.
 */
package obroto.com.picmephotolivetest.Activity.NewLiveroom;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;

import obroto.com.picmephotolivetest.Model.LiveRoomModel;
import obroto.com.picmephotolivetest.R;
import obroto.com.picmephotolivetest.Util.DialogUtil;
import obroto.com.picmephotolivetest.Util.OssUploader;
import obroto.com.picmephotolivetest.Util.UriUtil;
import obroto.com.picmephotolivetest.Util.ActivityUtils.StatusBarUtil;
import obroto.com.picmephotolivetest.adapter.BrandImageAdapter;

public class BrandImageActivity extends AppCompatActivity {
    private Context context;

    private LiveRoomModel roomModel;

    private BrandImageAdapter adapter;

    public OssUploader imagePicker = new OssUploader();

    /**
     * Sixteen slots, one for each request code from 0 to 15. An empty string marks a slot with no
     * image yet, and the list stays at size 16 because onActivityResult replaces entries in place.
     */
    public ArrayList<String> imagePaths =
            new ArrayList<>(Arrays.asList("", "", "", ""
                    , "", "", "", "",
                    "", "","","",
            "","","",""));

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brand_image);
        context = this;
        roomModel = (LiveRoomModel) getIntent().getSerializableExtra("model");
        StatusBarUtil.setStatusBarColor(this, Color.WHITE);
        setupRecycler();

        // On a successful upload the model is returned to the caller and the screen closes, after
        // a toast telling the user to keep pressing next until the room is created.
        imagePicker.resultListener = new OssUploader.ResultListener() {
            @Override
            public void onSuccess(String url) {
                Intent resultImages = new Intent();
                resultImages.putExtra("model", roomModel);
                setResult(1, resultImages);
                Toast.makeText(context, "请点击下一步直至完成直播间的创建", Toast.LENGTH_SHORT).show();
                DialogUtil.dismissAllDialogs();
                finish();
            }
        };

        imagePicker.progressListener = new OssUploader.ProgressListener() {
            @Override
            public void onProgress(int progress) {
            }
        };
    }

    private void setupRecycler() {
        // The adapter receives this same imagePaths list, so a path stored in onActivityResult is
        // visible to it once its row is notified.
        adapter = new BrandImageAdapter(context, imagePaths, roomModel);

        RecyclerView recyclerView = findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);

        ImageView backIcon = findViewById(R.id.back);
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent resultImages = new Intent();
                resultImages.putExtra("model", roomModel);
                setResult(1, resultImages);
                DialogUtil.dismissAllDialogs();
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled, so a cancelled pick leaves the slot unchanged.
        if (resultCode == RESULT_OK) {
            Uri uri = data.getData();
            // UriUtil turns the returned URI into a file path, and that path is what gets stored
            // in the slot.
            String path = UriUtil.getPath(getBaseContext(), uri);
            // Removing and then inserting at the same index swaps the path into the slot without
            // shifting the other entries.
            imagePaths.remove(requestCode);
            imagePaths.add(requestCode, path);
            // Several slots share one adapter row. Code 0 maps to row 0, codes 1 and 2 to the
            // second-to-last row, code 3 to the last row, and any higher code n to row n - 3, so
            // code 5 refreshes row 2.
            switch (requestCode) {
                case 0:
                    adapter.notifyItemChanged(0);
                    break;
                case 1:
                    adapter.notifyItemChanged(adapter.getItemCount() - 2);
                    break;
                case 2:
                    adapter.notifyItemChanged(adapter.getItemCount() - 2);
                    break;
                case 3:
                    adapter.notifyItemChanged(adapter.getItemCount() - 1);
                    break;
                default:
                    adapter.notifyItemChanged(requestCode - 3);
                    break;
            }
        }
    }
}
