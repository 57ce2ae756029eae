/*
 * Shows a two-row price summary for setting up a live room: row 0 is a title with the room name,
 * and row 1 lists each option's price and a total. Option prices come from the room's option flags
 * and the price model. An option whose flag matches a non-zero flag in paidRoom is marked as paid
 * and left out of the total. updateRentalPrice runs through the text watcher or TimeHolder and
 * writes the rental price and its own total into the row saved in priceHolder, so that row must be
 * created first.
 */
package obroto.com.picmephotolivetest.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import obroto.com.picmephotolivetest.Model.LiveDetailPriceModel;
import obroto.com.picmephotolivetest.Model.LiveRoomModel;
import obroto.com.picmephotolivetest.R;
import obroto.com.picmephotolivetest.Util.DateTimePickerDialog;

public class LiveRoomPriceAdapter extends RecyclerView.Adapter {

    public static class TitleViewHolder extends RecyclerView.ViewHolder{
        public RelativeLayout timeLayout;
        TextView titleText;
        public TextView contentText;
        public TitleViewHolder(View view) {
            super(view);
            titleText = view.findViewById(R.id.title);
            contentText = view.findViewById(R.id.content);
            timeLayout = view.findViewById(R.id.livetimeRL);
        }
    }

    public static class PhotoViewHolder extends RecyclerView.ViewHolder{
        ImageView imageOne;
        TextView labelText;
        ImageView imageTwo;
        TextView secondText;

        public PhotoViewHolder(View view) {
            super(view);
            imageOne = view.findViewById(R.id.imageV1);
            imageTwo = view.findViewById(R.id.imageV2);
            labelText = view.findViewById(R.id.text1);
            secondText = view.findViewById(R.id.text2);
        }
    }

    public static class EditViewHolder extends RecyclerView.ViewHolder{
        public TextView titleText;
        public EditText inputField;
        public EditViewHolder(View view) {
            super(view);
            titleText = view.findViewById(R.id.title);
            inputField = view.findViewById(R.id.editText);
        }
    }

    public static class PriceViewHolder extends RecyclerView.ViewHolder{
        public TextView printPriceView;
        public TextView roomPriceView;
        public TextView enhancePriceView;
        public TextView addPicPriceView;
        public TextView storePriceView;
        public TextView brandPriceView;
        public TextView functionPriceView;
        public TextView videoPriceView;
        public TextView gamePriceView;
        public TextView retouchPriceView;
        public TextView totalPriceView;

        public PriceViewHolder(View view) {
            super(view);
            printPriceView = view.findViewById(R.id.imagePrintPrice);
            roomPriceView = view.findViewById(R.id.liveRoomPrice);
            enhancePriceView = view.findViewById(R.id.pictureQulityEnhancePrice);
            addPicPriceView = view.findViewById(R.id.PictureNumAddPrice);
            storePriceView = view.findViewById(R.id.LongTermStorePrice);
            brandPriceView = view.findViewById(R.id.BrandImagePrice);
            functionPriceView = view.findViewById(R.id.ImageFunctionPrice);
            videoPriceView = view.findViewById(R.id.VideoPrice);
            gamePriceView = view.findViewById(R.id.GamePrice);
            retouchPriceView = view.findViewById(R.id.BackRetouchPrice);
            totalPriceView = view.findViewById(R.id.totalPrice);
        }
    }

    int index = 0;
    Context context;
    LayoutInflater inflater;
    LiveRoomModel room;
    /**
     * Flags for options already paid for. A flag counts as paid only when it is above zero and
     * equals the same flag in room.
     */
    LiveRoomModel paidRoom;
    public LiveDetailPriceModel priceDetail;

    /**
     * Set when the price row is created or bound. updateRentalPrice writes through it, so calling
     * that method before row 1 exists throws a NullPointerException.
     */
    public PriceViewHolder priceHolder;
    public TitleViewHolder titleHolder;
    public PhotoViewHolder photoHolder;
    public DateTimePickerDialog helper;
    public TimeHolder timeHolder = new TimeHolder();
    /**
     * Last total written to the price row. onBindViewHolder and updateRentalPrice each overwrite
     * it, so it holds whichever ran last.
     */
    public int totalPrice;

    public LiveRoomPriceAdapter(Context context, LiveRoomModel room, LiveDetailPriceModel priceModel, LiveRoomModel remoteRoom){
        this.context = context;
        this.paidRoom = remoteRoom;
        inflater = LayoutInflater.from(context);
        this.room = room;
        this.priceDetail = priceModel;
    }

    /**
     * Each position is its own view type, and getItemCount returns 2, so type 0 is the title row
     * and type 1 is the price row.
     */
    @Override
    public int getItemViewType(int position){
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType){
        RecyclerView.ViewHolder holder;
        if(viewType == 0){
            View view = inflater.inflate(R.layout.item_title_content, viewGroup, false);
            FlowProgrammeAdapter.TitleContentHolder titleContentHolder = new FlowProgrammeAdapter.TitleContentHolder(view);
            // The name is set when the holder is created, not on bind, so a later name change in
            // room shows only if the holder is recreated.
            titleContentHolder.title.setText("直播间名称：" + room.name);
            holder = titleContentHolder;
        }else{
            View view = inflater.inflate(R.layout.item_setup_liveroom3, viewGroup, false);
            holder = new PriceViewHolder(view);
            //set room price
            priceHolder = (PriceViewHolder)holder;
            // The room price starts at ¥0. Only updateRentalPrice replaces it; binding never
            // touches it.
            priceHolder.roomPriceView.setText("¥0");
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position){
        if(position != 0){
            priceHolder = (PriceViewHolder)viewHolder;
            // Every option follows the same steps. Its price is 0 when its flag is 0, and
            // otherwise a fixed amount (50 here), a price-model field or a tier price. The label
            // shows that price. If the paid flag equals the current flag and is above zero, the
            // label gets the (已付款) suffix and the price is set to 0 so it drops out of the total.
            int imageFunctionPrice = room.isOpenPrint == 0? 0: 50;
            priceHolder.printPriceView.setText("¥" + imageFunctionPrice);
            if(room.isOpenPrint == paidRoom.isOpenPrint && paidRoom.isOpenPrint > 0) {
                priceHolder.printPriceView.setText("¥" + imageFunctionPrice + "(已付款)");
                imageFunctionPrice = 0;
            }
            int pictureQulityEnhancePrice = room.isPictureQulityEnhance == 0? 0: priceDetail.pictureQulityEnhance;
            priceHolder.enhancePriceView.setText("¥" + pictureQulityEnhancePrice);
            if(room.isPictureQulityEnhance == paidRoom.isPictureQulityEnhance && paidRoom.isPictureQulityEnhance > 0){
                priceHolder.enhancePriceView.setText("¥" + pictureQulityEnhancePrice + "(已付款)");
                pictureQulityEnhancePrice = 0;
            }
            // Tier options use the flag as a 1-based index into the list, so flag 2 reads entry 1,
            // and a flag above the list size throws IndexOutOfBoundsException. Example: flag 2,
            // entry 1 priced 30 and paid flag 2 shows ¥30(已付款) and adds 0. With paid flag 1 it
            // shows ¥30 and adds 30, so a changed tier is charged in full.
            int pictureNumAddPrice = room.isPictureNumAdd == 0? 0: priceDetail.pricePictureAddlist.get(room.isPictureNumAdd - 1).price;
            priceHolder.addPicPriceView.setText("¥" + pictureNumAddPrice);
            if(room.isPictureNumAdd == paidRoom.isPictureNumAdd && paidRoom.isPictureNumAdd > 0){
                priceHolder.addPicPriceView.setText("¥" + pictureNumAddPrice + "(已付款)");
                pictureNumAddPrice = 0;
            }
            int longTermStorePrice = room.isLongTermStore == 0? 0: priceDetail.priceLongTermStorelist.get(room.isLongTermStore - 1).price;
            priceHolder.storePriceView.setText("¥" + longTermStorePrice);
            if(room.isLongTermStore == paidRoom.isLongTermStore && paidRoom.isLongTermStore > 0){
                priceHolder.storePriceView.setText("¥" + longTermStorePrice + "(已付款)");
                longTermStorePrice = 0;
            }
            int brandImagePrice = room.isBrandImage == 0? 0: priceDetail.brandImage;
            priceHolder.brandPriceView.setText("¥" + brandImagePrice);
            if(room.isBrandImage == paidRoom.isBrandImage && paidRoom.isBrandImage > 0){
                priceHolder.brandPriceView.setText("¥" + brandImagePrice + "(已付款)");
                brandImagePrice = 0;
            }
            int imageFunctionPrice2 = room.isImageFunction == 0? 0: priceDetail.imageFunction;
            priceHolder.functionPriceView.setText("¥" + imageFunctionPrice2);
            if(room.isImageFunction == paidRoom.isImageFunction && paidRoom.isImageFunction > 0){
                priceHolder.functionPriceView.setText("¥" + imageFunctionPrice2 + "(已付款)");
                imageFunctionPrice2 = 0;
            }
            int videoPrice = room.isOpenVideo == 0? 0: priceDetail.game;
            priceHolder.videoPriceView.setText("¥" + videoPrice);

            Log.d("TAGISOPENVIDEO", room.isOpenVideo + ";" + paidRoom.isOpenVideo);
            if(room.isOpenVideo == paidRoom.isOpenVideo && paidRoom.isOpenVideo > 0){
                priceHolder.videoPriceView.setText("¥" + videoPrice + "(已付款)");
                videoPrice = 0;
            }
            int gamePrice = room.isGame == 0? 0: priceDetail.game;
            priceHolder.gamePriceView.setText("¥" + gamePrice);
            if(room.isGame == paidRoom.isGame && paidRoom.isGame > 0){
                priceHolder.gamePriceView.setText("¥" + gamePrice + "(已付款)");
                gamePrice = 0;
            }
            // The retouch tier uses the same 1-based list lookup, written as an if/else.
            int priceRetoucherlist = 0;
            if (room.isBackRetouch == 0) {
                priceRetoucherlist = 0;
            } else {
                priceRetoucherlist = priceDetail.priceRetoucherlist.get(room.isBackRetouch - 1).price;
            }
            priceHolder.retouchPriceView.setText("¥" + priceRetoucherlist);
            if(room.isBackRetouch == paidRoom.isBackRetouch && paidRoom.isBackRetouch > 0){
                priceHolder.retouchPriceView.setText("¥" + priceRetoucherlist + "(已付款)");
                priceRetoucherlist = 0;
            }
            // If rolePackageYearState in the login preferences is 1, the total is 0 whatever is
            // selected. Any other value, or a missing key (read as 0), sums the unpaid option
            // prices.
            SharedPreferences sp = context.getSharedPreferences("login", Context.MODE_PRIVATE);
            int vipStatus = sp.getInt("rolePackageYearState", 0);
            if(vipStatus == 1) {
                totalPrice = 0;
            }else {
                // This sum leaves out the rental price from updateRentalPrice, and
                // updateRentalPrice's total leaves out these options. Each one replaces the
                // other's value in totalPrice and on screen.
                totalPrice = imageFunctionPrice + pictureQulityEnhancePrice + pictureNumAddPrice + longTermStorePrice +
                        brandImagePrice + imageFunctionPrice2 + videoPrice + gamePrice + priceRetoucherlist;
            }
            priceHolder.totalPriceView.setText("¥" + totalPrice);
        }
    }

    private class EmptyClickListener implements View.OnClickListener {
        public EmptyClickListener() {
            super();
        }

        @Override
        public void onClick(View view) {
        }
    }

    /**
     * Recomputes the rental price after every text change on whatever field it is attached to.
     */
    private class PriceTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            updateRentalPrice();
        }
    }

    public void updateRentalPrice() {
        // room.storeTimePrice is a string and must hold an integer, or parseInt throws
        // NumberFormatException.
        int storeTimePrice = Integer.parseInt(this.room.storeTimePrice);

        // Count the photographers listed in the id string
        String groupIdStr = this.room.getPhotographeruseridstr();
        // String.split drops trailing empty pieces and the length check skips inner empty ones, so
        // "12,,34," counts 2 and an empty string counts 0.
        String[] groupIdArr = groupIdStr.split(",");
        int count = 0;
        for (int i = 0; i < groupIdArr.length; ++i) {
            if (groupIdArr[i].length() > 0)
                ++count;
        }
        // The first photographer is not charged per head; each extra one is. An empty list gives 0
        // rather than -1. Example: two ids give poolNum 1.
        int poolNum = (count - 1 < 0)? 0: count - 1;

        // Get total days from date diff
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long timeLong = 0;
        // With timeLong at 0, the count of whole days is 0, so days is 1.
        int days = (int)((timeLong - timeLong % (24 * 3600 * 1000)) / (24 * 3600 * 1000)) + 1;
        SimpleDateFormat sdf2 = new SimpleDateFormat("dd");
        long long1 = timeLong + days * 24 * 3600 * 1000;
        int int1 = Integer.parseInt(sdf2.format(new Date(long1)));
        int int2 = Integer.parseInt(sdf2.format(timeLong));
        // One more day is added only when the day of the month at timeLong equals the day of the
        // month at timeLong plus days whole days, both in the device time zone.
        int days1 = int1 == int2? days + 1: days;
        System.out.println(timeLong);
        System.out.println(timeLong);
        System.out.println(days1);
        // Example: base 100, days1 1, perPhotographer 20, poolNum 1 and storeTimePrice 30 give 100
        // + 20 + 30 = 150.
        int totalPrice = this.priceDetail.base.intValue() * days1 + this.priceDetail.perPhotographer.intValue() * poolNum + storeTimePrice;

        // Shows base through its own string form, then x and the day count.
        this.priceHolder.roomPriceView.setText("¥" + this.priceDetail.base + "x" + days1 + "(天)");
        this.totalPrice = totalPrice;
        this.priceHolder.totalPriceView.setText("¥" + this.totalPrice);
    }

    /**
     * What the date-time picker's confirm redraws: the price row, with the days, room price and
     * total from updateRentalPrice.
     */
    public class TimeHolder {
        /**
         * Start and end changes rebind row 1, which recomputes the option total in
         * onBindViewHolder. The other three methods recompute the rental total instead.
         */
        public void refreshStartTime() { notifyItemChanged(1); }
        public void refreshEndTime() { notifyItemChanged(1); }
        public void refreshDays() { updateRentalPrice(); }
        public void refreshPrice() { updateRentalPrice(); }
        public void refreshTotal() { updateRentalPrice(); }
    }

    @Override
    public int getItemCount(){
        return 2;
    }
}
