/*
 * Shows tags as fixed-size white text cells. Tapping a cell asks the server to attach that tag to
 * the image given by imageId. Each tap shows a progress dialog, sends a PUT with the image id and
 * tag id, and closes the dialog on either a response or an error. Only a reply whose ret_flag is
 * "1" shows the success toast and calls listener with the tapped position.
 */
package obroto.com.picmephotolivetest.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

import obroto.com.picmephotolivetest.ApiUrls;
import obroto.com.picmephotolivetest.DensityUtil;
import obroto.com.picmephotolivetest.Model.TagModel;
import obroto.com.picmephotolivetest.Util.DialogUtil;
import obroto.com.picmephotolivetest.Util.NetworkUtil;

public class TagEditAdapter extends BaseAdapter {
    private ArrayList<TagModel> tags;
    private Context context;
    private int imageId;
    /**
     * Called only after the server confirms the change, with the position of the tapped tag.
     */
    public interface OnTagChangedListener{
        void onTagChanged(int position);
    }
    /**
     * Optional. If it is left null, a successful change still shows the toast but notifies nobody.
     */
    public OnTagChangedListener listener = null;

    private List<ConcurrentHashMap> extras;
    private Map extraParams;
    private int mode;
    public TagEditAdapter(Context context, ArrayList<TagModel> tags, int mode, ConcurrentHashMap extraParams, List<ConcurrentHashMap> extras, int imageId){
        this.context = context;
        this.mode = mode;
        this.tags = tags;
        this.extraParams = extraParams;
        this.extras = extras;
        this.imageId = imageId;
    }

    @Override
    public int getCount() {
        return tags.size();
    }

    @Override
    public Object getItem(int position) {
        return tags.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so ids shift when tags are inserted or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new TextView is built on every call and convertView is ignored, so each click listener
        // keeps the position from its own call.
        TextView view = new TextView(context);
        // Cells are 60 by 40 dp, converted to pixels for the current screen density.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(DensityUtil.dpToPx(context, 60),DensityUtil.dpToPx(context, 40));
        view.setLayoutParams(params);
        view.setTextColor(Color.WHITE);
        view.setText(tags.get(position).tagName);
        view.setGravity(Gravity.CENTER);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtil.showProgressDialog(context,"","修改中");
                System.out.println(imageId + "zzz" + String.valueOf(tags.get(position).id));

                NetworkUtil.newPutBuilder(ApiUrls.baseUrl + ApiUrls.updateImageInfoPath)
                        .addBodyParameter("id", "" + imageId)
                        .addBodyParameter("tagId", String.valueOf(tags.get(position).id))
                        .build().getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        DialogUtil.dismissProgressDialog();
                        System.out.println(response);
                        try {
                            // A ret_flag other than "1" only closes the dialog and shows no toast.
                            // A reply without ret_flag throws JSONException and shows the failure
                            // toast.
                            if (response.getString("ret_flag").equals("1")){
                                Toast.makeText(context, "标签修改成功", Toast.LENGTH_SHORT).show();
                                if(listener!=null){
                                    listener.onTagChanged(position);
                                }
                            }
                        } catch (JSONException e) {
                            Toast.makeText(context, "标签修改失败(图片上传完成后才可修改)", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        // Network and HTTP errors close the dialog first, so it does not stay on
                        // screen over the failure toast.
                        DialogUtil.dismissProgressDialog();
                        System.out.println(error);
                        Toast.makeText(context, "标签修改失败(图片上传完成后才可修改)", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });

        return view;
    }
}
