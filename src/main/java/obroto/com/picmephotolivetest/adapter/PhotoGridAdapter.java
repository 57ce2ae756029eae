/*
 * Shows photos in a grid and lets the user toggle their selection by tapping. Each photo is a Map
 * holding encoded image bytes under imgByte and a flag under isSelected. Selected maps are
 * mirrored into the caller's selectedPhotos list, which is capped at five, and limitDialog appears
 * when the cap is reached.
 */
package obroto.com.picmephotolivetest.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Map;

import obroto.com.picmephotolivetest.R;

public class PhotoGridAdapter extends BaseAdapter {
    Context context;
    ArrayList<Map> photos;
    AlertDialog.Builder limitDialog;
    /**
     * The constructor replaces this initial list with the caller's, so the caller sees every
     * selection change.
     */
    private ArrayList<Map> selectedPhotos = new ArrayList<>();

    public PhotoGridAdapter(Context context, ArrayList<Map> photos, ArrayList<Map> selectedPhotos) {
        this.context = context;
        this.photos = photos;
        this.selectedPhotos = selectedPhotos;
        initDialog();
    }

    @Override
    public int getCount() {
        return photos.size();
    }

    @Override
    public Object getItem(int position) {
        return photos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        if (view == null) {
            // Recycled cells are reused, and a new cell is inflated only when none is passed in.
            view = LayoutInflater.from(context).inflate(R.layout.dslr_album_grid_item, null);
        }

        final Map photo = photos.get(position);
        final ImageView photoView = view.findViewById(R.id.image);
        // The bitmap is decoded again from the stored bytes on every getView call.
        photoView.setImageBitmap(BitmapFactory.decodeByteArray((byte[]) photo.get("imgByte"), 0,
                ((byte[]) photo.get("imgByte")).length));
        final ImageView selectedView = view.findViewById(R.id.selected);
        // equals(true) compares against a boxed Boolean, so every map needs a non-null isSelected
        // value.
        if (photo.get("isSelected").equals(true)) {
            selectedView.setImageResource(R.drawable.selected);//selected
        } else {
            selectedView.setImageResource(R.drawable.unselected);//unselected
        }
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deselecting is checked before the cap, so a selected photo can always be cleared
                // even when five are selected.
                if (photo.get("isSelected").equals(true)) {
                    selectedView.setImageResource(R.drawable.unselected);//unselected
                    photo.put("isSelected", false);
                    selectedPhotos.remove(photo);
                } else {
                    // With five already selected, tapping a sixth only shows the dialog and
                    // changes nothing.
                    if (selectedPhotos.size() >= 5) {
                        limitDialog.show();
                        return;
                    }
                    selectedView.setImageResource(R.drawable.selected);//selected
                    photo.put("isSelected", true);
                    selectedPhotos.add(photo);
                }
            }
        });
        return view;
    }

    private void initDialog() {
        // This is kept as a builder, so each show() creates and shows a new dialog.
        limitDialog = new AlertDialog.Builder(context);
        limitDialog.setMessage("一次最多选择5张照片");
        limitDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {

            }
        });
    }
}
