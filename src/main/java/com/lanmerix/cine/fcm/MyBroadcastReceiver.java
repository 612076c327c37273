/*
 * Handles a broadcast whose BUY extra, when true, opens MainActivity and cancels the push
 * notification posted by CinexoCorpMessagingService; other broadcasts are only logged.
 */
package com.lanmerix.cine.fcm;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lanmerix.cine.activities.MainActivity;

public class MyBroadcastReceiver extends BroadcastReceiver {

    /**
     * Saved in onReceive so clearNotification can reach the notification service; it must be set
     * before that call.
     */
    private Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean buy = intent.getBooleanExtra("BUY", false);
        this.context = context;

        Log.d("==========>", "Broad");

        if (buy) {
            Intent intent2 = new Intent(context, MainActivity.class);
            // NEW_TASK is required because a receiver context is not an activity.
            intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent2);

            clearNotification();
        }
    }

    /**
     * Cancels the notification with NOTIFY_ID, untagged and tagged with CHANNEL_NAME.
     */
    public void clearNotification() {
        final NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(CinexoCorpMessagingService.NOTIFY_ID);
        mNotificationManager.cancel(CinexoCorpMessagingService.CHANNEL_NAME, CinexoCorpMessagingService.NOTIFY_ID);
    }
}
