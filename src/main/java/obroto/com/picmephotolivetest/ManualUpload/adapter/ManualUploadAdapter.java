/*
 * Binds a grid of photos waiting to be sent to a live room, and drives each photo's upload and
 * visibility from its row. Each row's look comes from the item's integer state: 0 not yet sent, 1
 * and 2 shown as sending, 3 published, 4 failed, 6 hidden. Tapping upload or reupload starts a
 * thread that fetches an OSS STS token, compresses the bitmap to JPEG, puts it to the bucket and
 * then reports the object to the server. Each of these steps changes the item's state and posts
 * notifyDataSetChanged to the main looper so that getView redraws the row. The hide button moves a
 * photo between states 3 and 6 through a separate server call. The item list is shared with the
 * caller and changed in place from background threads.
 */
package obroto.com.picmephotolivetest.ManualUpload.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.alibaba.sdk.android.oss.ServiceException;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import obroto.com.picmephotolivetest.ApiUrls;
import obroto.com.picmephotolivetest.ManualUpload.Activity.LiveRoomManualActivity;
import obroto.com.picmephotolivetest.ManualUpload.model.PhotoUploadItem;
import obroto.com.picmephotolivetest.Model.AliOssToken;
import obroto.com.picmephotolivetest.Model.LiveRoomModel;
import obroto.com.picmephotolivetest.R;
import obroto.com.picmephotolivetest.Util.AliOssTokenUtil;
import obroto.com.picmephotolivetest.Util.DialogUtil;
import obroto.com.picmephotolivetest.Util.NetworkUtil;

/**
 * Must be created with a LiveRoomManualActivity as its context, because the constructor casts the
 * context to it and each upload reads that activity's quality, size limit and tag selection.
 */
public class ManualUploadAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private Context context;
    private List<PhotoUploadItem> items;
    private LiveRoomManualActivity activity;
    /**
     * JPEG quality and longest-side limit in pixels; uploadImage replaces the constructor's values
     * with the activity's current ones each time an upload starts.
     */
    private int quality;
    private int maxSize;
    private LiveRoomModel liveRoom;
    /**
     * Yields 0 for every position, and getItem returns this value rather than a PhotoUploadItem,
     * so code that needs an item should go through getItems.
     */
    public Integer itemStateAt(int position) { return 0; }

    public ManualUploadAdapter(Context context, List<PhotoUploadItem> items, LiveRoomModel liveRoom, int quality, int size) {
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.items = items;
        this.liveRoom = liveRoom;
        this.quality = quality;
        this.maxSize = size;
        // Throws ClassCastException if the context is not a LiveRoomManualActivity.
        this.activity = (LiveRoomManualActivity) this.context;
    }

    /**
     * Returns the list the adapter works on, so state changes made by uploads are visible through
     * it.
     */
    public List<PhotoUploadItem> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        // A null list shows an empty grid instead of failing.
        if (items == null)
            return 0;
        else
            return items.size();
    }

    @Override
    public Object getItem(int position) { return itemStateAt(position); }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so the ids shift when items are inserted or removed.
        return position;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(int position, View converView, ViewGroup parent) {
        // Drawable ids for the state label (gray, orange, blue) and for the bottom button (orange,
        // blue).
        int GRAY_BG = R.drawable.show_state_tv_bg_gray;
        int ORG_BG = R.drawable.show_state_tv_bg_org;
        int BLUE_BG = R.drawable.show_state_tv_bg_blue;
        int B_ORG_BG = R.drawable.bottom_bg_org;
        int B_BLUE_BG = R.drawable.bottom_bg_blue;

        final PhotoUploadItem item = items.get(position);
        ViewHolder holder = null;

        // A recycled view keeps its holder in its tag, so the findViewById lookups run once for
        // each inflated view.
        if (converView == null) {
            converView = inflater.inflate(R.layout.live_room_manual_grid_item, parent, false);
            holder = new ViewHolder();
            converView.setTag(holder);

            holder.image = converView.findViewById(R.id.manual_gv_img);
            holder.progressBar = converView.findViewById(R.id.manual_progress);
            holder.progressText = converView.findViewById(R.id.manual_progress_tv);
            holder.uploadButton = converView.findViewById(R.id.manual_upload);
            holder.stateText = converView.findViewById(R.id.manual_gv_item_state);
            holder.hideButton = converView.findViewById(R.id.manual_hide);
            holder.reuploadButton = converView.findViewById(R.id.manual_reupload);
            holder.buttonLayout = converView.findViewById(R.id.manual_linearlayout);
            holder.imageLayout = converView.findViewById(R.id.manual_relativelayout);
        } else {
            holder = (ViewHolder) converView.getTag();
        }

        // Listeners are reattached on every bind so that a recycled view acts on the item now at
        // this position. The upload runs on a new thread because uploadImage fetches the token and
        // compresses the bitmap synchronously.
        holder.uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Thread(){
                    @Override
                    public void run() {
                        uploadImage(item);
                        super.run();
                    }
                }.start();
            }
        });

        // The published, not-hidden look is set first, because a recycled view may still show
        // another row's hidden state. States that the switch does not handle keep this look.
        holder.hideButton.setText("隐藏");
        holder.hideButton.setTextColor(context.getResources().getColor(R.color.org_text));
        holder.hideButton.setBackground(context.getResources().getDrawable(B_ORG_BG));
        holder.stateText.setVisibility(View.VISIBLE);
        holder.stateText.setText("已发布");
        holder.stateText.setBackground(context.getResources().getDrawable(BLUE_BG));

        // For example, an item in state 2 with progress 75.0 shows the progress layout, the text
        // 75% and a gray button that does not respond to taps.
        switch (item.getState()) {
            case 0:
                holder.imageLayout.setVisibility(View.INVISIBLE);
                holder.buttonLayout.setVisibility(View.INVISIBLE);
                holder.stateText.setVisibility(View.INVISIBLE);
                holder.uploadButton.setVisibility(View.VISIBLE);
                holder.uploadButton.setTextColor(context.getResources().getColor(R.color.bluetext));
                holder.uploadButton.setBackground(context.getResources().getDrawable(B_BLUE_BG));
                holder.uploadButton.setText("上传");
                holder.uploadButton.setClickable(true);
                break;
            case 1:
                holder.imageLayout.setVisibility(View.VISIBLE);
                holder.buttonLayout.setVisibility(View.INVISIBLE);
                holder.stateText.setVisibility(View.INVISIBLE);
                holder.uploadButton.setVisibility(View.VISIBLE);
                holder.uploadButton.setText("上传中");
                holder.uploadButton.setTextColor(context.getResources().getColor(R.color.grayText_a));
                holder.uploadButton.setClickable(false);
                break;
            case 2:
                holder.imageLayout.setVisibility(View.VISIBLE);
                holder.buttonLayout.setVisibility(View.INVISIBLE);
                holder.stateText.setVisibility(View.INVISIBLE);
                // Progress is a Float written by the upload callbacks, and intValue truncates it,
                // so 99.0 is shown as 99%.
                Float nowProgress = items.get(position).getProgress();
                holder.progressBar.setProgress(nowProgress.intValue());
                holder.progressText.setText(nowProgress.intValue() + "%");
                holder.uploadButton.setVisibility(View.VISIBLE);
                holder.uploadButton.setTextColor(context.getResources().getColor(R.color.grayText_a));
                holder.uploadButton.setText("上传中");
                holder.uploadButton.setBackground(context.getResources().getDrawable(R.drawable.bottom_bg_gray));
                holder.uploadButton.setClickable(false);
                break;
            // Published rows hide the upload button and show the layout that holds the hide and
            // reupload buttons.
            case 3:
                holder.imageLayout.setVisibility(View.INVISIBLE);
                holder.buttonLayout.setVisibility(View.VISIBLE);
                holder.stateText.setVisibility(View.VISIBLE);
                holder.stateText.setBackground(context.getResources().getDrawable(BLUE_BG));
                holder.stateText.setText("已发布");
                holder.uploadButton.setVisibility(View.INVISIBLE);
                break;
            // Failed rows keep the upload button clickable, and it serves as the retry path.
            case 4:
                holder.imageLayout.setVisibility(View.INVISIBLE);
                holder.buttonLayout.setVisibility(View.INVISIBLE);
                holder.stateText.setVisibility(View.VISIBLE);
                holder.stateText.setText("失败");
                holder.stateText.setBackground(context.getResources().getDrawable(GRAY_BG));
                holder.uploadButton.setVisibility(View.VISIBLE);
                holder.uploadButton.setTextColor(context.getResources().getColor(R.color.bluetext));
                holder.uploadButton.setText("重传");
                holder.uploadButton.setClickable(true);
                break;
            // Hidden rows relabel the hide button, so the next tap sends a restore request instead
            // of a hide request.
            case 6:
                holder.imageLayout.setVisibility(View.INVISIBLE);
                holder.buttonLayout.setVisibility(View.VISIBLE);
                holder.stateText.setVisibility(View.VISIBLE);
                holder.stateText.setBackground(context.getResources().getDrawable(ORG_BG));
                holder.stateText.setText("已隐藏");
                holder.hideButton.setText("显示");
                holder.hideButton.setTextColor(context.getResources().getColor(R.color.bluetext));
                holder.hideButton.setBackground(context.getResources().getDrawable(B_BLUE_BG));
                holder.uploadButton.setVisibility(View.INVISIBLE);
                break;
        }

        holder.reuploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // State 0 is set here on the UI thread before the thread starts, and uploadImage
                // sets it again.
                item.setState(0);
                new Thread(){
                    @Override
                    public void run() {
                        uploadImage(item);
                        super.run();
                    }
                }.start();
            }
        });

        holder.hideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the value captured when the row was bound.
                toggleShowState(position, items);
            }
        });

        //加载本地图片
        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.ic_gf_default_photo)
                .error(R.drawable.ic_gf_default_photo)
                .fallback(R.drawable.ic_gf_default_photo);

        String path = item.getPath();
        Glide.with(context)
                .load("file://" + path)
                .apply(options).into(holder.image);

        return converView;
    }

    private void toggleShowState(int i, List<PhotoUploadItem> list) {
        // Only published (3) or hidden (6) items can be toggled. A tap in any other state does
        // nothing, and no dialog appears.
        if (list.get(i).getState() == 3 || list.get(i).getState() == 6) {

            // Option 0 asks the server to hide the image. For a hidden item the option becomes 1,
            // which restores it.
            String option = "0";
            String action = "隐藏";

            if (list.get(i).getState() == 6) {
                option = "1";
                action = "还原";
            }
            DialogUtil.showProgressDialog(context, action + "中", "");
            com.androidnetworking.AndroidNetworking.post(ApiUrls.baseUrl + ApiUrls.batchUpdateShowStatePath)
                    .addBodyParameter("showStateFromApp",option)
                    .addBodyParameter("imageIds", String.valueOf(list.get(i).getId()))
                    .build()
                    .getAsJSONObject(new com.androidnetworking.interfaces.JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            DialogUtil.dismissProgressDialog();
                            try {
                                // Success means a ret_flag whose parsed value equals the Integer
                                // 1. In that case the state flips between 3 and 6 and the grid
                                // redraws. Any other response only closes the dialog and leaves
                                // the state unchanged.
                                if(response.get("ret_flag").equals(1)){
                                    if(list.get(i).getState() == 6){
                                        list.get(i).setState(3);
                                    } else {
                                        list.get(i).setState(6);
                                    }
                                    notifyDataSetChanged();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(com.androidnetworking.error.ANError anError) {
                            // A network error closes the dialog and leaves the state unchanged.
                            DialogUtil.dismissProgressDialog();
                        }
                    });
        }
    }

    private void uploadImage(final PhotoUploadItem item) {
        // Runs off the main thread. Progress starts at 1, not 0, and these changes are not redrawn
        // until a later notification.
        item.setState(0);
        item.setProgress(1.0f);
        // The quality chosen on the screen when the upload starts, not the one it opened with.
        quality = activity.quality;
        maxSize = activity.imageMaxSize;
        // userId falls back to -100 when no login is stored, and the same value is used to fetch
        // the token and is sent as uploadUserId.
        SharedPreferences userInfo = context.getSharedPreferences("login", Context.MODE_PRIVATE);
        final int userId = userInfo.getInt("userId", -100);
        // The token is fetched synchronously, which is why every upload runs on its own thread.
        AliOssToken aliOssToken = AliOssTokenUtil.fetchToken(userId);
        if (aliOssToken == null) {
            // Without a token nothing can be put: the row shows the failure and its retry button.
            item.setState(4);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    notifyDataSetChanged();
                }
            });
            return;
        }
        String accessKeyId = aliOssToken.getAccessKeyId();
        String accessKeySecret = aliOssToken.getAccessKeySecret();
        String securityToken = aliOssToken.getSecurityToken();

        Log.d("TAGFRAG", liveRoom.wordSearchFlag + "");
        Log.d("TAGFRAG", liveRoom.faceSearchFlag + "");
        Log.d("TAGFRAG", liveRoom.isNeedWatermark + "");
        Log.d("TAGFRAG", liveRoom.id + "");

        // The key id, secret and security token from the fetched token sign this client's
        // requests.
        com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider credentialProvider = new com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider(accessKeyId, accessKeySecret, securityToken);

        String bucketName = "upload-bucket-01";
        // Each upload builds its own client, with 15 second connect and socket timeouts, at most 5
        // concurrent requests and 2 retries on error.
        com.alibaba.sdk.android.oss.ClientConfiguration conf = new com.alibaba.sdk.android.oss.ClientConfiguration();
        conf.setConnectionTimeout(15 * 1000);
        conf.setSocketTimeout(15 * 1000);
        conf.setMaxConcurrentRequest(5);
        conf.setMaxErrorRetry(2);
        // An endpoint given as an IP address is sent this Host header.
        conf.setIpWithHeader(java.net.URI.create(ApiUrls.ossEndpoint).getAuthority());

        OSS oss = new com.alibaba.sdk.android.oss.OSSClient(context, ApiUrls.ossEndpoint, credentialProvider, conf);

        final String fileName;
        final String objectKey;

        final byte[] bytes;

        // An item without a filename is dropped silently. It stays in state 0 with progress 1, and
        // nothing is redrawn.
        if (item.getFilename() != null) {
            Bitmap bitmap = item.getBitmap();
            // compressBitmap recycles the bitmap it is given when either side is over the size
            // limit.
            bytes = compressBitmap(bitmap);
            if (bytes == null) {
                // Nothing to put: the row shows the failure and its retry button.
                item.setState(4);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        notifyDataSetChanged();
                    }
                });
                return;
            }
            fileName = item.getFilename() + ".JPG";
            // With live room id 42 and filename abc, the object key is imgs/live/42/abc.JPG in the
            // bucket named above.
            objectKey = "imgs/live/" + liveRoom.id + "/" + fileName;
            Log.d("TAGFRAG", fileName + "");
            Log.d("TAGFRAG", objectKey + "");
            Log.d("TAGFRAG", item.getWidth() + "");
            Log.d("TAGFRAG", item.getHeight() + "");
        } else {
            return;
        }


        PutObjectRequest put = new PutObjectRequest(bucketName, objectKey, bytes);


        // Runs on an OSS thread while the put is in progress, and moves the item to state 2.
        // Progress is reported coarsely: a percent between 40 and 60 sets 50, a percent between 80
        // and 90 sets 75, a finished transfer sets 99, and any other percent keeps the last value.
        // At 500 of 1000 bytes the percent is 50, so progress becomes 50. At 1000 of 1000 bytes it
        // becomes 99. The value 100 is set only after the server confirms the image.
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                item.setState(2);

                if (currentSize == totalSize) {
                    item.setProgress(99f);
                } else {
                    double prog = currentSize * 1.0 / totalSize;
                    float percent = (float) prog * 100;
                    if (percent > 40 && percent < 60 && item.getProgress() != 50f) {
                        item.setProgress(50f);
                    }
                    if (percent > 80 && percent < 90 && item.getProgress() != 75f) {
                        item.setProgress(75f);
                    }
                }

                // Adapter notifications must run on the main thread, so each update is posted to
                // the main looper.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        notifyDataSetChanged();
                    }
                });
            }
        });


        // asyncPutObject returns at once. The callbacks below run later on OSS threads and carry
        // out the rest of the upload.
        oss.asyncPutObject(put, new com.alibaba.sdk.android.oss.callback.OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {

            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                // 上传成功回调
                HashMap params = new HashMap<>();
                params.put("isNeedWatermark", liveRoom.isNeedWatermark + "");
                params.put("fileSize", Objects.requireNonNull(bytes).length + "");
                params.put("liveId", liveRoom.id + "");
                params.put("uploadTime", item.getDate());
                params.put("originName", objectKey + "");
                params.put("wordSearchFlag", liveRoom.wordSearchFlag + "");
                params.put("faceSearchFlag", liveRoom.faceSearchFlag + "");
                params.put("uploadUserId", userId + "");
                params.put("imgWidth", item.getWidth() + "");
                params.put("imgHeight", item.getHeight() + "");

                // The tag selected on screen at the moment the put finishes is sent as tagId,
                // unless its id is 9999999, in which case tagId is left out.
                if(activity.tags.get(activity.selectedTag).id != 9999999)
                    params.put("tagId", activity.tags.get(activity.selectedTag).id + "");

                NetworkUtil.newPutBuilder(ApiUrls.baseUrl + ApiUrls.ossImageCallbackPath)
                        .addBodyParameter(params)
                        .build()
                        .getAsJSONObject(new com.androidnetworking.interfaces.JSONObjectRequestListener() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    // ret_flag is read as a string here, so only the text "1"
                                    // counts as success. The data field holds a JSON string, and
                                    // its id becomes the item's id, which later hide and restore
                                    // calls send as imageIds.
                                    String s = response.getString("ret_flag");
                                    if (s.equals("1")) {
                                        JSONObject data = new JSONObject(response.getString("data"));
                                        item.setProgress(100);
                                        item.setState(3);
                                        item.setId(data.getInt("id"));
                                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                                            public void run() {
                                                notifyDataSetChanged();
                                            }
                                        });
                                    } else {
                                        // Any other ret_flag shows the row as failed even though
                                        // the object is already in the bucket. A retry compresses
                                        // and puts the bytes again.
                                        item.setState(4);
                                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                                            public void run() {
                                                notifyDataSetChanged();
                                            }
                                        });
                                    }
                                } catch (JSONException e) {
                                    // A response that cannot be parsed is treated as a failure.
                                    item.setState(4);
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        public void run() {
                                            notifyDataSetChanged();
                                        }
                                    });
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onError(com.androidnetworking.error.ANError error) {
                                // A failed callback request also leaves the row in the retry
                                // state.
                                item.setState(4);
                                notifyDataSetChanged();
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    public void run() {
                                        notifyDataSetChanged();
                                    }
                                });
                            }
                        });
            }

            @Override
            public void onFailure(PutObjectRequest request, com.alibaba.sdk.android.oss.ClientException clientExcepion, ServiceException serviceException) {
                // 请求异常
                item.setState(4);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        notifyDataSetChanged();
                    }
                });
                if (clientExcepion != null) {
                    clientExcepion.printStackTrace();
                }
            }
        });
    }

    // 按最大边长缩放图片后压缩为JPEG
    private byte[] compressBitmap(Bitmap originBitmap) {
        try {
            Bitmap scaledBitmap;

            // The limit is raised by 1/0.97 so that the later 0.97 factor, applied to both sides,
            // brings the longer side back to maxSize. With maxSize 1940, raisedMaxSize is 2000, and a
            // 4000x3000 bitmap becomes 1940x1455. A 3000x4000 bitmap becomes 1455x1940.
            int raisedMaxSize = (int) (maxSize / 0.97);
            // The source bitmap is scaled down and then recycled only when one of its sides
            // exceeds raisedMaxSize, so it cannot be drawn after this call. Smaller bitmaps are
            // left intact.
            if (originBitmap.getHeight() > raisedMaxSize || originBitmap.getWidth() > raisedMaxSize) {
                // Portrait bitmaps fix the height and derive the width from the aspect ratio.
                // Landscape and square bitmaps fix the width instead.
                if (originBitmap.getHeight() > originBitmap.getWidth()) {
                    scaledBitmap = Bitmap.createScaledBitmap(originBitmap, (int) (raisedMaxSize * ((float) originBitmap.getWidth() / ((double) originBitmap.getHeight() * 1.0)) * 0.97f), (int) (raisedMaxSize * 0.97f), true);
                } else {
                    scaledBitmap = Bitmap.createScaledBitmap(originBitmap, (int) (raisedMaxSize * 0.97f), (int) (raisedMaxSize * ((float) originBitmap.getHeight() / ((double) originBitmap.getWidth() * 1.0)) * 0.97f), true);
                }
                //回收Bitmap
                originBitmap.recycle();
            } else {
                // Bitmaps within the limit are still rescaled by 0.97 on both sides. A 1000x800
                // bitmap becomes 970x776 and a 800x1000 bitmap becomes 776x970.
                if (originBitmap.getHeight() > originBitmap.getWidth()) {
                    scaledBitmap = Bitmap.createScaledBitmap(originBitmap, (int) (originBitmap.getHeight() * ((float) originBitmap.getWidth() / (float) originBitmap.getHeight()) * 0.97f), (int) (originBitmap.getHeight() * 0.97f), true);
                } else {
                    scaledBitmap = Bitmap.createScaledBitmap(originBitmap, (int) (originBitmap.getWidth() * 0.97f), (int) (originBitmap.getWidth() * ((float) originBitmap.getHeight() / (float) originBitmap.getWidth()) * 0.97f), true);
                }
            }

            // The whole JPEG is held in memory and returned as one byte array, whose length the
            // success callback reports as fileSize.
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // quality is the screen's choice when the upload began, the JPEG quality passed to
            // Bitmap.compress, from 0 to 100.
            scaledBitmap.compress(Bitmap.CompressFormat.JPEG,quality,stream);
            // This only asks the runtime for a collection; it does not guarantee that any memory
            // is freed.
            System.gc();
            return stream.toByteArray();
        } catch (Exception e) {
            // Any failure here returns null instead of throwing, and the caller marks the upload
            // failed.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Holds the views of one grid cell and is stored in that cell's tag.
     */
    public static class ViewHolder {
        TextView stateText;
        ProgressBar progressBar;
        TextView progressText;
        ImageView image;
        TextView uploadButton;
        TextView reuploadButton;
        TextView hideButton;
        LinearLayout buttonLayout;
        RelativeLayout imageLayout;
    }
}
