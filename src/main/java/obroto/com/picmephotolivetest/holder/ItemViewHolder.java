package obroto.com.picmephotolivetest.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Plain holder for a row that has nothing to bind.
 */
public class ItemViewHolder extends RecyclerView.ViewHolder {
    public ItemViewHolder(View view) {
        super(view);
    }
}
