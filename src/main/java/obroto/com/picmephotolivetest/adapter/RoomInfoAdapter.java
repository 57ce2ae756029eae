/*
 * Lists a live room's details in four fixed rows: its id, its name, its price, and a last row
 * whose layout is inflated but never bound. The id, price and name are copied from the room at
 * construction, so later changes to the room model are not shown. A missing price closes the
 * hosting screen.
 */
package obroto.com.picmephotolivetest.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import obroto.com.picmephotolivetest.Model.LiveRoomModel;
import obroto.com.picmephotolivetest.R;

public class RoomInfoAdapter extends RecyclerView.Adapter {

    public static class RoomInfoViewHolder extends RecyclerView.ViewHolder{

        TextView titleView;
        TextView subtitleView;
        ImageView dividerView;

        RoomInfoViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.title);
            subtitleView = view.findViewById(R.id.title2);
            dividerView = view.findViewById(R.id.marginLine);
        }
    }

    private int roomId;
    private String price;
    private String roomName;
    Context context;
    private LayoutInflater inflater;
    private LiveRoomModel room;

    public RoomInfoAdapter(Context context, LiveRoomModel room) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.room = room;
        this.roomId = room.id;
        this.price = room.price;
        this.roomName = room.name;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // The view type equals the position. Rows 0–1 use item_setup_pay1, row 2 uses pay4, and
        // row 3 uses pay3.
        if(viewType < 2){
            View view = inflater.inflate(R.layout.item_setup_pay1, viewGroup, false);
            holder = new RoomInfoViewHolder(view);
        } else if (viewType == 2) {
            View view = inflater.inflate(R.layout.item_setup_pay4, viewGroup, false);
            holder = new RoomInfoViewHolder(view);
        } else {
            View view = inflater.inflate(R.layout.item_setup_pay3, viewGroup, false);
            // Row 3 gets a plain anonymous holder because onBindViewHolder never touches it; its
            // layout shows exactly as inflated.
            holder = new RecyclerView.ViewHolder(view) {};
        }
        return holder;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        if(position == 0){
            RoomInfoViewHolder holder = (RoomInfoViewHolder)viewHolder;
            holder.titleView.setText("直播间编号");
            // Appending an empty string turns the int id into text. Passing the int itself to
            // setText would be read as a string resource id.
            holder.subtitleView.setText(roomId + "");
        } else if (position == 1) {
            RoomInfoViewHolder holder = (RoomInfoViewHolder)viewHolder;
            holder.titleView.setText("直播间名称");
            holder.subtitleView.setText(roomName+ "");
        } else if (position == 2) {
            RoomInfoViewHolder holder = (RoomInfoViewHolder)viewHolder;
            // A null price shows a toast and finishes the screen. This needs context to be an
            // AppCompatActivity; any other context throws ClassCastException.
            if (price == null) {
                Toast.makeText(context,"此直播间发生不可描述的错误，请重新创建直播间",Toast.LENGTH_SHORT).show();
                ((AppCompatActivity)context).finish();
            }
            else {
                // The yuan sign is appended (for example "88" becomes "88¥") and saved back into
                // the field, so later rebinds see it and do not add a second one.
                if (!price.contains("¥")) {
                    price = price + "¥";
                }
                holder.titleView.setText("价格");
                holder.subtitleView.setText(price + "");
            }
        }
    }

    @Override
    public int getItemCount() {
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }
}
