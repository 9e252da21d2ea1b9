/*
 * Builds and posts one system notification per call for a push title, choosing from words in that
 * title which screen and tab RootActivity should open. createNotification first sets the fragment
 * and tabIndex fields through setUpTypeAndSubType and packs them into an OPEN_FRAGMENT intent
 * wrapped in a PendingIntent. It then makes sure the high-importance channel exists on Oreo and
 * later, posts the notification, plays the default notification sound and finally broadcasts the
 * same intent.
 */
package com.dorsalin.eutrend.firebase;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.dorsalin.eutrend.R;
import com.dorsalin.eutrend.activities.RootActivity;

public class NotificationHelper {
    private static final String TAG = "NotificationHelper";
    /**
     * The builder and the channel must use this same ID; otherwise, on Oreo and later, the
     * notification would target a channel that does not exist.
     */
    public static final String NOTIFICATION_CHANNEL_ID = "10001";
    private final Context mContext;
    private NotificationManager mNotificationManager;
    private NotificationCompat.Builder mBuilder;
    /**
     * Routing defaults to 0 and 0. setUpTypeAndSubType overwrites these only when a keyword
     * matches, so an instance reused after a match keeps the earlier values for a title with no
     * keyword.
     */
    private int fragment = 0;
    private int tabIndex = 0;


    public NotificationHelper(Context context) {
        mContext = context;
    }

    /**
     * Create and push the notification
     */
    public void createNotification(int notificationId,String title, String message) {


        Intent intent = new Intent(mContext, RootActivity.class);
        intent.setAction("OPEN_FRAGMENT");
        // This must run before the putExtra calls so the extras carry this title's routing.
        setUpTypeAndSubType(title);
        intent.putExtra("Data", title);
        intent.putExtra("Fragment",fragment);
        intent.putExtra("TabIndex",tabIndex);
        // The notification ID is the request code, so each notification keeps its own
        // PendingIntent and extras; FLAG_UPDATE_CURRENT only refreshes the one whose entry this
        // notification replaces.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(mContext,
                notificationId /* Request code */, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder = new NotificationCompat.Builder(mContext, NOTIFICATION_CHANNEL_ID);

         mBuilder.setSmallIcon(R.mipmap.ic_launcher_round);
         mBuilder.setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL);

        mBuilder.setLargeIcon(
                BitmapFactory.decodeResource(mContext.getResources(),
                        R.mipmap.ic_launcher));
        mBuilder.setTicker(mContext.getResources().getString(R.string.app_name));
        mBuilder.setStyle(new NotificationCompat.BigTextStyle());
        mBuilder.setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setContentIntent(resultPendingIntent)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setPriority(NotificationCompat.PRIORITY_HIGH);
        mNotificationManager =
                (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels are needed from Oreo on
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "EUTREND_NOTIFICATIONS", NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.BLUE);
            notificationChannel.enableVibration(true);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            notificationChannel.setVibrationPattern(new
                    long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            // Creating a channel whose ID already exists does not replace its settings, so
            // repeating this on every notification leaves the first channel in place.
            mNotificationManager.createNotificationChannel(notificationChannel);
        }
        // Posting with an ID already on screen replaces that entry rather than adding a new one.
        mNotificationManager.notify(notificationId, mBuilder.build());
        try {


            // The sound is played separately and inside a catch, so a failure here does not undo
            // the notification already posted.
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(mContext, notification);
            r.play();
        } catch (Exception e) {
            e.printStackTrace();

            Log.e(TAG, "createNotification: "+e.getLocalizedMessage() );

        }
       mContext.sendBroadcast(intent);



    }

    /**
     * Keywords are checked in order and the first hit wins, so a title with two of them takes the
     * earlier one. "Daily Technical Update" matches "daily" and gives 0/0. "Tech Funda Call" skips
     * "technical", which is not a substring of it, and gives 1/1.
     */
    private void setUpTypeAndSubType(String title) {
        if (title.toLowerCase().contains("real")){
            fragment = 0;
            tabIndex = 1;
        } else
        if (title.toLowerCase().contains("daily")){
            fragment = 0;
            tabIndex = 0;
        } else
        if(title.toLowerCase().contains("weekly")){
            fragment = 0;
            tabIndex = 2;
        }else
        if (title.toLowerCase().contains("technical")){
            fragment = 1;
            tabIndex = 0;
        }else
        if(title.toLowerCase().contains("tech funda")){
            fragment = 1;
            tabIndex = 1;
        }else
        if (title.toLowerCase().contains("fundamental")){
            fragment = 1;
            tabIndex = 2;
        }else
        if (title.toLowerCase().contains("rationale")){
            fragment = 1;
            tabIndex = 3;
        }
        Log.e(TAG, "setUpTypeAndSubType: "+fragment+"\t"+tabIndex );
    }
}
