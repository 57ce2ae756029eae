/*
 * Lists saved reservation infos as cards and lets one be chosen for the live room that is passed
 * in. The chosen id is kept in selectedId, with -1 for none, and mirrored into liveRoom.yuyueId,
 * with 0 for none. Each select tap updates both and redraws every card, so only the matching card
 * is highlighted. Edit opens ReserveInformationActivity with the model. Delete is handed to the
 * hosting ReserveInformationListActivity, which the context must be.
 */
package obroto.com.picmephotolivetest.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import obroto.com.picmephotolivetest.Activity.NewLiveroom.ReserveInformationActivity;
import obroto.com.picmephotolivetest.Activity.NewLiveroom.ReserveInformationListActivity;
import obroto.com.picmephotolivetest.Model.LiveRoomModel;
import obroto.com.picmephotolivetest.Model.ReserveInfomationModel;
import obroto.com.picmephotolivetest.R;

public class ReserveInformationListAdapter extends RecyclerView.Adapter {
    private Context context;
    private LiveRoomModel liveRoom;
    private ArrayList<ReserveInfomationModel> reserveInfos;
    private ReserveInformationListActivity activity;
    /**
     * A roomId of 0 means the room has no id yet, and selecting is refused.
     */
    private int selectedId, roomId;
    private LayoutInflater inflater;

    public ReserveInformationListAdapter(Context context, ArrayList<ReserveInfomationModel> reserveInfos, String selectedId, LiveRoomModel liveRoom) {
        this.context = context;
        // The cast fails unless the adapter is created by a ReserveInformationListActivity.
        this.activity = (ReserveInformationListActivity) context;
        this.reserveInfos = reserveInfos;
        // A null or empty id means nothing is selected. Any other text must be numeric, or
        // parseInt throws.
        if (selectedId != null && !selectedId.equals("")) {
            this.selectedId = Integer.parseInt(selectedId);
        } else {
            this.selectedId = -1;
        }
        this.roomId = liveRoom.id;
        this.liveRoom = liveRoom;

        this.inflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = inflater.inflate(R.layout.item_reserveinfomation_list, viewGroup, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        ItemViewHolder holder = (ItemViewHolder) viewHolder;
        final ReserveInfomationModel reserveInfo = reserveInfos.get(position);

        holder.title.setText("摄影师/机构名字：" + reserveInfo.getName());
        holder.editLayout.setOnClickListener(new View.OnClickListener() {//编辑
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ReserveInformationActivity.class);
                // putExtra accepts the model only as a Serializable or Parcelable, so the whole
                // object travels to the edit screen.
                intent.putExtra("RImodel", reserveInfo);
                context.startActivity(intent);
            }
        });
        holder.selectImage.setOnClickListener(new View.OnClickListener() {//选择
            @Override
            public void onClick(View view) {
                if (roomId != 0) {
                    // The Integer is unboxed against the int, so ids compare by value. Tapping
                    // another card selects it; tapping the selected card clears the selection.
                    if (Integer.valueOf(reserveInfo.getId()) != selectedId) {
                        selectedId = Integer.valueOf(reserveInfo.getId());
                        liveRoom.yuyueId = selectedId;
                        Log.d("TAGYUYUEID", "RLA:" + liveRoom.yuyueId);
                        // The whole list is redrawn because the previously selected card also has
                        // to lose its highlight.
                        notifyDataSetChanged();
                    } else {
                        selectedId = -1;
                        liveRoom.yuyueId = 0;
                        Log.d("TAGYUYUEID", "RLA:NULL");
                        notifyDataSetChanged();
                    }

                } else {
                    Toast.makeText(context, "直播间ID不存在，请新建完直播间再选择", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The selected card is drawn white, raised and with the blue mark. Every other card, or
        // every card when nothing is selected, is gray and flat.
        if (selectedId != -1) {
            if (Integer.valueOf(reserveInfo.getId()) == selectedId) {
                holder.selectImage.setImageDrawable(context.getResources().getDrawable(R.drawable.selected_blue));
                holder.cardView.setCardBackgroundColor(context.getResources().getColor(R.color.white));
                holder.cardView.setCardElevation(4);
            } else {
                holder.selectImage.setImageDrawable(context.getResources().getDrawable(R.drawable.selected_gray));
                holder.cardView.setCardBackgroundColor(context.getResources().getColor(R.color.background_gray));
                holder.cardView.setCardElevation(0);
            }
        } else {
            holder.selectImage.setImageDrawable(context.getResources().getDrawable(R.drawable.selected_gray));
            holder.cardView.setCardBackgroundColor(context.getResources().getColor(R.color.background_gray));
            holder.cardView.setCardElevation(0);
        }

        holder.deleteLayout.setOnClickListener(new View.OnClickListener() {//删除
            @Override
            public void onClick(View view) {
                // Only the id is passed. Removing the item and refreshing the list are left to the
                // activity.
                activity.deleteReserve(Integer.parseInt(reserveInfo.getId()));
            }
        });
    }

    @Override
    public int getItemCount() {
        return reserveInfos.size();
    }

    private static class ItemViewHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private ImageView selectImage;
        private LinearLayout editLayout, deleteLayout;
        private CardView cardView;

        ItemViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            selectImage = itemView.findViewById(R.id.select);
            editLayout = itemView.findViewById(R.id.edit_layout);
            deleteLayout = itemView.findViewById(R.id.delete_layout);
            cardView = itemView.findViewById(R.id.cardview);
        }
    }
}
