/*
 * Sets up the shared Constants.appData in onCreate, before any activity runs, and keeps a static
 * visibility flag behind a getter and setter.
 */
package com.dorsalin.eutrend.application;

import android.app.Application;

import com.dorsalin.eutrend.apputils.AppData;
import com.dorsalin.eutrend.apputils.Constants;

public class AppClass extends Application {
    /**
     * Static and public, so there is one value for the whole process; it starts false.
     */
    public static boolean applicationVisibility;

    @Override
    public void onCreate() {
        super.onCreate();
        Constants.appData = AppData.getInstance(getApplicationContext());
    }

    public static boolean isApplicationVisibility() {
        return applicationVisibility;
    }

    public static void setApplicationVisibility(boolean applicationVisibility) {
        AppClass.applicationVisibility = applicationVisibility;
    }
}
