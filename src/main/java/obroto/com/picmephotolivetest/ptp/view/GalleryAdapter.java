/*
 * Binds a list of photo maps to grid rows. Each map is read by key for its handle, thumbnail, file
 * name, upload state, selection, progress, print state and image id, and each row shows upload,
 * hide/show and print controls built from them. getView inflates or recycles a row and attaches
 * fresh click listeners. It then resets the controls to defaults and calls initView, which applies
 * the upload state first and the print-mode overrides second. The click handlers change the maps
 * in place and call notifyDataSetChanged to redraw. They pass uploads on to the fragment's
 * checkUpload or the camera, print jobs to PrintDialog, and show/hide changes to a POST sent
 * through AndroidNetworking.
 */
package obroto.com.picmephotolivetest.ptp.view;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.bumptech.glide.Glide;
import com.github.lzyzsd.circleprogress.DonutProgress;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import obroto.com.picmephotolivetest.Activity.LiveRoomActivity;
import obroto.com.picmephotolivetest.ApiUrls;
import obroto.com.picmephotolivetest.AppConstants;
import obroto.com.picmephotolivetest.DensityUtil;
import obroto.com.picmephotolivetest.Model.PrintListItem;
import obroto.com.picmephotolivetest.R;
import obroto.com.picmephotolivetest.Util.RemoteLog;
import obroto.com.picmephotolivetest.Util.Singleton;
import obroto.com.picmephotolivetest.Util.DialogUtil;
import obroto.com.picmephotolivetest.components.PrintDialog;
import obroto.com.picmephotolivetest.injection.ViewInjector;
import obroto.com.picmephotolivetest.injection.binding.ViewId;

/**
 * Apart from bottomState, the adapter keeps no state for a row: every label and button is worked
 * out from that row's map at bind time, so changing a map and then calling notifyDataSetChanged is
 * how a row is updated.
 */
public class GalleryAdapter extends BaseAdapter {
    private static String TAG = "GalleryAdapter";

    private final LayoutInflater inflater;
    private final GalleryFragment galleryFragment;

    /**
     * Starts as an empty array; setHandles replaces it and triggers a redraw of all rows.
     */
    private int[] handles = new int[]{};

    private Context mContext;
    /**
     * This is the list given to the constructor, held by reference, so changes the fragment makes
     * to it appear after the next notifyDataSetChanged; every position argument in this class
     * indexes into it.
     */
    private ArrayList<Map> allPhotoMaps;
    private Context context;
    /**
     * Read in hideBottomLayout at the end of each bind; only BOTTOM_STATE_EDIT hides the bottom
     * bar, and any other value shows it.
     */
    private int bottomState = LiveRoomActivity.BOTTOM_STATE_NORMAL;  // 0 表示隐藏下边的操作框， 1 表示显示下边的操作框

    /**
     * The value is shared by all rows, so one call changes the bottom bar of every visible row
     * once they are rebound.
     */
    public void setBottomState(int state){
        bottomState = state;
        this.notifyDataSetChanged();
    }

    /**
     * mContext and context are set to the same Context; the inflater is fetched once here and
     * reused for each newly inflated row.
     */
    GalleryAdapter(Context c, GalleryFragment galleryFragment, ArrayList<Map> ptpAllPhotoMaps) {
        this.galleryFragment = galleryFragment;

        inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContext = c;
        allPhotoMaps = ptpAllPhotoMaps;
        context = c;

    }

    public void setHandles(int[] handles) {
        this.handles = handles;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The row count follows the list size, so the list must not shrink between a redraw
        // request and the binds that follow, or get(position) throws.
        return allPhotoMaps.size();
    }

    @Override
    public Integer getItem(int position) {
        // Returns 0 for every position; the rows look up their data by position in allPhotoMaps.
        return 0;
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so an id follows the slot and not the photo when the list order
        // changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup container) {
        // Now handle the main ImageView thumbnails
        final ViewHolder holder;
        if (convertView == null) { // if it's not recycled, instantiate and initialize
            convertView = inflater.inflate(R.layout.gallery_list_item, container, false);
            holder = new ViewHolder();
            // ViewInjector fills each @ViewId field of the holder from the inflated row; storing
            // the holder as the tag lets recycled rows skip this lookup.
            ViewInjector.getInstance().injectViews(holder, convertView);

            convertView.setTag(holder);

            // Only the imgcover container gets the computed height; the other views keep their
            // layout sizes.
            RelativeLayout relativeLayout = convertView.findViewById(R.id.imgcover);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) relativeLayout.getLayoutParams();

    		// Row height is set only when a view is inflated, so recycled rows keep theirs. With
    		// orientation 2 the screen width is used, otherwise the height. For a width of 360 the
    		// value passed to dpToPx is (360 - 10) / 3 * 0.8 ≈ 93.3.
    		if (Singleton.orientation == 2) {
                layoutParams.height = DensityUtil.dpToPx(mContext, (float) ((DensityUtil.getScreenWidth(mContext, false) - 5 - 5) / 3f * 0.8d));

            } else {
                layoutParams.height = DensityUtil.dpToPx(mContext, (float) ((DensityUtil.getScreenHeight(mContext, false) - 5 - 5) / 3f * 0.8d));

            }
            relativeLayout.setLayoutParams(layoutParams);
        } else { // Otherwise re-use the converted view
            holder = (ViewHolder) convertView.getTag();
        }

        // The tag is read in both branches above, so this logs the checkbox view whether the row
        // was new or recycled.
        RemoteLog.logTemp("injectView.holder.getTag.selectedImgV"+holder.selectedImgV);
        // Listeners are set again on each bind because a recycled holder may now stand for another
        // position; each closure captures the position of this bind.
        holder.hideV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleShowState(position);
            }
        });

        holder.uploadV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                upload(position,holder);
            }
        });

        holder.selectedImgV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is compared with Integer 0 through equals, so any other stored value,
                // including a Long 0 or the string "0", counts as selected. This handler reads and
                // writes galleryFragment.allPhotoMaps, while getCount and the binding use the
                // adapter's own list.
                if(galleryFragment.allPhotoMaps.get(position).get("selected").equals(0)){    //0 表示没有选中
                    holder.selectedImgV.setImageResource(R.drawable.selected);
                    galleryFragment.allPhotoMaps.get(position).put("selected", 1);
                }else{
                    holder.selectedImgV.setImageResource(R.drawable.unselected);
                    galleryFragment.allPhotoMaps.get(position).put("selected", 0);
                }
            }
        });

        Map ptpAllPhotoMap = allPhotoMaps.get(position);
        // The handle is unboxed from Integer, so a map without objectHandle throws a
        // NullPointerException here.
        int objectHandle = (Integer) ptpAllPhotoMap.get("objectHandle");
        holder.objectHandle = objectHandle;
        Bitmap bitmap = (Bitmap) ptpAllPhotoMap.get("thumbImg");
        String fileName = (String) ptpAllPhotoMap.get("fileName");
        // A null thumbnail means the picture has not been fetched yet. The row is blanked, the
        // holder records its position, and the holder is passed to the fragment through
        // onNewListItemCreated; setHolder can later bind the same holder again.
        if(bitmap==null){
            holder.image1.setImageBitmap(null);
            holder.filename.setText("");
            holder.position = position;
            galleryFragment.onNewListItemCreated(holder);
        }else{
            // thumbnail(0.25f) makes Glide show a quarter-size load first, while the full bitmap
            // fills the row's image.
            Glide.with(context).load(bitmap)
                    .thumbnail(0.25f)
                    .into(holder.image1);
            holder.filename.setText(fileName);
        }
        // Rows are recycled, so the hide and reupload buttons, status label and upload controls are
        // reset to defaults on every bind. Without this, a row bound after a hidden (state 6) row
        // would still read "显示". initView then overrides these defaults for the current state and
        // print mode.
        holder.hideV.setText("隐藏");
        holder.hideV.setTextColor(mContext.getResources().getColor(R.color.org_text));
        holder.hideV.setBackground(mContext.getResources().getDrawable(R.drawable.bottom_bg_org));
        holder.hideV.setVisibility(View.GONE);
        holder.reuploadV.setVisibility(View.GONE);
        holder.showStateTv.setVisibility(View.VISIBLE);
        holder.showStateTv.setText("已发布");
        holder.showStateTv.setBackground(mContext.getResources().getDrawable(R.drawable.show_state_tv_bg_blue));
        holder.uploadV.setVisibility(View.INVISIBLE);
        holder.progressBar.setVisibility(View.INVISIBLE);
        // initView runs after the defaults above so its state and print branches can overwrite
        // them; in print mode it hides the upload controls.
        initView(holder,ptpAllPhotoMap,position,galleryFragment.isPrintMode);
        holder.reuploadV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 重新上传操作，就是把状态 置为 waiting，然后再上送都管理中
                allPhotoMaps.get(position).put("state",LiveRoomActivity.PHOTO_STATE_QUEUED);
                // The redraw comes before checkUpload, so the row shows the queued label before
                // the fragment decides what to start.
                GalleryAdapter.this.notifyDataSetChanged();
                galleryFragment.checkUpload();

            }
        });

        // In edit mode the checkbox image follows the selected flag. Otherwise it is INVISIBLE
        // rather than GONE, so it still takes up its space in the row.
        if (galleryFragment.liveRoomActivity.editMode) {
            holder.selectedImgV.setVisibility(View.VISIBLE);
            if(galleryFragment.allPhotoMaps.get(position).get("selected").equals(0)){    //0 表示没有选中
                holder.selectedImgV.setImageResource(R.drawable.unselected);
            }else{
                holder.selectedImgV.setImageResource(R.drawable.selected);
            }
        } else {
            holder.selectedImgV.setVisibility(View.INVISIBLE);
        }

        // Called last so the bottom-bar setting wins over anything the state and print branches
        // set inside that bar.
        hideBottomLayout(holder,bottomState);

        return convertView;
    }

    /**
     * Does the same thumbnail, file name and control-reset steps as getView for a given holder and
     * position. It does not reset the status label, set the checkbox, attach listeners or call
     * onNewListItemCreated when the bitmap is still missing.
     */
    public void setHolder(ViewHolder holder, int position){
        Map ptpAllPhotoMap = allPhotoMaps.get(position);
        int objectHandle = (Integer) ptpAllPhotoMap.get("objectHandle");
        holder.objectHandle = objectHandle;
        Bitmap bitmap = (Bitmap) ptpAllPhotoMap.get("thumbImg");
        String fileName = (String) ptpAllPhotoMap.get("fileName");
        if(bitmap==null){
            holder.image1.setImageBitmap(null);
            holder.filename.setText("");
            holder.position = position;
        }else{
            Glide.with(context).load(bitmap)
                    .thumbnail(0.25f)
                    .into(holder.image1);
            holder.filename.setText(fileName);
        }
        holder.hideV.setText("隐藏");
        holder.hideV.setTextColor(mContext.getResources().getColor(R.color.org_text));
        holder.hideV.setBackground(mContext.getResources().getDrawable(R.drawable.bottom_bg_org));
        holder.hideV.setVisibility(View.GONE);
        holder.reuploadV.setVisibility(View.GONE);
        holder.uploadV.setVisibility(View.INVISIBLE);
        holder.progressBar.setVisibility(View.INVISIBLE);
        initView(holder,ptpAllPhotoMap,position,galleryFragment.isPrintMode);
    }

    /**
     * Callback type that receives a row position.
     */
    public interface bigimgClickInter{
        public void bigimgClick(int position);
    }

    /**
     * The order matters: settingViewForPrint runs second so that in print mode it can hide the
     * upload, reupload and hide controls that settingViewByState may have just shown.
     */
    private void initView(final ViewHolder holder, final Map ptpPhotoMap, final int position, boolean isPrintMode){
        settingViewByState(holder, ptpPhotoMap, position);
        settingViewForPrint(holder,ptpPhotoMap,position,isPrintMode);
    }
    //设置打印需要显示的view
    private void settingViewForPrint(final ViewHolder holder, final Map ptpPhotoMap, final int position, boolean isPrintMode){

        // Outside print mode, the three print controls are hidden, and the status label keeps what
        // settingViewByState gave it.
        if(isPrintMode==false){
            holder.print.setVisibility(View.INVISIBLE);
            holder.editText.setVisibility(View.INVISIBLE);
            holder.cancelText.setVisibility(View.INVISIBLE);
        }else{
            holder.uploadV.setVisibility(View.INVISIBLE);
            holder.reuploadV.setVisibility(View.INVISIBLE);
            holder.hideV.setVisibility(View.INVISIBLE);

            holder.print.setVisibility(View.INVISIBLE);
            holder.editText.setVisibility(View.INVISIBLE);
            holder.cancelText.setVisibility(View.INVISIBLE);

            // A missing printState is read as 0 and goes through the same comparisons as a stored
            // 0. A stored value must be an Integer for the (int) cast to work.
            int printState=0;
            if(ptpPhotoMap.get("printState")!=null)
                printState=(int)ptpPhotoMap.get("printState");
            RemoteLog.logTemp("gallaAdapter.printState (int)map.get(printState)"+ptpPhotoMap.get("printState"));
            // Only these four statuses change the label and the visible print control; any other
            // value leaves all three print controls hidden and keeps the upload-state label.
            if(printState==AppConstants.PrintStatus.NEW){ //未打印
                holder.print.setVisibility(View.VISIBLE);
                holder.showStateTv.setText("新照片，待处理");
                holder.showStateTv.setBackground(mContext.getResources().getDrawable(R.drawable.show_state_tv_bg_org));
            }else if(printState==AppConstants.PrintStatus.SUBMITTING){ //打印中
                holder.cancelText.setVisibility(View.VISIBLE);
                holder.showStateTv.setText("提交打印中");
                holder.showStateTv.setBackground(mContext.getResources().getDrawable(R.drawable.show_state_tv_bg_blue));
            }else if(printState==AppConstants.PrintStatus.SUBMITTED){ //已提交打印
                holder.editText.setVisibility(View.VISIBLE);
                holder.showStateTv.setText("已提交打印");
                holder.showStateTv.setBackground(mContext.getResources().getDrawable(R.drawable.show_state_tv_bg_blue));
            }else if(printState==AppConstants.PrintStatus.CANCELLED){ //取消打印
                holder.print.setVisibility(View.VISIBLE);
                holder.showStateTv.setText("已取消打印");
                holder.showStateTv.setBackground(mContext.getResources().getDrawable(R.drawable.show_state_tv_bg_gray));
            }
            // notifyDataSetChanged runs as soon as the dialog is shown, before the user chooses,
            // so the rows are redrawn from their maps and the visibility set just above lasts only
            // until that redraw.
            holder.print.setOnClickListener(view -> {
                holder.cancelText.setVisibility(View.VISIBLE);
                holder.print.setVisibility(View.VISIBLE);
                showPrintDialog("打印设置",ptpPhotoMap,position,holder);
                notifyDataSetChanged();
            });
            holder.editText.setOnClickListener(view->{
                showPrintDialog("补印设置",ptpPhotoMap,position,holder);
                notifyDataSetChanged();
            });
            holder.cancelText.setOnClickListener(view->{
                
                // A job already marked SUBMITTED cannot be cancelled and only gets a toast. Every
                // other status is set to CANCELLED in the adapter's map and in the activity's
                // record for the same image id, and the activity's print list adapter is
                // refreshed.
                if (AppConstants.PrintStatus.SUBMITTED == (int)allPhotoMaps.get(position).get("printState")) {
                    DialogUtil.showToast("打印任务已发送到打印机，不能取消", context);

                }else{

                    allPhotoMaps.get(position).put("printState", AppConstants.PrintStatus.CANCELLED);
                    // The id is parsed from its string form, so an Integer, Long or numeric String
                    // all work. A missing id becomes the text "null" and makes parseInt throw a
                    // NumberFormatException.
                    Integer imageId = Integer.parseInt(""+allPhotoMaps.get(position).get("imageId"));
                    // 发送的取消打印请求后，imageMap的状态改为3取消打印
                    galleryFragment.liveRoomActivity.setPrintStateByImageId(AppConstants.PrintStatus.CANCELLED, imageId);
                    galleryFragment.liveRoomActivity.printAdapter.notifyDataSetChanged();
                    DialogUtil.showToast("取消成功", context);

                }
            });
        }

    }
    /**
     * The room id, image id and file name are read when the dialog opens. The callback uses these
     * and the captured position later, so the row must still be at that position when the user
     * confirms.
     */
    private void showPrintDialog(String title,Map ptpPhotoMap,int positon,ViewHolder holder){
        Integer liveId = galleryFragment.liveRoomActivity.liveRoom.id;
        Integer imageId = Integer.parseInt(""+allPhotoMaps.get(positon).get("imageId"));
        String filename = (String) ptpPhotoMap.get("fileName");
        // The callback branches on imageId. Above zero it marks the row as printing (1), adds an
        // entry to the print list and sends the job. Otherwise it stores
        // "liveId_quantity_showStateFromApp" in printParamsByName under the file name
        // (room 7, quantity 2, flag 1 gives "7_2_1"). It then starts an upload, unless the row
        // is already uploading (state 2).
        PrintDialog.show(liveId, imageId, mContext, (quantity, showStateFromApp, isUploading) -> {
            if(imageId>0){
                allPhotoMaps.get(positon).put("printState", AppConstants.PrintStatus.SUBMITTING);
                Bitmap thumImg=(Bitmap)ptpPhotoMap.get("thumbImg");
                // The print entry is built with the status SUBMITTING and the row's thumbnail so
                // the print list can show it before the server answers.
                PrintListItem printItem = new PrintListItem(thumImg,filename,quantity,AppConstants.PrintStatus.SUBMITTING,false);
                printItem.setShowStateFromApp(showStateFromApp);
                printItem.setImageId(imageId);
                galleryFragment.liveRoomActivity.addPrintItem(printItem);
                notifyDataSetChanged();

                // The row is marked and listed before sendPrint is called, and
                // incrementToPrintCount runs after it.
                PrintDialog.sendPrint(liveId, imageId, quantity, showStateFromApp);
                galleryFragment.liveRoomActivity.incrementToPrintCount();
            }else{
                String value = liveId + "_" + String.valueOf(quantity) + "_" + String.valueOf(showStateFromApp);
                galleryFragment.liveRoomActivity.printParamsByName.put(filename, value);
                // The state is unboxed from Integer, so a row without a state throws here.
                if (LiveRoomActivity.PHOTO_STATE_UPLOADING != (int) ptpPhotoMap.get("state")) {
                    upload(positon,holder);
                }
            }
        });
    }
    // 隐藏或显示图片
    private void toggleShowState(final int position){

        if(allPhotoMaps.get(position).get("state").equals(LiveRoomActivity.PHOTO_STATE_UPLOADED) || allPhotoMaps.get(position).get("state").equals(LiveRoomActivity.PHOTO_STATE_HIDDEN)){
            String showStateFromApp = "0";
            String message = "隐藏";
            if(allPhotoMaps.get(position).get("state").equals(LiveRoomActivity.PHOTO_STATE_HIDDEN)){
                //已隐藏 状态的
                showStateFromApp = "1";
                // 取消提示更新成 “显示中”
                // 提示 显示失败
                message = "显示";
            }
            // Only showing an image counts against the upload limit, so the limit is checked only
            // in that direction. needsPictureNumAdd is read right after checkPictureNumAdd is
            // called.
            if(showStateFromApp.equals("1")) {
                galleryFragment.liveRoomActivity.checkPictureNumAdd(null);
                // 限制上传和 显示图片数量的错误提示
                if (galleryFragment.liveRoomActivity.needsPictureNumAdd) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
                    dialog.setMessage("上传失败！\n本直播间限上传图片100张，如需继续上传，可如下操作：\n方法1、隐藏部分已上传图片；\n方法2、进入直播间编辑功能，购买图片增量服务；");
                    dialog.setCancelable(false);
                    dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dia, int which) {
                        }
                    });
                    dialog.show();

                    return; // 如果 是显示图片的错误，就直接返回，后面的显示相关不执行
                }
            }
            // The modal progress dialog stays up until the request ends; both callbacks dismiss it
            // first. toastMessage is copied into a final local so the callbacks can use it.
            DialogUtil.showProgressDialog(mContext,message+"中","");
            final String toastMessage = message;
            // Sends one image id as imageIds with the target flag: "0" hides an uploaded image and
            // "1" shows a hidden one.
            AndroidNetworking.post(ApiUrls.baseUrl + ApiUrls.batchUpdateShowStatePath)
                    .addBodyParameter("showStateFromApp", showStateFromApp)
                    .addBodyParameter("imageIds",""+allPhotoMaps.get(position).get("imageId"))
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            DialogUtil.dismissProgressDialog();
                            try {
                                // ret_flag must equal Integer 1. Any other value only closes the
                                // progress dialog, with no toast and no state change. A missing
                                // key makes get throw JSONException, which is reported as a
                                // failure toast.
                                if(response.get("ret_flag").equals(1)){
                                    // The state is flipped from what the map holds when the
                                    // response arrives, not from the value read at click time.
                                    if(allPhotoMaps.get(position).get("state").equals(LiveRoomActivity.PHOTO_STATE_HIDDEN)) {
                                        allPhotoMaps.get(position).put("state", LiveRoomActivity.PHOTO_STATE_UPLOADED);
                                    }else{
                                        allPhotoMaps.get(position).put("state", LiveRoomActivity.PHOTO_STATE_HIDDEN);
                                    }
                                    notifyDataSetChanged();
                                    Toast.makeText(mContext,toastMessage+"成功",Toast.LENGTH_SHORT).show();
                                    // The uploaded count and the limit check are refreshed after
                                    // the flip, because showing or hiding changes how many images
                                    // count toward the limit.
                                    galleryFragment.liveRoomActivity.updateUploadedCount();
                                    galleryFragment.liveRoomActivity.checkPictureNumAdd(null);
                                }
                            } catch (JSONException e) {
                                Toast.makeText(mContext,toastMessage+"失败",Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onError(ANError error) {
                            DialogUtil.dismissProgressDialog();
                            System.out.println(error);
                            Toast.makeText(mContext,toastMessage+"失败",Toast.LENGTH_SHORT).show();
                        }
                    });

        }

    }

    /**
     * The bar is hidden with GONE, so in edit mode the row gives up that space instead of keeping
     * a blank area.
     */
    private void hideBottomLayout(ViewHolder holder,int bottomState){

            if(bottomState == LiveRoomActivity.BOTTOM_STATE_EDIT){
                holder.bottomGroup.setVisibility(View.GONE);
            }else{
                holder.bottomGroup.setVisibility(View.VISIBLE);

            }

    }

    /**
     * Follows one of three paths. Over the limit, it shows the limit dialog and returns. In edit
     * mode, it toggles the row's selection instead of uploading. Otherwise it acts on the row's
     * current upload state.
     */
    private void upload(int position,ViewHolder holder){
        RemoteLog.logError(TAG,"debug,GalleryAdapter.upload-pos,filename:"+position+","+holder.filename.getText());
        // needsPictureNumAdd is read before checkPictureNumAdd refreshes it, so the block uses the
        // result of the previous check.
        if (galleryFragment.liveRoomActivity.needsPictureNumAdd) {

            galleryFragment.liveRoomActivity.checkPictureNumAdd(null);
            AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
            // 表示已经超过 了上传，直接提示升级，同事不做下一步的工作
            dialog.setMessage("上传失败！\n本直播间限上传图片100张，如需继续上传，可如下操作：\n方法1、隐藏部分已上传图片；\n方法2、进入直播间编辑功能，购买图片增量服务；");
            dialog.setCancelable(false);
            dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dia, int which) {
                }
            });
            dialog.show();
            RemoteLog.logError(TAG,"debug,GalleryAdapter.upload-超出限制数量返回");
            return;
        }

        // In edit mode the upload button acts like the checkbox, toggling the selected flag in the
        // adapter's list and the checkbox image together.
        if (galleryFragment.liveRoomActivity.editMode) {   //先按照是否是批量上传判断

            if(allPhotoMaps.get(position).get("selected").equals(1)){    //0 表示没有选中
                holder.selectedImgV.setImageResource(R.drawable.unselected);
                allPhotoMaps.get(position).put("selected", 0);
            }else {
                holder.selectedImgV.setImageResource(R.drawable.selected);
                allPhotoMaps.get(position).put("selected", 1);
            }
        }else {// 单张上传
            RemoteLog.logError(TAG,"position:"+position+";state:"+allPhotoMaps.get(position).get("state")+",fileName:"+holder.filename.getText());
            // For UPLOADING, UPLOADED or FAILED rows the user confirms first. Confirming sets
            // QUEUED and calls checkUpload without redrawing here, and cancelling changes nothing.
            // A QUEUED row matches neither branch and is left as it is.
            if (allPhotoMaps.get(position).get("state").equals(LiveRoomActivity.PHOTO_STATE_UPLOADING)
                    || allPhotoMaps.get(position).get("state").equals(LiveRoomActivity.PHOTO_STATE_UPLOADED)
                    || allPhotoMaps.get(position).get("state").equals(LiveRoomActivity.PHOTO_STATE_FAILED)
                    ) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
                dialog.setTitle("温馨提示");
                if (allPhotoMaps.get(position).get("state").equals(LiveRoomActivity.PHOTO_STATE_UPLOADING)) {
                    dialog.setMessage("图片正在上传是否重新上传");
                } else {
                    dialog.setMessage("图片已经上传是否重新上传");
                }
                dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dia, int which) {
                        //调用上传，调用时重新上传，所以把状态置为 待发布
                        allPhotoMaps.get(position).put("state", LiveRoomActivity.PHOTO_STATE_QUEUED);
                        galleryFragment.checkUpload();
                    }
                });
                dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dia, int which) {
                    }
                });
                dialog.show();

            } else if (allPhotoMaps.get(position).get("state").equals(LiveRoomActivity.PHOTO_STATE_WAITING)) {  // 未上传状态
                if (allPhotoMaps.get(position).get("state").equals(LiveRoomActivity.PHOTO_STATE_WAITING)) {
                    // The holder is switched to the progress ring right away, before any redraw,
                    // so the tap shows at once.
                    holder.showStateTv.setVisibility(View.INVISIBLE);
                    holder.progressBar.setVisibility(View.VISIBLE);
                    // A transfer starts right away only while fewer maps are in uploadingImgs than
                    // totalCount. For example, with totalCount 3 and two uploading this row
                    // starts; with three uploading it is queued.
                    if (galleryFragment.uploadingImgs.size() < galleryFragment.totalCount) {
                        RemoteLog.logError(TAG,"if (galleryFragment.uploadingImgs.size()<galleryFragment.totalCount)->"+galleryFragment.uploadingImgs.size()+";"+galleryFragment.totalCount);
                        allPhotoMaps.get(position).put("state", LiveRoomActivity.PHOTO_STATE_UPLOADING);   //正在上传
                        // progress is stored as a Float because settingViewByState casts it to
                        // float; the map is added to uploadingImgs before retrievePicture is
                        // called with the holder's handle.
                        allPhotoMaps.get(position).put("progress", 1f);
                        galleryFragment.uploadingImgs.add(allPhotoMaps.get(position));
                        // 真正去后台上传
                        galleryFragment.camera().retrievePicture(holder.objectHandle);
                    } else {
                        //已达到最大上传数量，不上传，把状态置为待上传
                        RemoteLog.logError(TAG,"if(galleryFragment.uploadingImgs.size()<galleryFragment.totalCount) else "+galleryFragment.uploadingImgs.size()+";"+galleryFragment.totalCount);
                        allPhotoMaps.get(position).put("state", LiveRoomActivity.PHOTO_STATE_QUEUED);
                        galleryFragment.galleryAdapter.notifyDataSetChanged();
                    }
                }

            }
        }
    }

    /** 按上传状态设置视图 */
    private void settingViewByState(ViewHolder holder,Map ptpPhotoMap,final int position){
        // The state is unboxed with an (int) cast, so the map must hold an Integer; a missing
        // state throws a NullPointerException.
        int state = (int)ptpPhotoMap.get("state");
        switch (state){
            case LiveRoomActivity.PHOTO_STATE_WAITING: //未上传
                holder.progressBar.setVisibility(View.INVISIBLE);
                holder.showStateTv.setVisibility(View.INVISIBLE);
                holder.uploadV.setVisibility(View.VISIBLE);
                holder.uploadV.setTextColor(mContext.getResources().getColor(R.color.bluetext));
                holder.uploadV.setBackground(mContext.getResources().getDrawable(R.drawable.bottom_bg_blue));
                holder.uploadV.setClickable(true);
                break;
            // A queued row keeps the upload button visible but not clickable, so a tap cannot
            // start a second request while it waits.
            case LiveRoomActivity.PHOTO_STATE_QUEUED: //等待上传
                holder.progressBar.setVisibility(View.INVISIBLE);
                holder.showStateTv.setVisibility(View.VISIBLE);
                holder.showStateTv.setText("待上传");
                holder.showStateTv.setBackground(mContext.getResources().getDrawable(R.drawable.show_state_tv_bg_gray));
                holder.uploadV.setVisibility(View.VISIBLE);
                holder.uploadV.setTextColor(mContext.getResources().getColor(R.color.bluetext));
                holder.uploadV.setBackground(mContext.getResources().getDrawable(R.drawable.bottom_bg_blue));
                holder.uploadV.setClickable(false);
                break;
            case LiveRoomActivity.PHOTO_STATE_UPLOADING: //上传中
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.showStateTv.setVisibility(View.INVISIBLE);
                // The float is cut off, not rounded, when shown, so 42.7 appears as 42 followed by
                // the % suffix.
                float progress = (float)allPhotoMaps.get(position).get("progress");
                holder.progressBar.setProgress((int)progress);
                holder.progressBar.setSuffixText("%");
                holder.uploadV.setVisibility(View.VISIBLE);
                holder.uploadV.setTextColor(mContext.getResources().getColor(R.color.bluetext));
                holder.uploadV.setBackground(mContext.getResources().getDrawable(R.drawable.bottom_bg_blue));
                holder.uploadV.setClickable(false);
                break;
            case LiveRoomActivity.PHOTO_STATE_UPLOADED: //上传成功
                holder.progressBar.setVisibility(View.INVISIBLE);
                holder.showStateTv.setVisibility(View.VISIBLE);
                holder.showStateTv.setBackground(mContext.getResources().getDrawable(R.drawable.show_state_tv_bg_blue));
                holder.showStateTv.setText("已发布");
                holder.uploadV.setVisibility(View.INVISIBLE);
                holder.uploadV.setTextColor(mContext.getResources().getColor(R.color.bluetext));
                holder.uploadV.setBackground(mContext.getResources().getDrawable(R.drawable.bottom_bg_blue));
                holder.uploadV.setClickable(true);
                // Only uploaded rows show both the reupload and the hide buttons; the hidden state
                // shows just the hide button, relabelled.
                holder.reuploadV.setVisibility(View.VISIBLE);
                holder.hideV.setVisibility(View.VISIBLE);
                break;
            case LiveRoomActivity.PHOTO_STATE_FAILED: //上传失败
                holder.progressBar.setVisibility(View.INVISIBLE);
                // The failure label text is set but the label stays invisible, so the clickable
                // upload button is what the user sees for a failed row.
                holder.showStateTv.setVisibility(View.INVISIBLE);
                holder.showStateTv.setText("失败");
                holder.showStateTv.setBackground(mContext.getResources().getDrawable(R.drawable.show_state_tv_bg_gray));
                holder.uploadV.setVisibility(View.VISIBLE);
                holder.uploadV.setTextColor(mContext.getResources().getColor(R.color.bluetext));
                holder.uploadV.setBackground(mContext.getResources().getDrawable(R.drawable.bottom_bg_blue));
                holder.uploadV.setClickable(true);
                break;
            case LiveRoomActivity.PHOTO_STATE_HIDDEN: // 表示已隐藏，并且再次设置为发布的字段
                holder.progressBar.setVisibility(View.INVISIBLE);
                holder.showStateTv.setVisibility(View.VISIBLE);
                holder.showStateTv.setText("已隐藏");
                holder.showStateTv.setBackground(mContext.getResources().getDrawable(R.drawable.show_state_tv_bg_org));
                holder.hideV.setText("显示");
                holder.hideV.setVisibility(View.VISIBLE);
                holder.hideV.setTextColor(mContext.getResources().getColor(R.color.bluetext));
                holder.hideV.setBackground(mContext.getResources().getDrawable(R.drawable.bottom_bg_blue));
                holder.uploadV.setVisibility(View.INVISIBLE);
                holder.uploadV.setTextColor(mContext.getResources().getColor(R.color.bluetext));
                holder.uploadV.setBackground(mContext.getResources().getDrawable(R.drawable.bottom_bg_blue));
                holder.uploadV.setClickable(true);
                break;
            // An unknown state leaves the defaults that getView or setHolder set before initView.
            default:
                break;
        }
    }

    public class ViewHolder {
        @ViewId(R.id.image1)
        AspectRatioImageView image1;

        @ViewId(R.id.filename_field)
        TextView filename;

        @ViewId(R.id.progress)
        DonutProgress progressBar;

        @ViewId(R.id.upload)
        TextView uploadV;

        @ViewId(R.id.hide)
        TextView hideV;

        @ViewId(R.id.selected)
        public ImageView selectedImgV;

        @ViewId(R.id.show_state_tv)
        TextView showStateTv;

        @ViewId(R.id.reupload)
        TextView reuploadV;

        @ViewId(R.id.bottom_group)
        RelativeLayout bottomGroup;

        /**
         * Set from the map on every bind; upload passes it to camera().retrievePicture to fetch
         * the picture.
         */
        int objectHandle;
        @ViewId(R.id.print)
        TextView print;
        @ViewId(R.id.editText)
        TextView editText;
        @ViewId(R.id.cancelText)
        TextView cancelText;
        /**
         * Set only when the row's thumbnail is missing; for other rows it keeps whatever an
         * earlier bind left.
         */
        int position;
    }
}
