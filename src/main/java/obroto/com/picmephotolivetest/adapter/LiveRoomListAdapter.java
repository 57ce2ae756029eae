/*
 * Binds each LiveRoomModel to a card row showing its name, start day, cover thumbnail and a status
 * badge computed from the current time against startTime and endTime. Tapping the card or the
 * manual-upload area first passes two gates, unpaid non-test rooms and rooms that ended more than
 * seven days ago, before it opens the room screen or the manual-upload screen with the model as an
 * extra. Tapping the address wires up a share overlay that lives in the hosting activity, not in
 * the row. That overlay shows a QR code for the room's watch URL, copies the URL, saves the QR
 * image, or downloads the room's cover and shares a WeChat web-page card. The static decoding
 * helpers produce the small, EXIF-rotated thumbnail for that card.
 */
package obroto.com.picmephotolivetest.adapter;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import obroto.com.picmephotolivetest.Activity.LiveRoomActivity;
import obroto.com.picmephotolivetest.Activity.LiveRoomList;
import obroto.com.picmephotolivetest.Activity.NewLiveroom.SetupLiveRoomFlowFirstActivity;
import obroto.com.picmephotolivetest.Activity.NewLiveroom.SetupLiveRoomPayActivity;
import obroto.com.picmephotolivetest.ApiUrls;
import obroto.com.picmephotolivetest.DensityUtil;
import obroto.com.picmephotolivetest.ManualUpload.Activity.LiveRoomManualActivity;
import obroto.com.picmephotolivetest.Model.LiveRoomModel;
import obroto.com.picmephotolivetest.R;
import obroto.com.picmephotolivetest.Util.DialogUtil;
import obroto.com.picmephotolivetest.Util.ExifUtil;
import obroto.com.picmephotolivetest.Util.QrCodeUtil;
import obroto.com.picmephotolivetest.Util.VibratorUtil;

/**
 * Adapter for the live room list. The context passed in must be a LiveRoomList activity, because
 * the share overlay casts it to that type. A loginType of 5 turns off the edit action for every row.
 */
public class LiveRoomListAdapter extends RecyclerView.Adapter {


    /**
     * Used to start every activity, build dialogs and load images; tapping the address throws
     * ClassCastException if it is any other activity type.
     */
    Context context;
    LayoutInflater inflater;
    /**
     * Held by reference, not copied; rows read it by index at bind time and again at click time.
     */
    ArrayList<LiveRoomModel> rooms;

    int loginType=0;

    /**
     * Caches one inflater for the context so each onCreateViewHolder call can inflate without
     * looking it up again.
     */
    public LiveRoomListAdapter(Context con, ArrayList<LiveRoomModel> rooms,int loginType) {
        this.loginType=loginType;
        this.context = con;
        this.rooms = rooms;
        inflater = LayoutInflater.from(con);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; every view type
        // inflates this same layout.
        View v = inflater.inflate(R.layout.live_room_list_item, parent, false);
        return new LiveRoomViewHolder(v);
    }

    /**
     * Each position becomes its own view type, so RecyclerView reuses a holder only for the same
     * index and never hands one row's holder to another position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // The cast holds because onCreateViewHolder only creates LiveRoomViewHolder.
        final LiveRoomViewHolder viewHolder = (LiveRoomViewHolder) holder;
        // room is captured by the listeners below, but several of them call rooms.get(position)
        // again at click time, which returns whatever then sits at that index.
        final LiveRoomModel room = rooms.get(position);
        viewHolder.contentView.setOnClickListener(new View.OnClickListener() {
                                                      @Override
                                                      public void onClick(View v) {

                                                          // Gate one applies to a room with payState 0 that is
                                                          // not a test room (isTestRoom 0): the positive
                                                          // button only closes the dialog, and the negative
                                                          // one opens the payment screen with the model under
                                                          // the key roomModel.
                                                          if (room.payState==0&&room.isTestRoom==0){
                                                              AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                                              builder.setMessage("本直播间尚未支付，请先完成支付");
                                                              builder.setCancelable(false);
                                                              builder.setPositiveButton("取消",new DialogInterface.OnClickListener() {
                                                                  @Override
                                                                  public void onClick(DialogInterface dialog, int which) {
                                                                  }
                                                              });
                                                              builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                                                                  @Override
                                                                  public void onClick(DialogInterface dialog, int which) {
                                                                      Intent i2 = new Intent(context, SetupLiveRoomPayActivity.class);
                                                                      i2.putExtra("roomModel", rooms.get(position));
                                                                      context.startActivity(i2);
                                                                  }
                                                              });
                                                              builder.show();
                                                              // Returning here keeps an unpaid room from reaching
                                                              // the expiry check and the room screen.
                                                              return;
                                                          }

                                                          // Gate two: 7*24*60*60*1000 = 604,800,000 ms, which
                                                          // still fits in an int. A room whose endTime was 8
                                                          // days ago gives 691,200,000 and is blocked, while
                                                          // one that ended 6 days ago, or has not ended,
                                                          // passes.
                                                          if (new Date().getTime()-rooms.get(position).endTime > 7 * 24 * 60 * 60 * 1000) {
                                                              AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                                              builder.setMessage("本直播已结束，无法操作");
                                                              builder.setCancelable(false);
                                                              builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
                                                                  @Override
                                                                  public void onClick(DialogInterface dialog, int which) {
                                                                  }
                                                              });
                                                              builder.show();

                                                              return;
                                                          }

                                                          // Both gates passed, so the room screen opens with
                                                          // the model under the key LiveRoomModel.
                                                          Intent i = new Intent(context, LiveRoomActivity.class);
                                                          i.putExtra("LiveRoomModel", rooms.get(position));
                                                          context.startActivity(i);
                                                      }
                                                  }
        );


        // Same two gates as the card click, but the target is the manual-upload screen; a change
        // to either gate has to be made in both listeners.
        viewHolder.manualLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (room.payState==0&&room.isTestRoom==0){
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage("本直播间尚未支付，请先完成支付");
                    builder.setCancelable(false);
                    builder.setPositiveButton("取消",new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent i2 = new Intent(context, SetupLiveRoomPayActivity.class);
                            i2.putExtra("roomModel", rooms.get(position));
                            context.startActivity(i2);
                        }
                    });
                    builder.show();
                    return;
                }

                if (new Date().getTime()-rooms.get(position).endTime > 7 * 24 * 60 * 60 * 1000) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage("本直播已结束，无法操作");
                    builder.setCancelable(false);
                    builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    builder.show();

                    return;
                }

                Intent i = new Intent(context, LiveRoomManualActivity.class);
                i.putExtra("LiveRoomModel", rooms.get(position));
                context.startActivity(i);
            }
        });

        viewHolder.titleText.setText(room.name);
        // Bold is simulated on the text paint rather than by switching typeface.
        viewHolder.titleText.getPaint().setFakeBoldText(true);

        // A new formatter on each bind, using the device locale and time zone; startTime is
        // formatted as epoch milliseconds and shown as year-month-day.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        viewHolder.timeText.setText(format.format(room.startTime));

        // Setting a click listener also makes the view clickable, which is why clickability is
        // reset further down, after all listeners are attached.
        viewHolder.editLayout.setOnClickListener(new SetupFlowClickListener(position));

        // The overlay views belong to the activity and are shared by every row, so each tap
        // rebinds all their listeners to this row's room and URL; the last row tapped wins.
        viewHolder.addressText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final RelativeLayout qrLayout = ((LiveRoomList) context).findViewById(R.id.qrRlayout);
                qrLayout.setVisibility(View.VISIBLE);
                // The room id plus a fixed pageSize of 36 forms the one string used by the QR
                // code, the clipboard copy and both share buttons.
                final String shareUrl = "https://photoapp.example/liveApp/watch/" + rooms.get(position).id + "?pageSize=36";
                ImageView sessionI = ((LiveRoomList) context).findViewById(R.id.wxshare_session);
                ImageView timelineI = ((LiveRoomList) context).findViewById(R.id.wxshare_timeline);

                sessionI.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // In shareToWeChat, scene 0 maps to a chat session and any other value to
                        // the timeline.
                        downloadAndShare(room, shareUrl, 0, position);

                    }
                });

                timelineI.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        downloadAndShare(room, shareUrl, 1, position);

                    }
                });

                TextView copyT = ((LiveRoomList) context).findViewById(R.id.copyUrl);

                copyT.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ClipboardManager cmb = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);//得到剪切板管理器
                        cmb.setText(shareUrl);//则将内容放入剪切板
                        Toast.makeText(context,"已复制直播间地址到剪贴板",Toast.LENGTH_SHORT).show();
                    }
                });

                // A square QR bitmap 150 dp on each side, converted to pixels for the screen
                // density; the long-press saver below captures it.
                final Bitmap bitmap = QrCodeUtil.createQrCode(shareUrl, DensityUtil.dpToPx(context, 150F), DensityUtil.dpToPx(context, 150F));
                ImageView qrCodeImg = ((LiveRoomList) context).findViewById(R.id.qrcode_image);
                qrCodeImg.setImageBitmap(bitmap);
                qrCodeImg.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Saved under DCIM/Camera with the room name in the file name, where each
                        // of \ / : * ? " < > | becomes _, so a name A/B:C is written as A_B_C.
                        File f = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Camera/PHOTOAPP_直播间_" + rooms.get(position).name.replaceAll("[\\\\/:*?\"<>|]", "_") + ".jpg");
                        try {
                            FileOutputStream out = new FileOutputStream(f);
                            bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
                            out.flush();
                            out.close();
                            // The vibration and toast run only after flush and close succeed.
                            VibratorUtil.vibrate(((LiveRoomList) context), 50);
                            Toast.makeText(context,"已经保存二维码到系统相册 /DCIM/Camera",Toast.LENGTH_SHORT).show();

                        } catch (FileNotFoundException e) {
                            // Both failure kinds show the same toast and log the stack trace.
                            Toast.makeText(context,"保存失败",Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        } catch (IOException e) {
                            Toast.makeText(context,"保存失败",Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }

                        // Returning false leaves the long press unconsumed.
                        return false;
                    }
                });

                // The close button and a tap anywhere on the overlay both hide it with INVISIBLE,
                // which leaves the views and listeners in place for the next row's tap.
                ImageView finishBtn = ((LiveRoomList) context).findViewById(R.id.qrcode_finish);
                finishBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        qrLayout.setVisibility(View.INVISIBLE);
                    }
                });

                qrLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        qrLayout.setVisibility(View.INVISIBLE);
                    }
                });
            }
        });


        // Derives state from the clock and writes it into the shared model, overwriting the stored
        // value; when no branch matches, for instance when now equals startTime exactly, the
        // stored state is kept.
        long currT = new Date().getTime();
        if (currT > room.startTime && currT < room.endTime) {
            //direct
            room.state = 1;
        } else if (currT < room.startTime) {
            //not start
            room.state = 0;
        } else if (currT > room.endTime) {
            //finish
            room.state = 3;
        }

        // The same default drawable covers loading, a failed load and a null model.
        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.default_xiaotu_v2)
                .error(R.drawable.default_xiaotu_v2)
                .fallback(R.drawable.default_xiaotu_v2);

        // Loads the small cover from the image bucket, with thumbnail(0.25) showing a quarter-size
        // version of it first.
        Glide.with(context)
                .load(ApiUrls.imageBucketUrl + room.getMinImg())
                .thumbnail(0.25F).apply(options)
                .into(viewHolder.stateImage);

        // Defaults applied on every bind: edit off, address on. Only states 0 and 1 turn edit back
        // on, so other states keep the listener but ignore taps.
        viewHolder.editLayout.setClickable(false);
        viewHolder.addressText.setClickable(true);
        // rgb(74,144,226) colors an active action and rgb(148,148,148) a greyed one.
        switch (room.state) {
            case 0:
                //not started
                viewHolder.stateText.setText("未开始");
                viewHolder.editLayout.setClickable(true);
                viewHolder.editLabel.setTextColor(Color.rgb(74, 144, 226));
                viewHolder.addressText.setTextColor(Color.rgb(74, 144, 226));
                viewHolder.stateText.setBackground(context.getResources().getDrawable(R.drawable.live_state_bg_gray));
                break;
            case 1:
                //in progress
                viewHolder.stateText.setText("进行中");
                viewHolder.editLayout.setClickable(true);
                viewHolder.editLabel.setTextColor(Color.rgb(74, 144, 226));
                viewHolder.addressText.setTextColor(Color.rgb(74, 144, 226));
                viewHolder.stateText.setBackground(context.getResources().getDrawable(R.drawable.live_state_bg_green));
                break;
            // States 2 and 4 set no badge background, so the badge keeps whatever background the
            // layout or an earlier bind left.
            case 2:
                //pause
                viewHolder.stateText.setText("停播中");
                viewHolder.editLabel.setTextColor(Color.rgb(74, 144, 226));
                viewHolder.addressText.setTextColor(Color.rgb(74, 144, 226));
                break;
            case 3:
                //finish
                viewHolder.stateText.setText("已结束");
                viewHolder.editLabel.setTextColor(Color.rgb(148, 148, 148));
                viewHolder.addressText.setTextColor(Color.rgb(74, 144, 226));
                viewHolder.stateText.setBackground(context.getResources().getDrawable(R.drawable.live_state_bg_gray));
                break;
            case 4:
                //invalid
                viewHolder.stateText.setText("已失效");
                viewHolder.editLabel.setTextColor(Color.rgb(148, 148, 148));
                viewHolder.addressText.setTextColor(Color.rgb(148, 148, 148));
                break;
        }


        // Login type 5 disables edit regardless of the room's state.
        if (loginType==5){
            viewHolder.editLayout.setClickable(false);
            viewHolder.editLabel.setTextColor(Color.rgb(148, 148, 148));
        }


    }

    /**
     * Returns the number of rooms; an empty list yields zero rows.
     */
    @Override
    public int getItemCount() {

        if (rooms.size() == 0) {
            return rooms.size();
        }

        return rooms.size();

    }


    /**
     * Loads the file at full size and scales it so its longer side equals max, but only when both
     * sides exceed max, then rotates it by the EXIF angle. The method is synchronized on the
     * class, so concurrent calls run one at a time.
     */
    public static synchronized Bitmap decodeScaledBitmap(String filePath, int max) {
        Bitmap bitmap = decodeBitmap(filePath);
        // If a side equals max exactly, max grows by one; for a 100x300 image with max 100, max
        // becomes 101, the width no longer exceeds it and the image stays at full size.
        if (max == bitmap.getHeight() || max == bitmap.getWidth())
            max += 1;
        if (bitmap.getHeight() > max && bitmap.getWidth() > max) {
            Bitmap scaledBitmap;
            // With max 100, a 300 wide by 600 tall image becomes 50x100, and a 400x300 one takes
            // the else branch and becomes 100x75.
            if (bitmap.getHeight() > bitmap.getWidth()) {
                scaledBitmap = Bitmap.createScaledBitmap(bitmap, (int) (max * ((float) bitmap.getWidth() / (float) bitmap.getHeight())), max, true);
                // The full-size bitmap is recycled once the scaled copy exists, freeing its pixel
                // memory.
                bitmap.recycle();
            } else {
                scaledBitmap = Bitmap.createScaledBitmap(bitmap, max, (int) (max * ((float) bitmap.getHeight() / (float) bitmap.getWidth())), true);
                bitmap.recycle();
            }
            bitmap = scaledBitmap;
        }
        Matrix m = new Matrix();
        // The angle comes from the file's EXIF orientation; createBitmap applies it through the
        // matrix with filtering on.
        int rotateDegree = ExifUtil.getRotationDegrees(filePath);
        m.setRotate(rotateDegree);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
        return bitmap;
    }

    /**
     * The first decode only fills in the bounds on opts. inSampleSize stays 1, so the second
     * decode loads the full-resolution image, and BitmapFactory returns null if the file cannot be
     * decoded.
     */
    public static Bitmap decodeBitmap(String filePath) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, opts);
        int inSampleSize = 1;

        opts.inSampleSize = inSampleSize;
        opts.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filePath, opts);
    }

    /**
     * Shows a progress dialog and downloads the room's full cover to PHOTOAPP/imagesQueue1/ on
     * external storage, then builds a thumbnail from it and hands it to shareToWeChat. The dialog
     * is dismissed there after a share, or in onError when the download fails.
     */
    private void downloadAndShare(final LiveRoomModel room, final String webpageUrl, final int scene, final int position) {
        System.out.println(webpageUrl);
        DialogUtil.showProgressDialog(context, "", "请等待");

        String fileName = rooms.get(position).id + "PHOTOAPP.png";
        // An empty img string picks holderImageUrl; otherwise the path is appended to the image
        // bucket URL.
        AndroidNetworking.download( rooms.get(position).getImg().length()==0?ApiUrls.holderImageUrl:ApiUrls.imageBucketUrl + rooms.get(position).getImg(),
                Environment.getExternalStorageDirectory().getAbsolutePath() + "/PHOTOAPP/imagesQueue1/", fileName)
                .build().setDownloadProgressListener(new DownloadProgressListener() {
            @Override
            public void onProgress(long bytesDownloaded, long totalBytes) {
            }
        }).startDownload(new DownloadListener() {
            @Override
            public void onDownloadComplete() {

                // Path rebuilt from the same id and suffix as fileName above; the two have to stay
                // identical, or the file is not found and nothing is shared.
                File img = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/PHOTOAPP/imagesQueue1/" + rooms.get(position).id + "PHOTOAPP.png");
                if (!img.exists()) {
                    return;
                }
                // Scaled to 100 px on its longer side when both sides exceed 100, rotated per
                // EXIF, and used as the card's thumbData.
                Bitmap shareImg = decodeScaledBitmap(img.getPath(), 100);
                shareToWeChat(shareImg, room, webpageUrl, scene, position);

            }
            @Override
            public void onError(ANError anError) {
                DialogUtil.dismissProgressDialog();
            }
        });
    }

    /**
     * Registers the app with the WeChat API and wraps webpageUrl in a web-page message titled with
     * the room name and described by its description. It then attaches the PNG-compressed
     * thumbnail and sends the message to a chat (scene 0) or the timeline (any other scene).
     */
    private void shareToWeChat(Bitmap shareImg, LiveRoomModel room, String webpageUrl, int scene, int position) {
        IWXAPI wxApi = WXAPIFactory.createWXAPI(context, null, false);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        WXWebpageObject webpageObject = new WXWebpageObject();
        webpageObject.webpageUrl = webpageUrl;
        WXMediaMessage msg = new WXMediaMessage(webpageObject);
        msg.title = room.name;  //文章标题
        msg.description = room.description;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        shareImg.compress(Bitmap.CompressFormat.PNG, 50, bos);
        msg.thumbData = bos.toByteArray();
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The URL doubles as the transaction id, so two shares of the same room carry the same id.
        req.transaction = webpageUrl;
        req.message = msg;
        if (scene == 0) {
            req.scene = SendMessageToWX.Req.WXSceneSession;
        } else {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        }
        // The progress dialog opened in downloadAndShare closes before the request is handed to
        // WeChat.
        DialogUtil.dismissProgressDialog();
        wxApi.sendReq(req);
    }

    /**
     * Looks up each row's views once at creation, so binds do not repeat findViewById.
     */
    public static class LiveRoomViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout contentView;
        CardView cardView;
        ImageView stateImage;
        TextView stateText;
        TextView titleText;
        TextView timeText;
        TextView editLabel;
        TextView addressText;
        TextView manualText;
        LinearLayout manualLayout;
        LinearLayout editLayout;

        LiveRoomViewHolder(View v) {

            super(v);

            contentView = v.findViewById(R.id.cententV);
            stateImage = v.findViewById(R.id.liveStateImgV);
            stateText = v.findViewById(R.id.liveStateText);
            titleText = v.findViewById(R.id.liveTitle);
            timeText = v.findViewById(R.id.liveTime);
            editLabel = v.findViewById(R.id.editText);
            addressText = v.findViewById(R.id.liveAddressText);
            manualText = v.findViewById(R.id.munualText);
            manualLayout = v.findViewById(R.id.munualTextLayout);
            editLayout = v.findViewById(R.id.editTextLayout);
            cardView = v.findViewById(R.id.cardview);
        }
    }

    /**
     * Holds the position from bind time and reads the room at that index when clicked, opening the
     * setup flow with the model under the key model; the room and payment screens use
     * LiveRoomModel and roomModel instead.
     */
    class SetupFlowClickListener implements View.OnClickListener {

        int position;

        SetupFlowClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            Intent i = new Intent(context, SetupLiveRoomFlowFirstActivity.class);
            i.putExtra("model", rooms.get(position));
            context.startActivity(i);
        }
    }
}
