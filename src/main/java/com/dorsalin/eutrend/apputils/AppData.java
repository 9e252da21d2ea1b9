/*
 * Wraps two SharedPreferences files: one named "Eureka" for login state, profile fields, auth key
 * and notification id, and one named after the app_name string that holds only the FCM token. Each
 * getter reads one key with a fallback default. Each setter writes one key through a stored editor
 * and applies it asynchronously. Because the token lives in its own file, clearAppData leaves it
 * in place.
 */
package com.dorsalin.eutrend.apputils;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorsalin.eutrend.R;

public class AppData {
    private static final AppData appData = null;
    /**
     * Holds every key this class uses except FCM_KEY.
     */
    private final SharedPreferences sp;
    private final SharedPreferences fcmSp;
    /**
     * Created once in the constructor and reused by every setter that writes to the matching file.
     */
    private final SharedPreferences.Editor ed;
    private final SharedPreferences.Editor fcmEd;

    private AppData(Context context) {
        sp = context.getSharedPreferences("Eureka", Context.MODE_PRIVATE);
        ed = sp.edit();
        ed.apply();

        fcmSp = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
        fcmEd = fcmSp.edit();
        fcmEd.apply();
    }

    public static AppData getInstance(Context context) {
        if (appData == null)
            return new AppData(context);
        return appData;
    }

    /**
     * Removes every key in the "Eureka" file. Login state then reads false, the string getters
     * return their defaults and the notification id returns 0, while the FCM token in the other
     * file stays.
     */
    public void clearAppData() {
        ed.clear().apply();
    }

    public boolean isLoggedIn() {
        return sp.getBoolean(Constants.IS_LOGGED_IN, false);
    }

    public String getFcmToken() {
        // Read from the separate FCM file, not from sp.
        return fcmSp.getString(Constants.FCM_KEY, Constants.DEFAULT_VALUE);
    }

    public boolean getHasDematAccount() {
        return sp.getBoolean(Constants.IS_REGISTERED, false);
    }

    public String getUserId() {
        return sp.getString(Constants.USER_ID, Constants.DEFAULT_VALUE);
    }

    public String getUserName() {
        return sp.getString(Constants.USER_NAME, Constants.DEFAULT_VALUE);
    }

    public String getUserPhoneNo() {
        return sp.getString(Constants.USER_PHONE, Constants.DEFAULT_VALUE);
    }

    public String getUserEmail() {
        return sp.getString(Constants.USER_EMAIL, Constants.DEFAULT_VALUE);
    }

    /**
     * Falls back to null rather than DEFAULT_VALUE, so callers must test for null to tell that no
     * key has been stored.
     */
    public String getAuthKey() {
        return sp.getString(Constants.AUTH_KEY, null);
    }

    public String getClientId() {
        return sp.getString(Constants.CLIENT_ID, Constants.DEFAULT_VALUE);
    }

    public String getUserImage() {
        return sp.getString(Constants.USER_IMAGE, Constants.DEFAULT_VALUE);
    }

    public String getUserStatus() {
        return sp.getString(Constants.USER_STATUS, Constants.DEFAULT_VALUE);
    }

    public String getDbId() {
        return sp.getString(Constants.DB_ID, Constants.DEFAULT_VALUE);
    }

    public int getNotificationId() {
        // Returns 0 when no id has been stored, including after clearAppData.
        return sp.getInt(Constants.NOTIFICATION_ID, 0);
    }

    public void setLoggedIn(boolean isLoggedIn) {
        ed.putBoolean(Constants.IS_LOGGED_IN, isLoggedIn).apply();
    }

    public void setFcmToken(String fcmToken) {
        // Written to the FCM file, so it survives clearAppData.
        fcmEd.putString(Constants.FCM_KEY, fcmToken).apply();
    }

    public void setHasDematAccount(boolean hasDematAccount) {
        ed.putBoolean(Constants.IS_REGISTERED, hasDematAccount).apply();
    }

    public void setUserId(String userId) {
        ed.putString(Constants.USER_ID, userId).apply();
    }

    public void setUserName(String userName) {
        ed.putString(Constants.USER_NAME, userName).apply();
    }

    public void setUserPhoneNo(String userPhone) {
        ed.putString(Constants.USER_PHONE, userPhone).apply();
    }

    public void setUserEmail(String userEmail) {
        ed.putString(Constants.USER_EMAIL, userEmail).apply();
    }

    public void setAuthKey(String authKey) {
        ed.putString(Constants.AUTH_KEY, authKey).apply();
    }

    public void setClientId(String clientId) {
        ed.putString(Constants.CLIENT_ID, clientId).apply();
    }

    public void setUserImage(String userImage) {
        ed.putString(Constants.USER_IMAGE, userImage).apply();
    }

    public void setUserStatus(String userStatus) {
        ed.putString(Constants.USER_STATUS, userStatus).apply();
    }

    public void setDbId(String dbId) {
        ed.putString(Constants.DB_ID, dbId).apply();
    }

    public void setNotificationId(int id) {
        ed.putInt(Constants.NOTIFICATION_ID, id).apply();
    }
}
