package obroto.com.picmephotolivetest.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A row holder for a view that is shown as it is, with nothing bound to it.
 */
public class ItemViewHolder extends RecyclerView.ViewHolder {
    public ItemViewHolder(View view) {
        super(view);
    }
}
