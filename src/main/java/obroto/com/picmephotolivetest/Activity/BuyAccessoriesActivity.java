/*
 * Shows a fixed three-row accessory picker: a header image, a row of option buttons and a row of
 * product images that depend on the options chosen. AccessoryAdapter holds three selections:
 * connectorType (1 or 2), interfaceType (3, 4 or 5) and extraType (6 or 7). The option buttons set
 * these values and swap their own drawables between the plain and "_s" versions. Each click then
 * calls notifyDataSetChanged, so the image row rebinds and picks its drawables from the current
 * combination. No network data is used.
 */
package obroto.com.picmephotolivetest.Activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import obroto.com.picmephotolivetest.Model.LiveRoomPriceModel;
import obroto.com.picmephotolivetest.R;
import obroto.com.picmephotolivetest.Util.ActivityUtils.StatusBarUtil;

public class BuyAccessoriesActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private LiveRoomList.EndlessScrollListener scrollListener;

    private ArrayList<LiveRoomPriceModel> priceModels = new ArrayList<>();
    private Context context;
    private int selectedBtn = 1;
    private AccessoryAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.normal_list_activity);
        context = this;
        StatusBarUtil.setStatusBarColor(this, Color.WHITE);

        recyclerView = findViewById(R.id.recycle);

        // The layout manager is attached after the adapter; the rows are fixed, so no data has to
        // arrive before the list can draw.
        adapter = new AccessoryAdapter(this);
        recyclerView.setAdapter(adapter);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        setupViews();

    }

    private void setupViews() {
        TextView title = findViewById(R.id.nav_title);
        title.setText("配件购买");
        ImageView imageView = findViewById(R.id.back);
        imageView.setOnClickListener((View view) -> {
                   finish();
               }
        );
    }

    /**
     * Serves three fixed rows, each with its own layout. The row type comes from the position, and
     * the selection fields link the buttons in row 1 to the images in row 2.
     */
    private class AccessoryAdapter extends RecyclerView.Adapter {
        private Context context;
        LayoutInflater inflater;
        /**
         * The starting selections are connector 1, interface 3 and extra 6. Each value equals the
         * number of the button that sets it (image1 sets 1, image7 sets 7), so the three groups
         * never share a value.
         */
        int connectorType = 1;
        int interfaceType = 3;
        int extraType = 6;

        private AccessoryAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
            this.context = context;
        }

        @Override
        public int getItemViewType(int position) {
            // The position doubles as the view type, so onCreateViewHolder can pick a layout for
            // each row.
            return position;
        }

        @Override
        public int getItemCount() {
            return 3;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // getItemCount is 3, so the final else is reached only for position 2, the image row.
            if (viewType == 0) {
                View view = inflater.inflate(R.layout.topimg_bottext, parent, false);
                return new TopImageHolder(view);
            } else if (viewType == 1) {
                View view = inflater.inflate(R.layout.access_choose, parent, false);
                return new ChooseHolder(view);
            } else {
                View view = inflater.inflate(R.layout.access_imgs, parent, false);
                return new ImagesHolder(view);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Row 0 is a static layout and needs no binding.
            if (position == 1) {
                ChooseHolder choose = (ChooseHolder) holder;
                // The listeners are attached again on every bind of row 1, replacing the earlier
                // ones. image1 and image2 form the connector group, and only the clicked one gets
                // its "_s" drawable.
                choose.image1.setOnClickListener(view -> {
                    connectorType = 1;
                    choose.image1.setImageResource(R.drawable.access_btn0_s);
                    choose.image2.setImageResource(R.drawable.access_btn1);
                    // Rebinds all rows so row 2 follows the new connector. Rebinding row 1 only
                    // reattaches listeners and never sets the button drawables, so the swapped
                    // images stay as they are.
                    notifyDataSetChanged();
                });
                choose.image2.setOnClickListener(view -> {
                    connectorType = 2;
                    choose.image1.setImageResource(R.drawable.access_btn0);
                    choose.image2.setImageResource(R.drawable.access_btn1_s);
                    notifyDataSetChanged();
                });
                // The interface group has three buttons; each click marks the chosen one and sets
                // the other two back to plain drawables.
                choose.image3.setOnClickListener(view -> {
                    interfaceType = 3;
                    choose.image3.setImageResource(R.drawable.access_btn2_s);
                    choose.image4.setImageResource(R.drawable.access_btn3);
                    choose.image5.setImageResource(R.drawable.access_btn4);

                    notifyDataSetChanged();
                });
                choose.image4.setOnClickListener(view -> {
                    interfaceType = 4;
                    choose.image3.setImageResource(R.drawable.access_btn2);
                    choose.image4.setImageResource(R.drawable.access_btn3_s);
                    choose.image5.setImageResource(R.drawable.access_btn4);
                    notifyDataSetChanged();
                });
                choose.image5.setOnClickListener(view -> {
                    interfaceType = 5;
                    choose.image3.setImageResource(R.drawable.access_btn2);
                    choose.image4.setImageResource(R.drawable.access_btn3);
                    choose.image5.setImageResource(R.drawable.access_btn4_s);
                    notifyDataSetChanged();
                });
                // The extra group has two buttons; its value only controls whether image2 in row 2
                // is shown.
                choose.image6.setOnClickListener(view -> {
                    extraType = 6;
                    choose.image6.setImageResource(R.drawable.access_btn5_s);
                    choose.image7.setImageResource(R.drawable.access_btn6);
                    notifyDataSetChanged();
                });
                choose.image7.setOnClickListener(view -> {
                    extraType = 7;
                    choose.image6.setImageResource(R.drawable.access_btn5);
                    choose.image7.setImageResource(R.drawable.access_btn6_s);
                    notifyDataSetChanged();
                });
            } else if (position == 2) {
                ImagesHolder images = (ImagesHolder) holder;
                // INVISIBLE rather than GONE keeps image2's space, so the other images do not
                // shift when extra 6 and 7 are toggled.
                if (extraType == 6) {
                    images.image2.setVisibility(View.INVISIBLE);
                } else {
                    images.image2.setVisibility(View.VISIBLE);
                }
                // The connector chooses image3 and, for interfaces 4 and 5, the variant of image5.
                // For example, connector 2 with interface 4 gives access_micro_otg,
                // access_usb5pin_otg and access_usb5pin_all_micro. Interface 3 uses the same
                // image4 and image5 for both connectors.
                if (connectorType == 1) { //typec
                    if (interfaceType == 3) { //usb3
                        images.image3.setImageResource(R.drawable.access_typec_otg);
                        images.image4.setImageResource(R.drawable.access_usb3_otg);
                        images.image5.setImageResource(R.drawable.access_usb3_all);
                        // image6 is hidden in every combination, and image1 is never changed here,
                        // so it keeps whatever the layout gives it.
                        images.image6.setVisibility(View.INVISIBLE);
                    } else if (interfaceType == 4) { //usb5
                        images.image3.setImageResource(R.drawable.access_typec_otg);
                        images.image4.setImageResource(R.drawable.access_usb5pin_otg);
                        images.image5.setImageResource(R.drawable.access_usb5pin_all_typec);
                        images.image6.setVisibility(View.INVISIBLE);
                    } else if (interfaceType == 5) { //usb8
                        images.image3.setImageResource(R.drawable.access_typec_otg);
                        images.image4.setImageResource(R.drawable.access_usb8pin_otg);
                        images.image5.setImageResource(R.drawable.access_usb8pin_all_typec);
                        images.image6.setVisibility(View.INVISIBLE);
                    }
                } else { //micro
                    if (interfaceType == 3) { //usb3
                        images.image3.setImageResource(R.drawable.access_micro_otg);
                        images.image4.setImageResource(R.drawable.access_usb3_otg);
                        images.image5.setImageResource(R.drawable.access_usb3_all);
                        images.image6.setVisibility(View.INVISIBLE);
                    } else if (interfaceType == 4) { //usb5
                        images.image3.setImageResource(R.drawable.access_micro_otg);
                        images.image4.setImageResource(R.drawable.access_usb5pin_otg);
                        images.image5.setImageResource(R.drawable.access_usb5pin_all_micro);
                        images.image6.setVisibility(View.INVISIBLE);
                    } else if (interfaceType == 5) { //usb8
                        images.image3.setImageResource(R.drawable.access_micro_otg);
                        images.image4.setImageResource(R.drawable.access_usb8pin_otg);
                        images.image5.setImageResource(R.drawable.access_usb8pin_all_micro);
                        images.image6.setVisibility(View.INVISIBLE);
                    }
                }
            }

        }

    }

    /**
     * Holds the seven option buttons img1–img7 of the access_choose layout, split into the
     * connector (1–2), interface (3–5) and extra (6–7) groups.
     */
    private class ChooseHolder extends RecyclerView.ViewHolder {
        public ImageView image1, image2, image3, image4, image5, image6, image7;

        public ChooseHolder(View itemView) {
            super(itemView);
            image1 = itemView.findViewById(R.id.img1);
            image2 = itemView.findViewById(R.id.img2);
            image3 = itemView.findViewById(R.id.img3);
            image4 = itemView.findViewById(R.id.img4);
            image5 = itemView.findViewById(R.id.img5);
            image6 = itemView.findViewById(R.id.img6);
            image7 = itemView.findViewById(R.id.img7);
        }
    }

    /**
     * Has no fields; the header's content comes entirely from the topimg_bottext layout.
     */
    private class TopImageHolder extends RecyclerView.ViewHolder {
        public TopImageHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Looks up the six image views and their titles in the access_images row. onBindViewHolder
     * changes only image2 through image6.
     */
    private class ImagesHolder extends RecyclerView.ViewHolder {
        public ImageView image1, image2, image3, image4, image5, image6;
        public TextView title1, title2, title3, title4, title5, title6;

        public ImagesHolder(View itemView) {
            super(itemView);
            image1 = itemView.findViewById(R.id.img1);
            image2 = itemView.findViewById(R.id.img2);
            image3 = itemView.findViewById(R.id.img3);
            image4 = itemView.findViewById(R.id.img4);
            image5 = itemView.findViewById(R.id.img5);
            image6 = itemView.findViewById(R.id.img6);
            title1 = itemView.findViewById(R.id.img1_title);
            title2 = itemView.findViewById(R.id.img2_title);
            title3 = itemView.findViewById(R.id.img3_title);
            title4 = itemView.findViewById(R.id.img4_title);
            title5 = itemView.findViewById(R.id.img5_title);
            title6 = itemView.findViewById(R.id.img6_title);
        }
    }
}
