/*
 * Keeps one spinner-style ProgressDialog and one horizontal percentage ProgressDialog in static
 * fields, so the app holds at most one reference of each, plus toast helpers. A show method must
 * run before its matching update method, since the updates use the stored dialog directly.
 */
package obroto.com.picmephotolivetest.Util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class DialogUtil {
    private static ProgressDialog progressDialog;
    private static ProgressDialog horizontalProgressDialog;

    public static void showProgressDialog(Context context,String title,String message){
        // Replaces the stored reference without dismissing a dialog that is already showing.
        progressDialog =  new ProgressDialog(context);
        progressDialog.setTitle(title);
        progressDialog.setMessage(message);
        progressDialog.setIndeterminate(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    public static void updateProgressMessage(String message){
        // Throws NullPointerException if no spinner dialog was shown, or if it was already
        // dismissed, since dismissProgressDialog clears the field.
        progressDialog.setMessage(message);
    }

    public static void dismissProgressDialog(){
        if (progressDialog != null) {
            progressDialog.hide();
            progressDialog.dismiss();
            // Cleared so that isProgressShowing and later dismiss calls see no dialog.
            progressDialog=null;
        }
    }

    /**
     * Unlike dismissProgressDialog, this keeps both references. isProgressShowing then reports
     * false through isShowing.
     */
    public static void dismissAllDialogs(){
        if( progressDialog != null){progressDialog.dismiss();}
        if( horizontalProgressDialog != null){horizontalProgressDialog.dismiss();}
    }

    public static void showProgressBar(Context context,String title){
        horizontalProgressDialog = new ProgressDialog(context);
        horizontalProgressDialog.setProgress(0);
        horizontalProgressDialog.setTitle(title);
        horizontalProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        horizontalProgressDialog.setMax(100);
        horizontalProgressDialog.setCanceledOnTouchOutside(false);
        horizontalProgressDialog.show();
    }

    public static void updateProgress(final int progress){
        // Posted to the main looper so worker threads can report progress; the value is applied on
        // the UI thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                horizontalProgressDialog.setProgress(progress);
                // The bar closes itself only at exactly 100; a value that jumps past 100 leaves it
                // open.
                if ( progress == 100 ){
                    horizontalProgressDialog.cancel();
                }
            }
        });

    }

    public static boolean isProgressShowing(){
        if( (progressDialog != null && progressDialog.isShowing())
                || ( horizontalProgressDialog!= null && horizontalProgressDialog.isShowing())){
            return true;
        }else {
            return false;
        }
    }

    public static void showToast(String msg,Context context){
        // Must be called on a thread with a Looper. Otherwise use showToastOnMainThread, which
        // also shows the toast for the long duration.
        Toast.makeText(context,msg,Toast.LENGTH_SHORT).show();
    }

    public static void showToastOnMainThread(final String msg, final Context context){
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
            }
        });
    }
}
