package obroto.com.picmephotolivetest.components;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.androidnetworking.common.ANRequest;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import org.json.JSONObject;

import obroto.com.picmephotolivetest.ApiUrls;
import obroto.com.picmephotolivetest.R;
import obroto.com.picmephotolivetest.Util.NetworkUtil;

/**
 * The print settings of one photo (copies, and whether the photo shows in the live room), and the
 * print job sent to the server.
 */
public class PrintDialog {
    private static final String TAG = "PrintDialog";
    private static final int MAX_COPIES = 99;

    public interface OnPrintListener {
        /**
         * showStateFromApp is 1 when the photo shows in the room, else 0; isUploading is true
         * when the photo has no image id yet and is uploaded before it prints.
         */
        void onPrint(Integer quantity, Integer showStateFromApp, boolean isUploading);
    }

    public static void show(Integer printerId, Integer imageId, Context context, OnPrintListener listener) {
        View view = LayoutInflater.from(context).inflate(R.layout.print_dialog, null);
        TextView countText = view.findViewById(R.id.print_dialog_count);
        CheckBox showBox = view.findViewById(R.id.print_dialog_show);
        boolean isUploading = imageId == null || imageId <= 0;
        view.findViewById(R.id.print_dialog_upload_note).setVisibility(isUploading ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.print_dialog_minus).setOnClickListener(v -> {
            int count = Integer.parseInt(countText.getText().toString());
            if (count > 1) countText.setText("" + (count - 1));
        });
        view.findViewById(R.id.print_dialog_plus).setOnClickListener(v -> {
            int count = Integer.parseInt(countText.getText().toString());
            if (count < MAX_COPIES) countText.setText("" + (count + 1));
        });
        new AlertDialog.Builder(context)
                .setTitle("打印设置")
                .setView(view)
                .setPositiveButton("确定", (dialog, which) -> listener.onPrint(
                        Integer.parseInt(countText.getText().toString()), showBox.isChecked() ? 1 : 0, isUploading))
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * Sends a print job of the room's uploaded image. Its progress comes back over the
     * WebSocket (WebSocketTask). A null showStateFromApp leaves the image's setting as it is.
     */
    public static void sendPrint(Integer liveId, Integer imageId, Integer num, Integer showStateFromApp) {
        ANRequest.PostRequestBuilder builder =
                NetworkUtil.newPostBuilder(ApiUrls.baseUrl + ApiUrls.printSendPath)
                        .addBodyParameter("liveId", "" + liveId)
                        .addBodyParameter("imageId", "" + imageId)
                        .addBodyParameter("printNum", "" + num);
        if (showStateFromApp != null) builder.addBodyParameter("showStateFromApp", "" + showStateFromApp);
        builder.build().getAsJSONObject(new JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                if (!"1".equals(response.optString("ret_flag"))) {
                    Log.e(TAG, "print refused: " + response);
                }
            }

            @Override
            public void onError(ANError error) {
                Log.e(TAG, "print not sent: " + error.getErrorDetail());
            }
        });
    }
}
