/*
 * Builds a reservation form in a RecyclerView. Its rows are, in order: banner image, head image,
 * name, one or more tag rows, mobile, weixin and description, so there are six rows plus the tag
 * count. Field text is kept in the values map, not in the views. initFromModel fills that map and
 * the image list at construction. bindText copies an entry into each bound EditText and attaches
 * an InfoTextWatcher that writes edits back. The context must be a ReserveInformationActivity: it
 * receives image picks and supplies the uploader. save() reads values and imagePaths, starts any
 * uploads through uploadImage, and sends one PUT.
 */
package obroto.com.picmephotolivetest.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import obroto.com.picmephotolivetest.Activity.NewLiveroom.ReserveInformationActivity;
import obroto.com.picmephotolivetest.ApiUrls;
import obroto.com.picmephotolivetest.Model.ReserveInfomationModel;
import obroto.com.picmephotolivetest.R;
import obroto.com.picmephotolivetest.Util.DialogUtil;
import obroto.com.picmephotolivetest.Util.NetworkUtil;

public class ReserveInformationAdapter extends RecyclerView.Adapter {
    private Context context;
    private ReserveInfomationModel model;
    /**
     * Number of tag rows. It starts at the model's tag count, or 1 when the model has no tags, and
     * only the add button changes it afterwards, one at a time, up to 8.
     */
    private int tagCount;
    private LayoutInflater inflater;
    // 0: name, 1-8: tags, 9: mobile, 10: weixin, 11: description
    @SuppressLint("UseSparseArrays")
    private HashMap<Integer, String> values = new HashMap<Integer, String>() {
        {
            for (int i = 0; i < 12; i++) {
                put(i, "");
            }
        }
    };

    /**
     * Slot 0 is the banner and slot 1 the head image. Each entry is empty, a storage key or URL,
     * or an absolute local path not yet uploaded. The caller must pass both slots, since
     * initFromModel removes and reinserts them by index.
     */
    private ArrayList<String> imagePaths;

    public ReserveInformationAdapter(Context context, ReserveInfomationModel model, ArrayList<String> imagePaths) {
        this.context = context;
        this.model = model;
        this.inflater = LayoutInflater.from(context);
        this.imagePaths = imagePaths;

        initFromModel();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = inflater.inflate(R.layout.item_reserve_information_ittb, viewGroup, false);
        return new FormViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        FormViewHolder holder = (FormViewHolder) viewHolder;
        // The item layout holds all five sections, so every bind hides them all and then shows
        // only the one this position needs.
        holder.descriptionLayout.setVisibility(View.GONE);
        holder.headImageLayout.setVisibility(View.GONE);
        holder.inputLayout.setVisibility(View.GONE);
        holder.tagLayout.setVisibility(View.GONE);
        holder.bannerLayout.setVisibility(View.GONE);

        // The fixed rows are tested before the tag branch. With at least one tag the count is at
        // least 7, so positions 0 to 2 never match the last three rows.
        if (position == 1) {
            loadImage(holder, 1);
            holder.headImageLayout.setVisibility(View.VISIBLE);
            // The slot index becomes the request code of the image pick: 1 here, 0 for the banner.
            holder.headImage.setOnClickListener(new PickImageListener(1));
        } else if (position == 2) {
            holder.inputLayout.setVisibility(View.VISIBLE);
            holder.inputIcon.setVisibility(View.GONE);
            holder.inputEdit.setHint("限15字");
            holder.inputTitle.setText("摄影师/机构名字：");
        } else if (position == getItemCount() - 3) {
            holder.inputLayout.setVisibility(View.VISIBLE);
            holder.inputEdit.setHint("");
            holder.inputIcon.setVisibility(View.VISIBLE);
            holder.inputIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.phone_icon));
            holder.inputTitle.setText("手机：");
        } else if (position == getItemCount() - 2) {
            holder.inputLayout.setVisibility(View.VISIBLE);
            holder.inputEdit.setHint("");
            holder.inputIcon.setVisibility(View.VISIBLE);
            holder.inputIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.wecat_icon));
            holder.inputTitle.setText("微信：");
        } else if (position == getItemCount() - 1) {
            holder.descriptionLayout.setVisibility(View.VISIBLE);
        } else if (position == 0) {
            holder.bannerLayout.setVisibility(View.VISIBLE);
            loadImage(holder, 0);
            holder.bannerImage.setOnClickListener(new PickImageListener(0));
        } else {
            // Tag rows fill positions 3 through count-4. The button and divider are reset first
            // because this holder may have been the last tag row before.
            holder.tagLayout.setVisibility(View.VISIBLE);
            holder.addButton.setVisibility(View.GONE);
            holder.marginLine.setVisibility(View.GONE);
            // Only the last tag row carries the add button, so it always sits under the newest
            // tag.
            if (position == getItemCount() - 4) {
                holder.addButton.setVisibility(View.VISIBLE);
                holder.marginLine.setVisibility(View.VISIBLE);
                holder.addButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Eight is the cap because values has only keys 1 to 8 for tags.
                        if (tagCount < 8) {
                            ReserveInformationAdapter.this.tagCount += 1;
                            // After the increment the last row is inserted and the four before it
                            // rebound. Going from 1 to 2 tags (count 7 to 8) inserts row 7 and
                            // refreshes rows 3-6. Old tag row 3 drops its add button, 4 becomes the
                            // new tag, and 5-7 take mobile, weixin and description.
                            ReserveInformationAdapter.this.notifyItemInserted(getItemCount() - 1);
                            ReserveInformationAdapter.this.notifyItemChanged(getItemCount() - 2);
                            ReserveInformationAdapter.this.notifyItemChanged(getItemCount() - 3);
                            ReserveInformationAdapter.this.notifyItemChanged(getItemCount() - 4);
                            ReserveInformationAdapter.this.notifyItemChanged(getItemCount() - 5);
                            Toast.makeText(context, "目前有" + tagCount + "个标签", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context, "该标签限" + tagCount + "个", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }

        bindText(holder, position);
    }

    @Override
    public int getItemCount() {
        // Three fixed rows come before the tags and three after them.
        return 6 + tagCount;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so a recycled holder is only reused at the same
        // position index.
        return position;
    }

    private static class FormViewHolder extends RecyclerView.ViewHolder {
        private ImageView headImage, bannerImage, inputIcon, marginLine;
        private TextView text1, text2, descriptionTitle, inputTitle, tagTitle, text3, text4;
        private Button addButton;
        private LinearLayout bannerLayout;
        private RelativeLayout descriptionLayout, headImageLayout, inputLayout, tagLayout;
        private EditText descriptionEdit, inputEdit, tagEdit;
        /**
         * The watcher currently attached to one of this holder's edit fields, kept so that
         * bindText can detach it before rebinding.
         */
        private TextWatcher watcher;

        FormViewHolder(View itemView) {
            super(itemView);
            headImage = itemView.findViewById(R.id.image);
            text1 = itemView.findViewById(R.id.text1);
            text2 = itemView.findViewById(R.id.text2);
            descriptionLayout = itemView.findViewById(R.id.item);
            headImageLayout = itemView.findViewById(R.id.item1);
            inputLayout = itemView.findViewById(R.id.item2);
            tagLayout = itemView.findViewById(R.id.item3);
            descriptionTitle = itemView.findViewById(R.id.title1);
            descriptionEdit = itemView.findViewById(R.id.content);
            inputTitle = itemView.findViewById(R.id.title);
            inputEdit = itemView.findViewById(R.id.editText);
            tagTitle = itemView.findViewById(R.id.title2);
            tagEdit = itemView.findViewById(R.id.editText2);
            addButton = itemView.findViewById(R.id.add);
            marginLine = itemView.findViewById(R.id.marginLine);
            bannerLayout = itemView.findViewById(R.id.item4);
            text3 = itemView.findViewById(R.id.text3);
            text4 = itemView.findViewById(R.id.text4);
            bannerImage = itemView.findViewById(R.id.image2);
            inputIcon = itemView.findViewById(R.id.image_icon);
        }
    }

    private void bindText(FormViewHolder holder, int position) {
        // A rebound holder may have taken another row's role, so its old watcher goes first.
        holder.inputEdit.removeTextChangedListener(holder.watcher);
        holder.descriptionEdit.removeTextChangedListener(holder.watcher);
        holder.tagEdit.removeTextChangedListener(holder.watcher);
        // Positions map to values keys: row 2 to key 0, the last three rows to keys 9, 10 and 11,
        // and tag row p to key p-2. With eight tags, rows 3 to 10 use keys 1 to 8.
        if (position == 2) {
            // setText runs while no watcher is attached, so filling the field does not write back
            // into values.
            holder.inputEdit.setText(values.get(0));
            holder.inputEdit.addTextChangedListener(holder.watcher = new InfoTextWatcher(0));
        } else if (position == getItemCount() - 3) {
            holder.inputEdit.setText(values.get(9));
            holder.inputEdit.addTextChangedListener(holder.watcher = new InfoTextWatcher(9));
        } else if (position == getItemCount() - 2) {
            holder.inputEdit.setText(values.get(10));
            holder.inputEdit.addTextChangedListener(holder.watcher = new InfoTextWatcher(10));
        } else if (position == getItemCount() - 1) {
            holder.descriptionEdit.setText(values.get(11));
            holder.descriptionEdit.addTextChangedListener(holder.watcher = new InfoTextWatcher(11));
        } else {
            holder.tagEdit.setText(values.get(position - 2));
            holder.tagEdit.addTextChangedListener(holder.watcher = new InfoTextWatcher(position - 2));
        }
    }

    private class InfoTextWatcher implements TextWatcher {
        private int index;

        InfoTextWatcher(int index) {
            this.index = index;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Every keystroke overwrites this watcher's key, so values always holds the latest
            // text even for rows scrolled off screen.
            values.put(index, String.valueOf(editable));
        }
    }

    private void initFromModel() {
        // A list such as "a,b,c" gives tagCount 3 and fills keys 1 to 3. A non-empty string made
        // only of commas splits into nothing and is stored whole as the single tag.
        if (!model.getTag().equals("")) {
            if (model.getTag().split(",").length > 0) {
                tagCount = model.getTag().split(",").length;
                for (int i = 0; i < model.getTag().split(",").length; i++) {
                    values.put(i + 1, model.getTag().split(",")[i]);
                }
            } else {
                values.put(1, model.getTag());
                tagCount = 1;
            }
        } else {
            tagCount = 1;
        }

        // A non-empty model image replaces its slot in place, keeping the banner at index 0 and
        // the head image at 1.
        if (!model.getHeadImage().equals("")) {
            imagePaths.remove(1);
            imagePaths.add(1, model.getHeadImage());
        }

        if (!model.getBannerImage().equals("")) {
            imagePaths.remove(0);
            imagePaths.add(0, model.getBannerImage());
        }

        // These writes come after the tag loop, so the fixed keys always end up holding the
        // model's own fields.
        values.put(0, model.getName());
        values.put(9, model.getMobile());
        values.put(10, model.getWeixin());
        values.put(11, model.getDescription());

    }

    private class PickImageListener implements View.OnClickListener {
        private int index;

        PickImageListener(int index) {
            this.index = index;
        }

        @Override
        public void onClick(View view) {
            // Opens the gallery picker on the host activity; the result comes back to that
            // activity, not to this adapter.
            Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            ActivityCompat.startActivityForResult(((ReserveInformationActivity) context), intent, index, null);
        }
    }

    private void loadImage(FormViewHolder holder, int index) {
        // An empty slot shows the add icon instead of an image.
        if (!imagePaths.get(index).equals("")) {
            String imagePath = imagePaths.get(index);

            // A path that begins with the watermark prefix is a storage key.
            // "imgs/live/watermark/123_1.jpg" splits with an empty first part, so it loads from
            // imageBucketUrl plus the prefix and the file name. URLs and local paths go to Glide
            // unchanged.
            if (imagePath.split("imgs/live/watermark/")[0].equals(""))
                imagePath = ApiUrls.imageBucketUrl + "imgs/live/watermark/" + new File(imagePath).getName();

            // Any index other than 1 draws into the banner view.
            if (index != 1) {
                Glide.with(context).load(imagePath).into(holder.bannerImage);
            } else {
                Glide.with(context).load(imagePath).into(holder.headImage);
            }
        } else {
            if (index != 1) {
                holder.bannerImage.setImageDrawable(context.getResources().getDrawable(R.drawable.brand_image_item_add_icon));
            } else {
                holder.headImage.setImageDrawable(context.getResources().getDrawable(R.drawable.brand_image_item_add_icon));
            }
        }
    }

    public void save() {
        SharedPreferences pref = context.getSharedPreferences("login", Context.MODE_PRIVATE);
        // -100 marks a missing login: the save stops with a toast and nothing is sent.
        int userId = pref.getInt("userId", -100);
        if (userId == -100) {
            Toast.makeText(context, "用户信息错误请重新登录", Toast.LENGTH_SHORT).show();
            return;
        }

        // Non-empty tag keys 1 to 8 are joined by commas in order, skipping blanks. Tags "", "a",
        // "", "b" give "a,b". sum only marks whether a first tag has been written.
        StringBuilder tag = new StringBuilder();
        int sum = 0;
        for (int i = 0; i < 8; i++) {
            if (!values.get(i + 1).equals("")) {
                if (sum > 0) {
                    tag.append(",");
                    tag.append(values.get(i + 1));
                } else {
                    sum += 1;
                    tag.append(values.get(i + 1));
                }
            }
        }

        final Map<String, String> params = new HashMap<>();
        params.put("tag", String.valueOf(tag));
        // The id is sent only when the model already has one.
        if (model.getId() != null)
            params.put("id", String.valueOf(model.getId()));

        Log.d("TAGRIA", values.toString());

        // uploadImage is called while the request is built, so each local image's upload starts
        // before the PUT goes out, and the request carries the image's key.
        NetworkUtil.newPutBuilder(ApiUrls.baseUrl + ApiUrls.yuyueSavePath)
                .addBodyParameter("userId", String.valueOf(userId))
                .addBodyParameter("name", values.get(0))
                .addBodyParameter("mobile", values.get(9))
                .addBodyParameter("weixin", values.get(10))
                .addBodyParameter("description", values.get(11))
                .addBodyParameter("headImage", uploadImage(1))
                .addBodyParameter("bannerImage", uploadImage(0))
                .addBodyParameter(params)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        System.out.println(response);
                        // The progress dialog is dismissed in both the response and error paths.
                        DialogUtil.dismissProgressDialog();

                        try {
                            // A missing ret_flag makes getString throw, which ends in the same
                            // failure toast. Only "1" counts as success.
                            String ret_flag = response.getString("ret_flag");
                            if (ret_flag.equals("1")) {
                                Toast.makeText(context, "保存成功", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(context, "保存失败", Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            Toast.makeText(context, "保存失败", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        System.out.println(error);
                        Toast.makeText(context, "保存失败", Toast.LENGTH_SHORT).show();
                        DialogUtil.dismissProgressDialog();
                    }
                });
    }

    // Local files get a new key and are uploaded in the background; the key is returned
    private String uploadImage(int index) {
        final String path = imagePaths.get(index);
        String key = path;
        if (path.equals("")) return "";

        // Splitting on "/" leaves an empty first part only for a path that starts with "/". So
        // "/storage/x.png" in slot 1 becomes "imgs/live/watermark/<millis>_1.png".
        String[] split = path.split("/");
        // An absolute path is a local file and gets a fresh key of the form
        // "imgs/live/watermark/<current millis>_<slot>.<extension>".
        if (split[0].equals(""))
            key = "imgs/live/watermark/" + System.currentTimeMillis() + "_" + index + "." + cn.finalteam.toolsfinal.io.FilenameUtils.getExtension(path);

        // A key or URL is already hosted, so it is returned and nothing is uploaded.
        if (key.equals(path)) return key;

        // The key is copied into a final variable so that the Runnable below can capture it.
        final String finalKey = key;
        // The upload runs on its own thread and the key is returned at once, without waiting for
        // the upload or checking its result.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ((ReserveInformationActivity) context).uploader.upload(context, new File(path), finalKey);
            }
        }).start();

        return key;
    }

}
