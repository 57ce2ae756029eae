/*
 * Renders a list of orders as RecyclerView rows and lets the user start a WeChat or Alipay payment
 * for an order. onBindViewHolder fills each row from its LiveRoomPriceModel, picking which price
 * lines to show by order type, and measures the price panel so its footer button can animate it
 * open or shut. For a row whose state is 0, the pay button opens a popup menu. The menu item
 * chosen is sent through handleMenuClick to wxPay or aliPay, which post the order to the server
 * and hand the reply to the matching payment SDK. The context from the constructor is read back
 * through the inflater for resources, dialogs, toasts and both SDKs.
 */
package obroto.com.picmephotolivetest.Mine.orders;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import obroto.com.picmephotolivetest.ApiUrls;
import obroto.com.picmephotolivetest.Mine.MineActivity;
import obroto.com.picmephotolivetest.Model.LiveRoomPriceModel;
import obroto.com.picmephotolivetest.Model.WXPayModel;
import obroto.com.picmephotolivetest.R;
import obroto.com.picmephotolivetest.Util.PriceMapBuilder;
import obroto.com.picmephotolivetest.Util.NetworkUtil;
import obroto.com.picmephotolivetest.Util.DialogUtil;
import obroto.com.picmephotolivetest.Util.popup.PopupPositionHelper;

public class OrderListAdapter extends RecyclerView.Adapter {
    /**
     * Created from the constructor's context and later used as the only source of that context via
     * getContext(), so the Alipay path needs that context to be a MineActivity.
     */
    private LayoutInflater inflater;
    /**
     * Shared with the caller rather than copied; a null list is reported as zero rows.
     */
    private ArrayList<LiveRoomPriceModel> items;
    /**
     * Holds the popup most recently shown by showPopup, so that a menu click dismisses that
     * window; each new popup replaces the previous reference.
     */
    private PopupWindow popupWindow;
    public OrderListAdapter(Context context, ArrayList<LiveRoomPriceModel> items) {
        inflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        //获得R.layout.xxxx.xml布局缩放到控件里的View对其的初始化
        View layout = inflater.inflate(R.layout.item_singlelive_result, parent, false);
        // Each holder looks its child views up once here, so binding never calls findViewById.
        return new OrderViewHolder(layout);//生成对象，保存这个布局
    }

    @Override
    @SuppressLint("")
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        // A one-element array lets the anonymous click listener flip the flag while the local
        // stays final; both branches set it back to true before onClick returns.
        final boolean[] toggleEnabled = {true};
        final OrderViewHolder viewHolder = (OrderViewHolder) holder;

        // The pattern gives four-digit year, month and day joined by dots, then a slash, then the
        // 24-hour time. getCreateTime is passed to Date(long), so it is read as milliseconds since
        // the epoch.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd / HH:mm");
        Date create_time = new Date(items.get(position).getCreateTime());
        String create_time_formated = formatter.format(create_time);

        // The cast truncates rather than rounds, so a money value of 12.9 shows as 12.
        viewHolder.price.setText("" + (int) items.get(position).getMoney());
        viewHolder.orderNumber.setText("" + items.get(position).getNo());
        ///时间格式化
        viewHolder.time.setText("" + create_time_formated);
        // Only state 0 shows and wires the pay button. Any other state uses INVISIBLE, which keeps
        // the button's space in the row, and colours both state and price with bluetext.
        if (items.get(position).getState() == 0) {
            viewHolder.state.setText("");
            viewHolder.payBtn.setVisibility(View.VISIBLE);
            // The lambda captures this binding's position, so the popup and the later payment
            // request act on the same item.
            viewHolder.payBtn.setOnClickListener(v -> showPopup(viewHolder.payBtn, position));
        } else {
            viewHolder.state.setText("");
            viewHolder.state.setTextColor(inflater.getContext().getResources().getColor(R.color.bluetext));
            viewHolder.price.setTextColor(inflater.getContext().getResources().getColor(R.color.bluetext));
            viewHolder.payBtn.setVisibility(View.INVISIBLE);
        }
        ///根据type填充不同的内容到footer
        if (items.get(position).getOrderType() == 0) {
            viewHolder.name.setText(items.get(position).getLiveName());
            Map priceMap = PriceMapBuilder.buildPriceMap(items.get(position).getPayItems());
            viewHolder.priceText1.setText("" + priceMap.get(""));
            viewHolder.priceText2.setText("" + priceMap.get(""));
            viewHolder.priceText3.setText("" + priceMap.get(""));
            viewHolder.priceText4.setText("" + priceMap.get(""));
            viewHolder.priceText5.setText("" + priceMap.get(""));
            viewHolder.priceText6.setText("" + priceMap.get(""));
            viewHolder.priceText7.setText("" + priceMap.get(""));
            viewHolder.priceText8.setText("" + priceMap.get(""));
            viewHolder.priceText9.setText("" + priceMap.get(""));
            viewHolder.priceText10.setVisibility(View.GONE);
            viewHolder.priceText11.setVisibility(View.GONE);
            viewHolder.priceText12.setVisibility(View.GONE);
            viewHolder.priceText13.setVisibility(View.GONE);

        } else if (items.get(position).getOrderType() == 1) {
            viewHolder.name.setText("");
            if (items.get(position).getPackageType() == 1) {
                viewHolder.priceText1.setText("");
                viewHolder.priceText11.setText("");
                viewHolder.priceText13.setText("套餐类型： 包年");
            }
        } else {
            viewHolder.name.setText("");
            // The default branch catches any mobile interface code other than 0 or 1; the camera
            // switch below does the same for codes beyond 0 to 2.
            switch (items.get(position).getMobileInterface()) {
                case 0:
                    viewHolder.priceText1.setText("");
                    break;
                case 1:
                    viewHolder.priceText1.setText("");
                    break;
                default:
                    viewHolder.priceText1.setText("");
                    break;
            }
            switch (items.get(position).getCameraInterface()) {
                case 0:
                    viewHolder.priceText2.setText("");
                    break;
                case 1:
                    viewHolder.priceText2.setText("");
                    break;
                case 2:
                    viewHolder.priceText2.setText("");
                    break;
                default:
                    viewHolder.priceText2.setText("");
                    break;
            }
            // A boxed Integer, so a null parts count is concatenated as the text "null" instead of
            // throwing.
            Integer partsNumber = items.get(position).getCameraPartsNum();

            viewHolder.priceText3.setText("");
            viewHolder.priceText4.setText("" + partsNumber + "");
            viewHolder.priceText5.setVisibility(View.GONE);
            viewHolder.priceText6.setVisibility(View.GONE);
            viewHolder.priceText7.setVisibility(View.GONE);
            viewHolder.priceText8.setVisibility(View.GONE);
            viewHolder.priceText9.setVisibility(View.GONE);
            viewHolder.priceText10.setVisibility(View.GONE);
            viewHolder.priceText11.setVisibility(View.GONE);
            viewHolder.priceText12.setVisibility(View.GONE);
            viewHolder.priceText13.setVisibility(View.GONE);
        }


        // A size of 0 with UNSPECIFIED lets the panel report its full natural height without
        // limits from the parent. It runs after the texts and visibilities above are set, so GONE
        // lines are not counted.
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        viewHolder.priceLinearLayout.measure(w, h);

        // Stored once per bind and used as the target height every time the panel is expanded, so
        // later content changes are not picked up until the row is bound again.
        final int offset = viewHolder.priceLinearLayout.getMeasuredHeight();
        viewHolder.footerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (toggleEnabled[0]) {
                    toggleEnabled[0] = false;
                    // GONE is taken as the collapsed state; any other visibility, including
                    // INVISIBLE, takes the collapse branch.
                    if (viewHolder.priceLinearLayout.getVisibility() == View.GONE) {
                        expandLayout(viewHolder.priceLinearLayout, offset);
                        Log.d("TAGHRIGHT", String.valueOf(offset));
                        viewHolder.priceLinearLayout.setVisibility(View.VISIBLE);


                        viewHolder.footerBtn.setText("");
                        toggleEnabled[0] = true;
                    } else {
                        collapseLayout(viewHolder.priceLinearLayout);
                        viewHolder.priceLinearLayout.setVisibility(View.GONE);

                        viewHolder.footerBtn.setText("");
                        toggleEnabled[0] = true;
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows, so the adapter never indexes into items.
        if (items == null) {
            return 0;
        } else {
            return items.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position gives every row its own view type. RecyclerView only reuses
        // holders within one type, so a holder bound for one position is never rebound for
        // another.
        return position;
    }

    /**
     * Static so it keeps no reference to the adapter; the fields cache the row's child views.
     */
    private static class OrderViewHolder extends RecyclerView.ViewHolder {
        TextView time;
        TextView name;
        TextView orderNumber;
        TextView state;
        TextView price;
        TextView footerBtn;
        TextView priceText1;
        TextView priceText2;
        TextView priceText3;
        TextView priceText4;
        TextView priceText5;
        TextView priceText6;
        TextView priceText7;
        TextView priceText8;
        TextView priceText9;
        TextView priceText10;
        TextView priceText11;
        TextView priceText12;
        TextView priceText13;
        Button payBtn;
        LinearLayout priceLinearLayout;

        OrderViewHolder(View itemView) {
            super(itemView);
            time = itemView.findViewById(R.id.time);
            name = itemView.findViewById(R.id.name);
            orderNumber = itemView.findViewById(R.id.order_number);
            state = itemView.findViewById(R.id.state);
            price = itemView.findViewById(R.id.price);
            footerBtn = itemView.findViewById(R.id.footer_btn);
            priceText1 = itemView.findViewById(R.id.price_text_1);
            priceText2 = itemView.findViewById(R.id.price_text_2);
            priceText3 = itemView.findViewById(R.id.price_text_3);
            priceText4 = itemView.findViewById(R.id.price_text_4);
            priceText5 = itemView.findViewById(R.id.price_text_5);
            priceText6 = itemView.findViewById(R.id.price_text_6);
            priceText7 = itemView.findViewById(R.id.price_text_7);
            priceText8 = itemView.findViewById(R.id.price_text_8);
            priceText9 = itemView.findViewById(R.id.price_text_9);
            priceText10 = itemView.findViewById(R.id.price_text_10);
            priceText11 = itemView.findViewById(R.id.price_text_11);
            priceText12 = itemView.findViewById(R.id.price_text_12);
            priceText13 = itemView.findViewById(R.id.price_text_13);
            priceLinearLayout = itemView.findViewById(R.id.price_Linearlayout);
            payBtn = itemView.findViewById(R.id.pay_btn);

        }
    }

    /**
     * Inflated with a null parent, so the menu layout's root layout params are not applied. Both
     * menu items share one listener that tells them apart by view id.
     */
    private View buildMenuView(final int position) {
        View menuView = LayoutInflater.from(inflater.getContext()).inflate(R.layout.popup_content_layout, null);
        View.OnClickListener menuClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.menu_item1:
                        // Item 1 maps to payment choice 0, which handleMenuClick sends to WeChat;
                        // item 2 maps to 1, which goes to Alipay.
                        handleMenuClick(position, 0);
                        break;
                    case R.id.menu_item2:
                        handleMenuClick(position, 1);
                        break;
                }
                // Dismisses whichever popup the field currently holds; the null check covers a
                // click that arrives before any popup was stored.
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        };
        menuView.findViewById(R.id.menu_item1).setOnClickListener(menuClickListener);
        menuView.findViewById(R.id.menu_item2).setOnClickListener(menuClickListener);
        return menuView;
    }

    private void showPopup(View anchorView, int position) {
        View popupContent = buildMenuView(position);
        // The final true makes the window focusable, so it takes input while shown.
        popupWindow = new PopupWindow(popupContent, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A ColorDrawable made with no arguments has colour 0 and is therefore transparent.
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        //微调x位置
        int[] location = PopupPositionHelper.calculatePopupPosition(anchorView, popupContent);
        // Moves the computed x 20 pixels to the left. For example, a computed x of 300 is drawn at
        // 280, while y is left as is.
        location[0] -= 20;
        // TOP | START makes the x and y offsets count from the top-left of the window that holds
        // the anchor.
        popupWindow.showAtLocation(anchorView, Gravity.TOP | Gravity.START, location[0], location[1]);
    }

    /**
     * The choice index i picks the payment path: 0 goes to WeChat and any other value goes to
     * Alipay. orderTitle is used only by Alipay and stays at its initial value for order types
     * other than 0 to 2.
     */
    private void handleMenuClick(int position, int i) {

        DialogUtil.showProgressDialog(inflater.getContext(), "", "");
        String orderTitle = "";
        switch (items.get(position).getOrderType()) {
            case 0:
                orderTitle = "";
                break;
            case 1:
                orderTitle = "";
                break;
            case 2:
                orderTitle = "";
                break;
        }
        // Both payment methods return right after queuing their network request, and the reply is
        // handled later in their listeners.
        if (i == 0) {
            wxPay(position);
        } else {
            aliPay(position, orderTitle);
        }
        //关掉加载框

        DialogUtil.dismissProgressDialog();
    }

    ///微信支付
    private void wxPay(int position) {
        // Money is multiplied by 100 and truncated to an int before sending. For example, 12.5 is
        // sent as "1250". The Alipay path sends the raw value instead.
        Map<String, String> map = new HashMap<>();
        map.put("userId", items.get(position).getUserId() + "");
        map.put("orderNo", items.get(position).getNo() + "");
        map.put("price", (int) (items.get(position).getMoney() * 100) + "");
        map.put("appType", "1");

        NetworkUtil.newPostBuilder(ApiUrls.baseUrl + ApiUrls.wxPreOrderPath)
                .addBodyParameter(map)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Gson gson1 = new Gson();
                        WXPayModel weiXinPayModel = null;
                        try {
                            // WXPayModel is filled from the "data" string by Gson.
                            weiXinPayModel = gson1.fromJson(response.getString("data"), WXPayModel.class);
                            // The "package" key is read separately because package is a reserved
                            // word in Java and cannot be a field name; the same "data" string is
                            // parsed a second time as a JSONObject to get it.
                            weiXinPayModel.packageValue = new JSONObject(response.getString("data")).getString("package");
                            IWXAPI msgApi = WXAPIFactory.createWXAPI(inflater.getContext(), null, false);
                            // 将该app注册到微信
                            msgApi.registerApp(weiXinPayModel.appid);
                            PayReq request = new PayReq();
                            request.appId = weiXinPayModel.appid;
                            request.partnerId = weiXinPayModel.partnerid;
                            request.prepayId = weiXinPayModel.prepayid;
                            request.packageValue = weiXinPayModel.packageValue;
                            request.nonceStr = weiXinPayModel.noncestr;
                            // PayReq takes the timestamp as a String, so the model value is turned
                            // into text here.
                            request.timeStamp = weiXinPayModel.timestamp + "";
                            request.sign = weiXinPayModel.sign;
                            boolean b = msgApi.sendReq(request);
                            System.out.println(b);
                            // The progress dialog is dismissed here only when the request was
                            // built and sent; a JSONException skips this step.
                            DialogUtil.dismissProgressDialog();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(ANError anError) {

                    }
                });
    }

    ///支付宝支付
    private void aliPay(int position, String orderName) {
        Map<String, String> map = new HashMap<>();
        map.put("userId", items.get(position).getUserId() + "");
        // Unlike wxPay, the order number is put in as it is, and the price is the unscaled money
        // value as text.
        map.put("orderNo", items.get(position).getNo());
        map.put("price", items.get(position).getMoney() + "");
        map.put("orderTitle", orderName);
        map.put("description", "");
        map.put("appType", "1");

        NetworkUtil.newPostBuilder(ApiUrls.baseUrl + ApiUrls.aliAppOrderPath)
                .addBodyParameter(map)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {

                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            String data = response.getString("data");
                            System.out.println(data);
                            // The "data" string is passed straight on as the Alipay order info. A
                            // missing key raises JSONException, which is shown to the user as a
                            // toast.
                            startAliPay(response.getString("data"));
                        } catch (JSONException e) {
                            Toast.makeText(inflater.getContext(), e.toString(), Toast.LENGTH_SHORT).show();

                        }

                    }

                    @Override
                    public void onError(ANError anError) {
                        Toast.makeText(inflater.getContext(), anError.toString(), Toast.LENGTH_SHORT).show();
                        System.out.println(anError);
                    }
                });
    }

    private void startAliPay(String orderInfo) {
        // A Handler made with no Looper argument is bound to the Looper of the thread that calls
        // startAliPay, so that thread must have one.
        Handler handler = new Handler();
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // The cast throws ClassCastException unless the adapter was created with a
                // MineActivity context.
                PayTask alipay = new PayTask((MineActivity) inflater.getContext());
                // payV2 blocks until the Alipay flow ends and returns its result map, which is why
                // it runs on a separate thread. The true argument asks the SDK to show its loading
                // indicator.
                Map<String, String> result = alipay.payV2(orderInfo, true);
                System.out.println(result);
                Message msg = new Message();
                // The result map is sent in a Message with what set to 1, so the handler's thread
                // receives it.
                msg.what = 1;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        };
        // 在子线程中调起支付宝支付
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    //展开面板
    private void expandLayout(LinearLayout view, int height) {
        // The panel is made visible before the animation starts so that each height step is laid
        // out and drawn from 0 upward.
        view.setVisibility(View.VISIBLE);
        ValueAnimator valueAnimator = createHeightAnimator(view, 0, height);
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {

            }
        });
        valueAnimator.start();
    }

    //收回面板
    private void collapseLayout(LinearLayout view) {
        // Starts from the panel's current laid-out height, so a panel that has already collapsed
        // to 0 animates from 0 to 0.
        ValueAnimator valueAnimator = createHeightAnimator(view, view.getHeight(), 0);
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // GONE is set only when the animation ends, so the height reaches 0 before the
                // panel is removed from layout.
                view.setVisibility(View.GONE);
            }
        });
        valueAnimator.start();
    }

    /**
     * Runs with the animator's default duration and interpolator. Each frame writes the animated
     * value into the layout params' height, and the last value stays as a fixed pixel height after
     * the animation ends. After a collapse the height is left at 0, which is the start value for
     * the next expand.
     */
    private ValueAnimator createHeightAnimator(final View view, int start, int end) {
        ValueAnimator animator = ValueAnimator.ofInt(start, end);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int value = (Integer) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.height = value;
                // setLayoutParams is called again, not just the field changed, so that the view
                // requests a new layout pass for each frame.
                view.setLayoutParams(layoutParams);
            }
        });
        return animator;
    }
}
