/*
 * Receives Firebase Cloud Messaging events and stores each refreshed device token in the shared
 * Constants.appData. For every incoming push it raises the stored notification counter, posts a
 * record of the payload to the server and then decides whether to show the push. A logged-out user
 * sees every push; a logged-in user sees only those whose db_id matches their own. The counter
 * value becomes the notification ID handed to NotificationHelper.
 */
package com.dorsalin.eutrend.firebase;

import android.util.Log;

import com.dorsalin.eutrend.apputils.Constants;
import com.dorsalin.eutrend.apputils.Urls;
import com.dorsalin.eutrend.webServiceHelper.AsyncCall;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFCMMessagingService extends FirebaseMessagingService {
    private static final String TAG = "MyFCMMessagingService";
    /**
     * Only the latest record post is kept; a new push cancels one still running before it starts
     * its own.
     */
    private AsyncCall postNotificationRecordCall;

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // Stored so later record posts can send it as device_token.
        Constants.appData.setFcmToken(token);
        Log.e(TAG, "onNewToken: "+token );
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);
        Log.e(TAG,"onMessageReceived: "+ message.getData().toString()+"\t"+ Constants.appData.getDbId());
        String dbId = message.getData().get("db_id");
        String title = message.getData().get("title");
        NotificationHelper notificationHelper = new NotificationHelper(getApplicationContext());
        // Raising the counter before showing gives each push a new ID, so a new notification is
        // added instead of replacing the previous one: after 5, the next push shows as 6.
        Constants.appData.setNotificationId(Constants.appData.getNotificationId()+1);
        // This is sent before the login and db_id checks, so a record goes out even for pushes
        // that are not displayed.
        postNotificationRecord(message.getData().toString());
        if (Constants.appData.isLoggedIn()){
            // A push with no db_id gives a null dbId. equalsIgnoreCase(null) returns false, so
            // a logged-in user is not shown that push.
            if (Constants.appData.getDbId().equalsIgnoreCase(dbId)){
                notificationHelper.createNotification(Constants.appData.getNotificationId(),title,"");
                Log.e(TAG, "onMessageReceived: 1" );
            }
        }else{
            notificationHelper.createNotification(Constants.appData.getNotificationId(),title,"");
            Log.e(TAG, "onMessageReceived: 2" );
        }
    }

    private void postNotificationRecord(String payload) {
        if (postNotificationRecordCall != null && postNotificationRecordCall.isCancelled() == false) {
            postNotificationRecordCall.cancel(true);
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("user_id", Constants.appData.getDbId());
            jsonObject.put("email", Constants.appData.getUserEmail());
            jsonObject.put("name", Constants.appData.getUserName());
            jsonObject.put("phone", Constants.appData.getUserPhoneNo());
            jsonObject.put("client_id", Constants.appData.getClientId());
            jsonObject.put("device_token", Constants.appData.getFcmToken());
            jsonObject.put("payload", payload);
            // Only the time of day is sent, with no date; the English locale keeps the digits in
            // ASCII form.
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
            jsonObject.put("time",sdf.format(Calendar.getInstance().getTime()));

            // Every callback is empty, so the server's answer, success or failure, is ignored.
            postNotificationRecordCall = new AsyncCall(MyFCMMessagingService.this, "", false, "", "POST", jsonObject.toString(), new AsyncCall.AsyncCallHelper() {
                @Override
                public void onSuccess(AsyncCall.Response response) {

                }

                @Override
                public void onFailure(AsyncCall.Response response) {

                }

                @Override
                public void onException(AsyncCall.Response response) {

                }

                @Override
                public void onNetworkError(AsyncCall.Response response) {

                }

                @Override
                public void onValidationError(AsyncCall.Response response) {

                }
            });

            postNotificationRecordCall.execute(Urls.postNotificationRecordUrl());

        }catch (JSONException e){
            e.printStackTrace();
        }
    }
}
