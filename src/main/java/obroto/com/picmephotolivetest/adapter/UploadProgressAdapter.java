/*
 * Builds list rows for upload entries by inflating the given layout and filling its four text
 * views from each entry. getView inflates a new view on every call, without reusing convertView or
 * attaching it to the parent. The progress number is followed by a percent sign, so 45 becomes
 * "45%".
 */
package obroto.com.picmephotolivetest.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import obroto.com.picmephotolivetest.R;

/**
 * Lists upload entries, one row each for the file name, progress, OSS key and status.
 */
public class UploadProgressAdapter extends ArrayAdapter<UploadedFile>{
    /**
     * The row layout passed to the constructor, kept so getView can inflate it itself.
     */
    private int layoutId;
    public UploadProgressAdapter(Context context, int resource, List<UploadedFile> pictures) {
        super(context, resource, pictures);
        layoutId = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        UploadedFile picture = getItem(position);
        View view = LayoutInflater.from(getContext()).inflate(layoutId, null);
        ((TextView)view.findViewById(R.id.item_file)).setText(picture.getFileName());
        ((TextView)view.findViewById(R.id.item_progress)).setText(picture.getProgress() + "%");
        ((TextView)view.findViewById(R.id.item_oss)).setText(picture.getOssKey());
        ((TextView)view.findViewById(R.id.item_status)).setText(picture.getStatus());
        return view;
    }
}
