/*
 * Shows a list of print jobs, one row each with a thumbnail, file name, copy count, status text
 * and a checkbox. Ticks are written straight into each PrintListItem, and because the list is held
 * by reference, whoever owns it sees the selection.
 */
package obroto.com.picmephotolivetest.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

import obroto.com.picmephotolivetest.AppConstants;
import obroto.com.picmephotolivetest.Model.PrintListItem;
import obroto.com.picmephotolivetest.R;

public class PrintListAdapter extends RecyclerView.Adapter {


    private LayoutInflater inflater;
    private Context context;
    /**
     * Not copied, so setCheck calls from the rows change the caller's items.
     */
    private List<PrintListItem> items;

    public PrintListAdapter(Context context, List<PrintListItem> items) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.items = items;
    }


    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so a holder is reused only at the same index.
        return position;
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View v = inflater.inflate(R.layout.print_item,parent,false);
        return new PrintItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        PrintItemViewHolder viewHolder = (PrintItemViewHolder) holder;
        PrintListItem item = items.get(position);
        // Prefers thumbImg when it is non-null, else imgMin. Both are cast to Object so the
        // conditional has a single type for load, and Glide.with(view) ties the request to that
        // view's host.
        Glide
                .with(viewHolder.rootView)
                .load(item.getThumbImg()!=null?(Object) item.getThumbImg():(Object) item.getImgMin())
                .into(viewHolder.thumbImage);

        viewHolder.fileNameText.setText(item.getFileName());
        viewHolder.fileNameText.setTextColor(context.getResources().getColor(R.color.gray1));
        // The copy count followed by a unit character.
        viewHolder.numText.setText(item.getPrintNum() + "张");
        viewHolder.stateText.setText(item.getStateStr());
        // Submitted (2) and cancelled (3) jobs have their own text colors; the other states are blue.
        if (item.getState()==AppConstants.PrintStatus.SUBMITTED){
            viewHolder.stateText.setTextColor(context.getResources().getColor(R.color.redtext));
        }else if (item.getState()==AppConstants.PrintStatus.CANCELLED){
            viewHolder.stateText.setTextColor(context.getResources().getColor(R.color.gray224));
        }else {
            viewHolder.stateText.setTextColor(context.getResources().getColor(R.color.bluetext));
        }
        // The previous bind's listener is dropped first: after a re-sort it belongs to another item.
        viewHolder.checkBox.setOnCheckedChangeListener(null);
        viewHolder.checkBox.setChecked(item.isCheck());

        // User ticks update the item only from here on, so the setChecked call above never writes
        // back through this listener.
        viewHolder.checkBox.setOnCheckedChangeListener((button, isChecked) -> item.setCheck(isChecked));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private class PrintItemViewHolder extends RecyclerView.ViewHolder {

        View rootView;
        ImageView thumbImage;
        TextView fileNameText;
        TextView numText;
        TextView stateText;
        CheckBox checkBox;

        public PrintItemViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            thumbImage = itemView.findViewById(R.id.itemImage);
            fileNameText = itemView.findViewById(R.id.fileName);
            numText = itemView.findViewById(R.id.numText);
            stateText = itemView.findViewById(R.id.stateText);
            checkBox = itemView.findViewById(R.id.checkBox);

        }
    }
}
