/*
 * Shows tags as rows with a name and a photo count, sized to the measured width of the name, and
 * reports taps with the row's position. Binding stores each position as the tag of its item view.
 * The adapter itself is the click listener for every row and reads that tag back in onClick. The
 * row at selectedPosition draws its name in the highlight colour; callers change that field and
 * rebind to move the highlight.
 */
package obroto.com.picmephotolivetest.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import obroto.com.picmephotolivetest.DensityUtil;
import obroto.com.picmephotolivetest.Model.TagModel;
import obroto.com.picmephotolivetest.R;

public class TagListAdapter extends RecyclerView.Adapter implements View.OnClickListener {

        public static class TagViewHolder extends RecyclerView.ViewHolder{
            TextView tagNameView;
            TextView countView;
            RelativeLayout coverLayout;

            public TagViewHolder(View view) {
                super(view);
                tagNameView = view.findViewById(R.id.tagName);
                countView = view.findViewById(R.id.count);
                coverLayout = view.findViewById(R.id.coverRL);
            }
        }

        ArrayList<TagModel> tags;
        Context context;
        LayoutInflater inflater;
        /**
         * Position drawn highlighted. It starts on the first tag and changes only when a caller
         * assigns it.
         */
        public int selectedPosition = 0;
        public OnTagClickListener listener = null;
        private RecyclerView recyclerView;

        public interface OnTagClickListener{
            void onItemClick(View view, int position);
        }

        public TagListAdapter(Context context, ArrayList<TagModel> tagModels, RecyclerView recyclerView){
            this.tags = tagModels;
            this.context = context;
            inflater = LayoutInflater.from(context);
            this.recyclerView = recyclerView;
        }

        /**
         * Each position is its own view type, so a recycled view is reused only at the same
         * position.
         */
        @Override
        public int getItemViewType(int position){
            return position;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType){

            View view = inflater.inflate(R.layout.live_tag_item, parent, false);
            // One listener serves all rows. The position comes from the view tag set on bind, not
            // from the holder.
            view.setOnClickListener(this);
            return new TagViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position){
            // Set on every bind so that a recycled view reports its current position to onClick.
            viewHolder.itemView.setTag(position);
            TagViewHolder holder = (TagViewHolder) viewHolder;

            TagModel tag = tags.get(position);
            holder.tagNameView.setText(tag.tagName);
            holder.countView.setText(tag.photoCount + "张");

            // Text width in pixels, measured with the name view's paint. Example: a name 80 px
            // wide gives a cover 80 px plus 20 dp wide and name and count views 80 px plus 10 dp
            // wide, all over a 50 dp tall cover.
            int wordLength = (int)holder.tagNameView.getPaint().measureText(tag.tagName);
            RelativeLayout.LayoutParams coverParams = new RelativeLayout.LayoutParams(
                    DensityUtil.dpToPx(context, 20) + wordLength, DensityUtil.dpToPx(context, 50));
            holder.coverLayout.setLayoutParams(coverParams);

            // The existing parameters are edited in place, so the positioning rules from the
            // layout file are kept and only the width changes.
            RelativeLayout.LayoutParams nameParams = (RelativeLayout.LayoutParams)holder.tagNameView.getLayoutParams();
            nameParams.width = wordLength + DensityUtil.dpToPx(context, 10);
            holder.tagNameView.setLayoutParams(nameParams);

            RelativeLayout.LayoutParams countParams = (RelativeLayout.LayoutParams)holder.countView.getLayoutParams();
            countParams.width = wordLength + DensityUtil.dpToPx(context, 10);
            holder.countView.setLayoutParams(countParams);

            if (position == selectedPosition){
                holder.tagNameView.setTextColor(context.getResources().getColor(R.color.bluetext));
            }else{
                holder.tagNameView.setTextColor(context.getResources().getColor(R.color.grayText_a));
            }

            // A list holding only the tag with id 9999999 hides the cover but keeps its space; a
            // rebind with other tags shows it again.
            if(tags.size()==1&&tags.get(0).id==9999999){
                holder.coverLayout.setVisibility(View.INVISIBLE);
            }else{
                holder.coverLayout.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public int getItemCount(){
            return tags.size();
        }

    @Override
    public void onClick(View v) {
            if(listener!=null){
                // Taps are ignored when no listener is set. The cast needs the int tag stored
                // during binding.
                listener.onItemClick(v, (int)v.getTag());
            }
    }
}
