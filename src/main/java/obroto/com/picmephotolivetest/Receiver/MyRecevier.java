/*
 * Broadcast receiver whose onReceive does nothing with any intent it gets.
 */
package obroto.com.picmephotolivetest.Receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MyRecevier extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
