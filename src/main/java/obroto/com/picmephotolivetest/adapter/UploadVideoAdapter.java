/*
 * Backs the video editing list of EditUploadVideoActivity: row 0 is a cover entry given as a URL,
 * and each later row holds one video that is either picked from storage or typed as a URL. Six
 * parallel lists (showFlags, localPaths, vodIds, urls, names, ids) hold one entry per row at the
 * same index, and every edit, delete or add has to keep them aligned. extraItemCount is the number
 * of video rows and selectedIndex the row marked for the banner. Text watchers write typed URLs
 * and names back into the lists, trash buttons remove entries and call the activity's deleteVideo,
 * and the last row's footer submits. A submit either queues local files on the activity's
 * ossUploader or, when none need uploading, turns getHeadVideo and getVideoMap into a form map for
 * saveVideos.
 */
package obroto.com.picmephotolivetest.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView.ViewHolder;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.vod.upload.model.UploadFileInfo;
import com.bumptech.glide.Glide;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import obroto.com.picmephotolivetest.Activity.NewLiveroom.EditUploadVideoActivity;
import obroto.com.picmephotolivetest.Model.LiveVideoModel;
import obroto.com.picmephotolivetest.R;

/**
 * Extends the swipe library's adapter so each row's SwipeLayout, found through
 * getSwipeLayoutResourceId, can slide aside to reveal its trash button.
 */
public class UploadVideoAdapter extends RecyclerSwipeAdapter {

    /**
     * "1" marks the banner row and "" marks an empty slot when counting rows; deleting the header
     * writes "0".
     */
    private ArrayList<String> showFlags;
    private ArrayList<String> localPaths;
    private ArrayList<String> vodIds;
    private ArrayList<String> urls;
    private ArrayList<String> names;
    private ArrayList<String> ids;
    private Context context;
    /**
     * extraItemCount starts at 1 so there is always one video row. uploadCount holds the number of
     * files queued by the latest submit.
     */
    private int extraItemCount = 1, uploadCount = 0;
    /**
     * -1 means no row is marked for the banner.
     */
    private int selectedIndex = -1;
    private LayoutInflater inflater;
    /**
     * The same object as context, cast once so the click handlers can reach the activity's
     * uploader, dialog and save methods.
     */
    private EditUploadVideoActivity activity;


    public UploadVideoAdapter (Context context, @NonNull ArrayList<String> showFlags, @NonNull ArrayList<String> localPaths,
                               @NonNull ArrayList<String> vodIds, ArrayList<String>
                                       urls, ArrayList<String> names, ArrayList<String> ids) {

        // The lists are stored by reference, so the caller and this adapter see each other's
        // edits. showFlags needs at least one entry, since the row count loop starts at index 1.
        this.context = context;
        inflater = LayoutInflater.from(context);

        this.localPaths = localPaths;
        this.vodIds = vodIds;

        // Throws ClassCastException unless the context is an EditUploadVideoActivity.
        activity = (EditUploadVideoActivity) context;

        // The last "1" wins: ["0","1","1"] gives selectedIndex 2.
        for (int i = 0; i < showFlags.size(); i++) {

            if (showFlags.get(i).equals("1")) {
                selectedIndex = i;
            }
        }

        Log.d("TAGADDCOUNT", String.valueOf(showFlags));


        this.showFlags = showFlags;
        this.urls = urls;
        this.names = names;
        this.ids = ids;

        // The row count comes from the last empty flag after slot 0 (the header, which counts
        // whether or not it holds a video): the non-empty flags before it. For example,
        // ["1","0","0",""] and ["","0","0",""] both give 2 video rows. With no empty flag, or no
        // non-empty flag before it, one video row is kept.
        int addCount = 1;

        for (String flag : showFlags.subList(1, showFlags.size())) {

            if (flag.equals("")) {
                if (addCount > 1) {
                    extraItemCount = addCount - 1;
                } else
                    extraItemCount = 1;
            } else
                addCount++;
        }

    }

    /**
     * Zero until the first submit; after that, the number of local files that submit queued.
     */
    public int getUploadCount() {

        return uploadCount;
    }

    /**
     * Builds the cover entry from slot 0: its id and URL, banner flag "1" only when row 0 is
     * selected, and type "0", which sets it apart from the "1" of video rows. No name is set.
     */
    public LiveVideoModel getHeadVideo() {

        LiveVideoModel model = new LiveVideoModel();
        model.setId(ids.get(0));
        model.setVideoUrl(urls.get(0));
        if (selectedIndex == 0) {
            model.setIsShowBannerLocation("1");
        } else
            model.setIsShowBannerLocation("0");

        model.setType("0");

        return model;
    }

    public HashMap<Integer, LiveVideoModel> getVideoMap() {

        HashMap<Integer, LiveVideoModel> videoModels = new HashMap<>();

        // Only rows that are shown are read, keyed by their position; spare entries past the last
        // row are ignored.
        for (int i = 1; i < getItemCount(); i++) {

            LiveVideoModel model = new LiveVideoModel();
            model.setType("1");


            // An empty vodId, or the text "null", means the row is given by its typed URL. A row
            // with a real vodId takes its local path as videoUrl instead, so a picked file wins
            // over any text.
            if (vodIds.get(i) == null || vodIds.get(i).equals("") || vodIds.get(i).equals("null")) {
                model.setVideoIdVod("");
                model.setVideoUrl(urls.get(i));
            } else {
                model.setVideoIdVod(vodIds.get(i));
                model.setVideoUrl(localPaths.get(i));
            }

            Log.d("TAGMODELS", model.getVideoUrl() + ";" + model.getVideoIdVod());


            model.setId(ids.get(i));
            model.setName(names.get(i));
            if (selectedIndex == i) {
                model.setIsShowBannerLocation("1");
            } else
                model.setIsShowBannerLocation("0");
            videoModels.put(i, model);
        }

        return videoModels;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {


        View view;

        // viewType is the position, so 0 is the header and any other value is a video row.
        if (viewType == 0) {
            view = inflater.inflate(R.layout.item_edit_upload_video_1, viewGroup, false);
            return new HeaderViewHolder(view);
        } else {

            view = inflater.inflate(R.layout.item_edit_upload_video_2, viewGroup, false);
            return new VideoViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder viewHolder, @SuppressLint("RecyclerView") final int position) {

        if (position == 0) {
            ((HeaderViewHolder) viewHolder).swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);
            ((HeaderViewHolder) viewHolder).bottomLayout.setOnClickListener(new SelectClickListener(0));
            ((HeaderViewHolder) viewHolder).trashButton.setOnClickListener(new View
                    .OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The id is passed before the slot is blanked, while ids still holds it.
                    activity.deleteVideo(ids.get(position));

                    // The header row is never removed; its slot is blanked in place (id "", flag
                    // "0", url "") so the lists keep their length.
                    ids.remove(position);
                    ids.add(position, "");

                    showFlags.remove(position);
                    showFlags.add(position, "0");

                    // position is always 0 in this branch, so this is the same slot.
                    urls.remove(0);
                    urls.add(0, "");

                    if (position == selectedIndex) {
                        selectedIndex = -1;
                    }
                    // A full rebind lets bindTexts empty the field and applySelectionStyle gray
                    // the row.
                    notifyDataSetChanged();
                }
            });

        } else {

            VideoViewHolder videoViewHolder = (VideoViewHolder) viewHolder;

            // loadImage runs before bindTexts, which then sets the row's text fields.
            loadImage(videoViewHolder, position);

            // Only the last row shows the footer with add and submit. With 3 video rows
            // getItemCount is 4, so the footer is at position 3.
            if (position == getItemCount() - 1) {
                ((VideoViewHolder) viewHolder).footerLayout.setVisibility(View.VISIBLE);
            } else {
                ((VideoViewHolder) viewHolder).footerLayout.setVisibility(View.GONE);
            }

            ((VideoViewHolder) viewHolder).swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);
            ((VideoViewHolder) viewHolder).bottomLayout.setOnClickListener(new SelectClickListener(position));
            ((VideoViewHolder) viewHolder).imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT, MediaStore
                            .Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setType("video/*");
                    // The row position becomes the request code, so the picker's result comes back
                    // tagged with the row it belongs to.
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    //打开文件选择器
                    ((EditUploadVideoActivity) context).startActivityForResult(intent, position);
                }
            });

            ((VideoViewHolder) viewHolder).trashButton.setOnClickListener(new View
                    .OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Called before the lists change, so ids.get(position) still names this row.
                    activity.deleteVideo(ids.get(position));

                    // The banner stays on its video, which moves up a row when one above it goes.
                    if (position == selectedIndex) {
                        selectedIndex = -1;
                    } else if (position < selectedIndex) {
                        selectedIndex--;
                    }

                    // The last row is removed and the row above it becomes last.
                    if (position == getItemCount() - 1) {

                        ids.remove(position);
                        localPaths.remove(position);
                        vodIds.remove(position);
                        urls.remove(position);
                        names.remove(position);
                        showFlags.remove(position);

                        // When the only video row is deleted, extraItemCount is not reduced. The
                        // row is cleared and rebound in place instead of being removed, so the
                        // lists keep their length.
                        if (position == 1) {

                            ids.add(position, "");
                            localPaths.add(position, "");
                            vodIds.add(position, "");
                            urls.add(position, "");
                            names.add(position, "");
                            showFlags.add(position, "");
                            notifyItemChanged(position);
                        } else {

                            // The count drops before the notifications so getItemCount agrees with
                            // them. position - 1 is rebound so it now shows the footer.
                            extraItemCount = extraItemCount - 1;
                            notifyItemChanged(position - 1);
                            notifyItemRemoved(position);

                        }

                    } else {
                        ids.remove(position);
                        localPaths.remove(position);
                        vodIds.remove(position);
                        urls.remove(position);
                        names.remove(position);
                        showFlags.remove(position);

                        // A middle row only disappears; the footer stays on the row that was
                        // already last.
                        extraItemCount = extraItemCount - 1;
                        notifyItemRemoved(position);

                    }


                }
            });

            ((VideoViewHolder) viewHolder).addLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Binding the new position indexes every list there, so a row is added only
                    // while the lists hold a spare entry at that index (the activity loads no
                    // more videos than that either). Position is rebound to hide its footer;
                    // position + 1 is inserted to show it.
                    if (ids.size() <= position + 1) {
                        return;
                    }
                    // The count is raised before notifying, so the inserted row is inside
                    // getItemCount.
                    extraItemCount = extraItemCount + 1;
                    notifyItemChanged(position);

                    notifyItemInserted(position + 1);

                }
            });

            ((VideoViewHolder) viewHolder).submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Both counters restart on each submit, so earlier uploads are not counted
                    // again.
                    uploadCount = 0;
                    activity.uploadedCount = 0;

                    activity.showDialog();

                    Log.d("TAGPATHI", localPaths.toString());


                    for (int i = 1; i < getItemCount(); i++) {

                        if (localPaths.get(i) != null && !localPaths.get(i).equals("") && !localPaths
                                .get(i).split("https:")[0].equals("") && localPaths.get(i).split("/storage")[0]
                                .equals("")) {

                            //需要重新上传
                            uploadCount++;


                            // buildTestItem receives the row index of the file.
                            activity.ossUploader.addFile(localPaths.get(i), activity
                                    .buildTestItem(i));


                            // This reads the last element of listFiles() right after addFile(), so the two calls
                            // must stay adjacent and in this order.
                            UploadFileInfo ossObject = activity.ossUploader.listFiles().get((activity.ossUploader.listFiles()
                                    .size()) - 1);

                            UploadedFile file = new UploadedFile();

                            // The name is the path text after its last "/", so
                            // "/storage/emulated/0/DCIM/clip.mp4" gives "clip.mp4".
                            file.setFileName(ossObject.getFilePath().split("/")[ossObject.getFilePath().split("/").length - 1]);
                            file.setProgress(0);
                            file.setStatus(ossObject.getStatus().toString());

                            // Each queued file gets one progress entry in the activity's upload
                            // list, starting at 0 with the uploader's current status.
                            activity.uploadAdapter.add(file);

                        }

                    }

                    // No local file was queued, so the rows are saved at once without uploading.
                    if (uploadCount == 0) {

                        //没有需要上传的视频

                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Runs on a new worker thread, so getHeadVideo, getVideoMap and
                                // saveVideos run off the UI thread and read the lists as they
                                // stand then.
                                LiveVideoModel cover = getHeadVideo();

                                HashMap<Integer, LiveVideoModel> videos = getVideoMap();

                                HashMap<String, String> map = new HashMap<>();

                                // Keys follow an indexed form, "videos[i].field", with the cover
                                // at index 0 and video rows at their positions.
                                map.put("videos[0].name", cover.getName());
                                map.put("videos[0].isShowBannerLocation", cover
                                        .getIsShowBannerLocation());
                                map.put("videos[0].type", cover.getType());
                                map.put("videos[0].id", cover.getId());
                                // Every entry carries the same liveId from the activity's
                                // liveRoom.
                                map.put("videos[0].liveId", String.valueOf(activity.liveRoom.id));
                                map.put("videos[0].videoUrl", cover.getVideoUrl());

                                Log.d("TAGVIDEO", cover.getVideoUrl());

                                // Uses the same range as getVideoMap, so videos.get(i) always
                                // finds an entry.
                                for (int i = 1; i < getItemCount(); i++) {
                                    LiveVideoModel model = videos.get(i);

                                    map.put("videos[" + i + "].name", model.getName());
                                    map.put("videos[" + i + "].isShowBannerLocation", model
                                            .getIsShowBannerLocation());
                                    map.put("videos[" + i + "].videoIdVod", model.getVideoIdVod());
                                    map.put("videos[" + i + "].type", model.getType());
                                    map.put("videos[" + i + "].id", model.getId());
                                    map.put("videos[" + i + "].liveId", String.valueOf(activity
                                            .liveRoom.id));

                                    // A picked video is sent by videoIdVod with an empty videoUrl;
                                    // a URL row sends its typed URL and an empty videoIdVod.
                                    if (model.getVideoIdVod().equals("")) {

                                        map.put("videos[" + i + "].videoUrl", model.getVideoUrl
                                                ());
                                    } else {
                                        map.put("videos[" + i + "].videoUrl", "");
                                    }

                                    Log.d("TAGVIDEO", model.getVideoUrl());
                                }

                                activity.saveVideos(map);

                            }
                        }).start();


                    } else {

                        // Starts the files queued above; in this branch no save happens here.
                        activity.ossUploader.start();
                    }


                }
            });

        }


        // Selection style and texts are applied on every bind, so a rebound row drops any stale
        // highlight or text.
        applySelectionStyle(viewHolder, position);

        bindTexts(viewHolder, position);
    }

    @Override
    public int getItemCount() {

        // The header plus the video rows; extraItemCount 2 gives 3 rows.
        return 1 + extraItemCount;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position is its own view type; onCreateViewHolder only tells 0 apart from the
        // rest.
        return position;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {

        // Both row layouts use this id for their SwipeLayout.
        return R.id.swipe;
    }

    private static class HeaderViewHolder extends ViewHolder {

        EditText editText;

        LinearLayout bottomLayout;
        ImageView selectImage;
        TextView selectText;
        SwipeLayout swipeLayout;

        TextView trashButton;
        /**
         * Kept so the next bind can remove this watcher before setting new text.
         */
        TextWatcher urlWatcher;

        HeaderViewHolder(@NonNull View view) {
            super(view);

            editText = view.findViewById(R.id.editText);

            bottomLayout = view.findViewById(R.id.linearLayout_bottom);
            selectImage = view.findViewById(R.id.select_image);
            selectText = view.findViewById(R.id.select_text);
            swipeLayout = view.findViewById(R.id.swipe);

            trashButton = view.findViewById(R.id.trash);

        }
    }

    /**
     * The footer views (footerLayout, addLayout, submitButton) are present in every video row and
     * only shown on the last.
     */
    private static class VideoViewHolder extends ViewHolder {

        ImageView imageView;

        LinearLayout bottomLayout;
        TextView selectText;
        ImageView selectImage;
        SwipeLayout swipeLayout;

        TextView trashButton;
        RelativeLayout footerLayout;
        LinearLayout addLayout;
        TextView submitButton;

        EditText editText, nameEditText;
        /**
         * Kept so bindTexts can remove them before it sets the text again.
         */
        TextWatcher urlWatcher, titleWatcher;


        VideoViewHolder(@NonNull View view) {
            super(view);

            swipeLayout = view.findViewById(R.id.swipe);
            trashButton = view.findViewById(R.id.trash);
            imageView = view.findViewById(R.id.image);

            editText = view.findViewById(R.id.editText);

            bottomLayout = view.findViewById(R.id.linearLayout_bottom);
            selectText = view.findViewById(R.id.select_text);
            selectImage = view.findViewById(R.id.select_image);

            footerLayout = view.findViewById(R.id.footer_layout);
            addLayout = view.findViewById(R.id.add_layout);
            submitButton = view.findViewById(R.id.submit);

            nameEditText = view.findViewById(R.id.text_name);

        }
    }

    /**
     * Blue background, icon and text for the banner row, gray for the others; the cast is chosen
     * by position, with 0 being the header.
     */
    private void applySelectionStyle(ViewHolder viewHolder, int position) {

        if (position == selectedIndex) {
            //选中后的样式

            if (position == 0) {
                //第一个单独处理
                ((HeaderViewHolder) viewHolder).bottomLayout.setBackgroundColor(context
                        .getResources().getColor(R.color.background_blue));
                ((HeaderViewHolder) viewHolder).selectImage.setImageDrawable(context.getResources()
                        .getDrawable(R.drawable.selected_blue));
                ((HeaderViewHolder) viewHolder).selectText.setTextColor(context.getResources()
                        .getColor(R.color.bluetext));
            } else {

                ((VideoViewHolder) viewHolder).bottomLayout.setBackgroundColor(context
                        .getResources().getColor(R.color.background_blue));
                ((VideoViewHolder) viewHolder).selectImage.setImageDrawable(context.getResources()
                        .getDrawable(R.drawable.selected_blue));
                ((VideoViewHolder) viewHolder).selectText.setTextColor(context.getResources()
                        .getColor(R.color.bluetext));
            }
        } else {

            //未选中样式
            if (position == 0) {
                //第一个单独处理

                ((HeaderViewHolder) viewHolder).bottomLayout.setBackgroundColor(context
                        .getResources().getColor(R.color.background_gray));
                ((HeaderViewHolder) viewHolder).selectImage.setImageDrawable(context.getResources()
                        .getDrawable(R.drawable.selected_gray));
                ((HeaderViewHolder) viewHolder).selectText.setTextColor(context.getResources()
                        .getColor(R.color.grayText_a));
            } else {

                ((VideoViewHolder) viewHolder).bottomLayout.setBackgroundColor(context
                        .getResources().getColor(R.color.background_gray));
                ((VideoViewHolder) viewHolder).selectImage.setImageDrawable(context.getResources()
                        .getDrawable(R.drawable.selected_gray));
                ((VideoViewHolder) viewHolder).selectText.setTextColor(context.getResources()
                        .getColor(R.color.grayText_a));
            }

        }
    }

    /**
     * The holder's watchers from an earlier bind are removed and setText runs before this bind adds
     * its own, so filling the field is reported through no watcher.
     */
    private void bindTexts(ViewHolder viewHolder, int position) {

        if (position == 0) {

            ((HeaderViewHolder) viewHolder).editText.removeTextChangedListener(((HeaderViewHolder) viewHolder).urlWatcher);
            // A null URL shows as an empty field.
            if (urls.get(0) != null) {

                ((HeaderViewHolder) viewHolder).editText.setText(urls.get(0));
            } else {
                ((HeaderViewHolder) viewHolder).editText.setText("");
            }


            ((HeaderViewHolder) viewHolder).editText.addTextChangedListener(((HeaderViewHolder) viewHolder).urlWatcher = new
                    UrlWatcher(position, viewHolder));

        } else {

            ((VideoViewHolder) viewHolder).nameEditText.removeTextChangedListener(((VideoViewHolder) viewHolder).titleWatcher);
            ((VideoViewHolder) viewHolder).editText.removeTextChangedListener(((VideoViewHolder) viewHolder).urlWatcher);
            // A null name shows as an empty field.
            if (names.get(position) != null) {
                ((VideoViewHolder) viewHolder).nameEditText.setText(names.get(position));
            } else {
                ((VideoViewHolder) viewHolder).nameEditText.setText("");
            }


            if (urls.get(position) != null) {

                // The URL field shows text only when the row has no vodId; a picked video leaves
                // the field empty.
                if (vodIds.get(position) == null) {
                    ((VideoViewHolder) viewHolder).editText.setText(urls.get
                            (position));
                } else if (vodIds.get(position).equals("")) {
                    ((VideoViewHolder) viewHolder).editText.setText(urls.get
                            (position));
                } else {
                    ((VideoViewHolder) viewHolder).editText.setText("");
                }

            } else {

                ((VideoViewHolder) viewHolder).editText.setText("");
            }

            ((VideoViewHolder) viewHolder).nameEditText.addTextChangedListener(((VideoViewHolder) viewHolder).titleWatcher = new TitleWatcher
                    (position));
            ((VideoViewHolder) viewHolder).editText.addTextChangedListener(((VideoViewHolder) viewHolder).urlWatcher = new UrlWatcher
                    (position, viewHolder));

        }

    }

    /**
     * Holds the position it was made for. Tapping the selected row clears the banner; tapping any
     * other row moves it there, e.g. selectedIndex 2 with a tap on row 3 gives 3.
     */
    private class SelectClickListener implements View.OnClickListener {

        private int position;

        SelectClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {

            //若当前位置不为选中位置
            if (position != selectedIndex) {
                selectedIndex = position;
                // A full rebind restyles both the row that lost the banner and the one that gained
                // it.
                notifyDataSetChanged();
            } else {
                //如果已经选中，取消所有选中
                selectedIndex = -1;
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Writes the field's text into urls at its bound position. On a video row with a picked video,
     * typing a URL drops the pick.
     */
    private class UrlWatcher implements TextWatcher {

        private int position;
        private ViewHolder holder;

        UrlWatcher(int position, ViewHolder holder) {
            this.position = position;
            this.holder = holder;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            // Remove then add at the same index keeps the list length and the other rows' indexes.
            urls.remove(position);
            urls.add(position, String.valueOf(s));

            if (position != 0) {
                // Only video rows holding a vodId are reset; the header and URL rows only store
                // the text.
                if (vodIds.get(position) != null && !vodIds.get(position).equals("")) {

                    // Emptying the field keeps the pick; only non-empty text replaces it.
                    if (!String.valueOf(s).equals("")) {
                        //如果手动修改给url，那么该条目id清空，同时打回原形
                        vodIds.remove(position);
                        localPaths.remove(position);

                        vodIds.add(position, "");
                        localPaths.add(position, "");

                        // After the rebind loadImage shows the add icon, and bindTexts shows the
                        // typed URL because vodId is now empty.
                        notifyItemChanged(position);
                        Toast.makeText(context, "重置了视频选择框", Toast.LENGTH_SHORT).show();

                        ((VideoViewHolder) holder).editText.setFocusable(true);
                        ((VideoViewHolder) holder).editText.setFocusableInTouchMode(true);
                        ((VideoViewHolder) holder).editText.requestFocus();
                        ((VideoViewHolder) holder).editText.findFocus();
                    }

                }
            }
        }
    }

    /**
     * Copies the name field into names at its bound position on each change.
     */
    private class TitleWatcher implements TextWatcher {

        private int position;

        TitleWatcher(int position) {
            this.position = position;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            // Remove then add at the same index keeps the lists aligned.
            names.remove(position);
            names.add(position, String.valueOf(s));

        }
    }

    /**
     * Shows the picked video's thumbnail only when the row has both a path and a vodId; otherwise
     * it shows the add icon. bindTexts runs after this and sets editText.
     */
    private void loadImage(VideoViewHolder holder, int position) {

        // A null or empty path always shows the add icon.
        if (localPaths.get(position)!= null && !localPaths.get(position).equals("")) {

            String imagePath = localPaths.get(position);
            Log.d("TAGIMAGEPATH", "imagePath :" + imagePath);

            // The path starts with "https:".
            if (localPaths.get(position).split("https:")[0].equals("")) {
                //选择的文件名为网络文件
                if (vodIds.get(position) == null || vodIds.get(position).equals("")) {
                    //直接使用相应图片加载，不从网络加载
                    holder.imageView.setImageDrawable(context.getResources().getDrawable(R
                            .drawable.brand_image_item_add_icon));
                } else {
                    Glide.with(context).load(imagePath)
                            .into(holder.imageView);
                }

            } else {

                // A local path without a vodId also shows the add icon.
                if (vodIds.get(position).equals("")) {
                    holder.imageView.setImageDrawable(context.getResources().getDrawable(R
                            .drawable.brand_image_item_add_icon));
                } else {

                    Glide.with(context).load(imagePath)
                            .into(holder.imageView);
                }
            }
        } else {
            holder.imageView.setImageDrawable(context.getResources().getDrawable(R
                    .drawable.brand_image_item_add_icon));
        }
    }
}
