// Stand-in for daimajia's RecyclerSwipeAdapter (com.daimajia.swipe.adapters): a RecyclerView adapter
// whose rows hold a SwipeLayout, named by getSwipeLayoutResourceId.
package com.daimajia.swipe.adapters;

import android.support.v7.widget.RecyclerView;

public abstract class RecyclerSwipeAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    public abstract int getSwipeLayoutResourceId(int position);
}
