/*
 * Shows one live-room image and lets the user replace it, then returns its storage key to the
 * caller. pathType picks the slot: 4 for the cover, 3 for the watermark, 8 for the ad. The image
 * starts from a local path in the intent or, failing that, from the slot's stored key loaded by
 * Glide. A picked gallery image is checked by extension, shown with its EXIF rotation applied, and
 * uploaded by OssUploader on a worker thread at submit. Its success callback, or submit with no
 * local image, finishes with result code 1 and the extras localPath and servicePath.
 */
package obroto.com.picmephotolivetest.Activity.NewLiveroom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.toolsfinal.io.FilenameUtils;

import com.bumptech.glide.Glide;

import java.io.File;

import obroto.com.picmephotolivetest.ApiUrls;
import obroto.com.picmephotolivetest.Model.LiveRoomModel;
import obroto.com.picmephotolivetest.R;
import obroto.com.picmephotolivetest.Util.DialogUtil;
import obroto.com.picmephotolivetest.Util.ExifUtil;
import obroto.com.picmephotolivetest.Util.OssUploader;
import obroto.com.picmephotolivetest.Util.UriUtil;
import obroto.com.picmephotolivetest.Util.ActivityUtils.StatusBarUtil;

public class UploadSingleImageActivity extends AppCompatActivity {
    private ImageView imageView;
    OssUploader uploader;
    TextView changeText;
    TextView deleteText;
    CardView cardView;
    private String imagePath;
    Context context;
    LiveRoomModel liveRoom;
    /**
     * Set from the intent, or -1 if absent; it picks the title, the hints, the stored key and the
     * file format accepted.
     */
    int pathType=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.uploading_single_image);
        context = this;
        StatusBarUtil.setStatusBarColor(this, Color.WHITE);
        Intent it = getIntent();
        pathType = it.getIntExtra("pathType", -1);
        imagePath = it.getStringExtra("imagePath");
        // Needed whenever no imagePath is passed, since the branches below call its getters and
        // length() on what they return.
        liveRoom = (LiveRoomModel) it.getSerializableExtra("model");
        setupHeader();
        cardView=findViewById(R.id.btn_cardview);
        imageView = findViewById(R.id.image);
        // Decodes the full bitmap and redraws it rotated by the EXIF angle, so a photo stored
        // sideways with a 90-degree tag shows upright.
        if (imagePath != null && imagePath.length() > 0) {
            Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
            Matrix mat = new Matrix();
            mat.setRotate(ExifUtil.getRotationDegrees(imagePath));
            Bitmap rotatedBmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), mat, true);
            imageView.setImageBitmap(rotatedBmp);

        } else if (liveRoom.getWatermarkImagePath().length() > 0&&pathType==3) {
            Glide.with(context).load(ApiUrls.imageBucketUrl + liveRoom.getWatermarkImagePath())
                    .into(imageView);

        }else if(liveRoom.getImg().length()>0&&pathType==4){
            Glide.with(context).load(ApiUrls.imageBucketUrl + liveRoom.getImg())
                    .into(imageView);
        }else if(liveRoom.getMinImg().length()>0&&pathType==8){
            Glide.with(context).load(ApiUrls.imageBucketUrl + liveRoom.getMinImg())
                    .into(imageView);
        }

        uploader = new OssUploader();
        // Result code 1, not RESULT_OK (-1), so the caller must test for 1; the same code is set
        // by submit when nothing is uploaded.
        uploader.resultListener = new OssUploader.ResultListener() {
            @Override
            public void onSuccess(String servicePath) {
                Intent intent = new Intent();
                intent.putExtra("localPath", imagePath);
                intent.putExtra("servicePath", servicePath);
                setResult(1, intent);
                DialogUtil.dismissAllDialogs();
                UploadSingleImageActivity.this.finish();
            }
        };
        // Progress is ignored; the dialog from submit stays until onSuccess closes it.
        uploader.progressListener = new OssUploader.ProgressListener() {
            @Override
            public void onProgress(int progress) {

            }
        };
        changeText = findViewById(R.id.change);
        changeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, 1);
            }
        });
        // Tapping the image opens the same picker, with the same request code, as the change link.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, 1);
            }
        });
        // The change, delete and card controls stay hidden until onActivityResult accepts a new
        // image, even when imagePath came with the intent.
        changeText.setVisibility(View.INVISIBLE);
        TextView submitText = findViewById(R.id.submit);
        submitText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // With no new image, finishes with the slot's stored key instead of uploading.
               if(UploadSingleImageActivity.this.imagePath == null || UploadSingleImageActivity.this.imagePath.length()==0){
                   Intent intent = new Intent();
                   intent.putExtra("localPath", imagePath);
                   // 3 returns the watermark key, 8 the ad key, and any other pathType, 4
                   // included, the cover key.
                   intent.putExtra("servicePath", pathType == 3 ? liveRoom.getWatermarkImagePath() : pathType == 8 ? liveRoom.getMinImg() : liveRoom.getImg());
                   setResult(1, intent);
                   DialogUtil.dismissAllDialogs();
                   UploadSingleImageActivity.this.finish();
                   return;
               }
                // Dismissed by dismissAllDialogs in the upload's success callback.
                DialogUtil.showProgressDialog(context, "", "正在上传中...");
                System.out.println("点击确定");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Every slot uploads under the same folder with the local file's name, so
                        // /sdcard/DCIM/a.jpg becomes imgs/live/watermark/a.jpg.
                        uploader.upload(context, new File(imagePath), "imgs/live/watermark/" + FilenameUtils.getName(imagePath));
                    }
                }).start();
            }
        });
        deleteText=findViewById(R.id.delete);
        deleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty path makes submit return the stored key again.
                imagePath="";
                imageView.setImageResource(R.drawable.image_add);
                changeText.setVisibility(View.INVISIBLE);
                deleteText.setVisibility(View.INVISIBLE);
                cardView.setVisibility(View.INVISIBLE);
            }
        });
        deleteText.setVisibility(View.INVISIBLE);
        cardView.setVisibility(View.INVISIBLE);
    }

    @SuppressLint("SetTextI18n")
    private void setupHeader(){
        TextView navTitle = findViewById(R.id.nav_title);
        if(pathType==4){
            navTitle.setText("添加封面");
        }else if(pathType==3){
            navTitle.setText("添加水印");
        }else if(pathType==8){
            navTitle.setText("添加广告");
        }
        ImageView back=findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UploadSingleImageActivity.this.finish();
            }
        });
        TextView topText1=findViewById(R.id.topText);
        TextView topText2=findViewById(R.id.toptext2);
        if(pathType==4){
            topText1.setText("封面将会显示在直播间首屏");
            topText2.setText("（限JPG格式，750*1120）");
        }else if(pathType==3){
            topText1.setText("水印将会显示在图片右下角");
            topText2.setText("（限PNG格式，最大边长200像素）");
        }else if(pathType==8){
            topText1.setText("广告将会显示在直播间顶端");
            topText2.setText("（推荐JPG格式，750*400）");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (resultCode == RESULT_OK && requestCode == 1) {
            Uri uri = intent.getData();
            // Any file that fails the extension check below leaves the previous imagePath and
            // preview in place.
            String path = UriUtil.getPath(getBaseContext(), uri);
            // cover and ad images must be JPG, the watermark PNG
            if(pathType==4||pathType==8){
                // Matched at the end of the path, in all lower or all upper case only, so ".Jpg"
                // is rejected.
                if(!(path.endsWith(".jpg")||path.endsWith(".JPG"))){
                    Toast.makeText(context,"注意：只支持JPG格式图片",Toast.LENGTH_SHORT).show();
                    return;
                }
            }else{
                // Reached for pathType 3 and for any value other than 4 or 8, so these all require
                // a PNG.
                if(!(path.endsWith(".png")||path.endsWith(".PNG"))){
                    Toast.makeText(context,"注意：只支持PNG格式图片",Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            imagePath = path;
            // Same decode-and-rotate step as onCreate, now for the picked file, after which the
            // controls become visible.
            Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
            Matrix mat = new Matrix();
            mat.setRotate(ExifUtil.getRotationDegrees(imagePath));
            Bitmap rotatedBmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), mat, true);
            imageView.setImageBitmap(rotatedBmp);
            changeText.setVisibility(View.VISIBLE);
            deleteText.setVisibility(View.VISIBLE);
            cardView.setVisibility(View.VISIBLE);
        }
    }
}
