/*
 * Builds a fixed nine-row side menu. Row 0 shows the stored user id, and rows 3 to 8 each bind a
 * title and a click action that opens another screen, dials a number or logs out. getItemViewType
 * returns the position itself, so onCreateViewHolder inflates the header layout for position 0 and
 * the item layout for every other position. Because RecyclerView only reuses a holder for its own
 * view type, each holder is only ever bound at one position. userType, given at construction,
 * decides whether rows 3 to 5 are enabled, and the header and logout rows share the "login"
 * SharedPreferences file through its userId key.
 */
package obroto.com.picmephotolivetest.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.RecyclerView.ViewHolder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import obroto.com.picmephotolivetest.Activity.DataStatisActivity;
import obroto.com.picmephotolivetest.Activity.NewLiveroom.SetupLiveRoomFlowFirstActivity;
import obroto.com.picmephotolivetest.Activity.RewardSystemActivity;
import obroto.com.picmephotolivetest.Activity.Web.WebActivity;
import obroto.com.picmephotolivetest.R;

/**
 * Uses the untyped RecyclerView.Adapter, so onBindViewHolder casts the holder itself, to
 * HeaderViewHolder for position 0 and MenuViewHolder otherwise.
 */
public class EdgeMenuAdapter extends RecyclerView.Adapter {

    /**
     * Used to inflate rows, read preferences and start screens; the logout row casts it to
     * Activity, so it must be one for that row to work.
     */
    Context context;
    LayoutInflater inflater;
    /**
     * The value 5 turns rows 3, 4 and 5 into grayed, unclickable entries; any other value enables
     * them.
     */
    int userType;

    public EdgeMenuAdapter(Context context, int userType) {

        this.userType = userType;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // viewType equals the position, so only position 0 gets the header layout.
        if (viewType == 0) {
            View view = inflater.inflate(R.layout.live_list_edge_itemhead, parent, false);
            return new HeaderViewHolder(view);
        } else {
            View view = inflater.inflate(R.layout.live_list_edge_item, parent, false);
            return new MenuViewHolder(view);
        }


    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        if (position == 0) {

            SharedPreferences sharedPreferences = context.getSharedPreferences("login", Context.MODE_PRIVATE);
            // -100 is returned when no user id is stored. "%06d" zero-pads to six characters, so
            // 42 shows as "000042" and the default shows as "-00100".
            int userId = sharedPreferences.getInt("userId", -100);

            ((HeaderViewHolder) holder).titleView.setText(String.format("%06d", userId));

        } else {

            MenuViewHolder menuHolder = (MenuViewHolder) holder;

            // Position 1 matches no case, so its row keeps whatever the inflated item layout
            // shows.
            switch (position) {
                case 2: {
                    // Zero width and height collapse row 2 so it takes no space in the list.
                    menuHolder.itemView.setLayoutParams(new ViewGroup.LayoutParams(0, 0));
                }
                break;
                case 3: {//新建直播

                    menuHolder.titleView.setText("新建直播");

                    // With userType 5 no listener is set and the row is made unclickable. Since a
                    // holder is only bound at this position, no listener from another row can be
                    // left on it.
                    if (userType == 5) {

                        menuHolder.coverLayout.setClickable(false);
                        menuHolder.titleView.setTextColor(context.getResources().getColor
                                (R.color.grayText_a));
                    } else {

                        menuHolder.coverLayout.setClickable(true);
                        menuHolder.coverLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Opens the live-room setup flow without extras; starting it does
                                // not close this screen.
                                Intent intent = new Intent(context, SetupLiveRoomFlowFirstActivity
                                        .class);
                                context.startActivity(intent);
                            }
                        });
                    }

                }
                break;
                case 4: {//奖励机制

                    menuHolder.titleView.setText("奖励机制");

                    if (userType == 5) {

                        menuHolder.coverLayout.setClickable(false);
                        menuHolder.titleView.setTextColor(context.getResources().getColor
                                (R.color.grayText_a));
                    } else {

                        menuHolder.coverLayout.setClickable(true);
                        menuHolder.coverLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Opens RewardSystemActivity without extras.
                                Intent intent = new Intent(context, RewardSystemActivity.class);
                                context.startActivity(intent);
                            }
                        });
                    }
                }
                break;
                case 5: {//业务数据

                    menuHolder.titleView.setText("业务数据");

                    if (userType == 5) {

                        menuHolder.coverLayout.setClickable(false);
                        menuHolder.titleView.setTextColor(context.getResources().getColor
                                (R.color.grayText_a));
                    } else {

                        menuHolder.coverLayout.setClickable(true);
                        menuHolder.coverLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Opens DataStatisActivity without extras.
                                Intent intent = new Intent(context, DataStatisActivity.class);
                                context.startActivity(intent);
                            }
                        });
                    }
                }
                break;
                case 6: {//使用说明
                    menuHolder.titleView.setText("使用说明");

                    // Rows 6 and 7 ignore userType and are always clickable.
                    menuHolder.coverLayout.setClickable(true);
                    menuHolder.coverLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // WebActivity is started without extras, so whatever page it shows is
                            // chosen there.
                            Intent intent = new Intent(context, WebActivity.class);
                            context.startActivity(intent);
                        }
                    });
                }
                break;
                case 7: {//联系我们

                    menuHolder.titleView.setText("联系我们");

                    menuHolder.coverLayout.setClickable(true);
                    menuHolder.coverLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //拨打电话
                            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse
                                    ("tel:"+"12300000000")); //直接打开拨号上，不用开启之后再重新拨号
                            // NEW_TASK lets the dial screen start even when context is not an
                            // Activity. setFlags replaces any flags already on the intent.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }
                    });
                }
                break;
                case 8: {//退出账号

                    menuHolder.titleView.setText("退出账号");

                    // setClickable is not called here; setOnClickListener makes the view clickable
                    // anyway.
                    menuHolder.coverLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // The dialog is built on context, which needs a window, so it must be
                            // an Activity here as well.
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);

                            builder.setMessage("确定要退出账号？");

                            // The positive button only lets the dialog close; the logout is wired
                            // to the negative button below.
                            builder.setPositiveButton("取消", new DialogInterface
                                    .OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });

                            builder.setNegativeButton("确定", new DialogInterface
                                    .OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    SharedPreferences sharedPreferences = context
                                            .getSharedPreferences("login", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor = sharedPreferences.edit();
                                    // Only userId is removed; any other keys in the "login" file
                                    // stay.
                                    editor.remove("userId");

                                    // commit writes synchronously, so the removal is on disk
                                    // before finish closes the screen.
                                    editor.commit();
                                    ((Activity)
                                            context).finish();

                                    // Runs after finish has been requested, so the dialog is
                                    // closed along with its screen.
                                    dialog.dismiss();
                                }
                            });

                            builder.show();
                        }
                    });
                }
                break;
            }
        }
    }

    @Override
    public int getItemCount() {
        // Positions 0 to 8, matching the switch cases up to 8.
        return 9;
    }


    @Override
    public int getItemViewType(int position) {

        // Each position is its own view type, which keeps every row's holder bound to that one
        // position.
        return position;
    }

    /**
     * Holder for row 0; onBindViewHolder only sets titleView.
     */
    public static class HeaderViewHolder extends ViewHolder {

        TextView titleView;
        RelativeLayout coverLayout;

        public HeaderViewHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.title);
            coverLayout = itemView.findViewById(R.id.cover);

        }
    }

    /**
     * titleView shows the row label and coverLayout receives the row's clicks.
     */
    public static class MenuViewHolder extends ViewHolder {

        TextView titleView;
        RelativeLayout coverLayout;

        public MenuViewHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.title);
            coverLayout = itemView.findViewById(R.id.cover);


        }

    }
}
