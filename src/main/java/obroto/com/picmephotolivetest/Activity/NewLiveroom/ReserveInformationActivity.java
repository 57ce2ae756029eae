/*
 * Edits one reservation-info record, received under the "RImodel" extra, through
 * ReserveInformationAdapter. The adapter gets the model and imagePaths, a list of two image path
 * slots. An image picked for a slot comes back through onActivityResult, with the request code as
 * the slot index; that slot's path is replaced and its row redrawn. The OK button hands saving to
 * adapter.save(). The uploader shows a toast when an upload succeeds and ignores progress.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;

import obroto.com.picmephotolivetest.Model.ReserveInfomationModel;
import obroto.com.picmephotolivetest.R;
import obroto.com.picmephotolivetest.Util.ActivityUtils.StatusBarUtil;
import obroto.com.picmephotolivetest.Util.OssUploader;
import obroto.com.picmephotolivetest.Util.UriUtil;
import obroto.com.picmephotolivetest.adapter.ReserveInformationAdapter;

public class ReserveInformationActivity extends AppCompatActivity {

    private Context context;
    private ReserveInformationAdapter adapter;
    /**
     * The uploader is created with the activity; its listeners are set in onCreate before the
     * views are built.
     */
    public OssUploader uploader=new OssUploader();
    private ReserveInfomationModel reserveInfo=new ReserveInfomationModel();
    /**
     * Always holds exactly two slots, at index 0 and 1, starting as empty strings, so a request
     * code outside 0 to 1 would be out of range.
     */
    public ArrayList<String> imagePaths=new ArrayList<>(Arrays.asList("",""));

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reserveinformation);
        context=this;
        // Replaces the default instance made at the field, and is null if the caller sent no
        // "RImodel".
        reserveInfo= (ReserveInfomationModel) getIntent().getSerializableExtra("RImodel");
        // Shows a toast when an upload finishes; the returned image URL is not used here.
        uploader.resultListener = new OssUploader.ResultListener(){
            @Override
            public void onSuccess(String imageUrl) {
                Toast.makeText(context,"上传图片完成",Toast.LENGTH_SHORT).show();
            }
        };
        uploader.progressListener=new OssUploader.ProgressListener(){
            @Override
            public void onProgress(int progress) {
            }
        };
        StatusBarUtil.setStatusBarColor(this,Color.WHITE);
        initViews();
    }

    private void initViews(){
        adapter=new ReserveInformationAdapter(context,reserveInfo,imagePaths);
        RecyclerView recyclerView=findViewById(R.id.recycle);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
        ImageView back=findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Button ok=findViewById(R.id.button_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.save();
            }
        });
    }

    // the request code is the index of the picked image's slot
    @Override
    protected void onActivityResult(int request, int result, Intent data) {
        // Cancelled picks change nothing; on RESULT_OK, data is assumed to carry the picked
        // image's Uri.
        if (result==RESULT_OK){
            Uri uri=data.getData();
            String filePath= UriUtil.getPath(getBaseContext(),uri);
            // Removing and then inserting at the same index keeps the list at two slots while
            // replacing the path in slot request.
            imagePaths.remove(request);
            imagePaths.add(request,filePath);
            // The slot index is also used as the adapter position, so only that row is redrawn.
            adapter.notifyItemChanged(request);
        }
    }

}
