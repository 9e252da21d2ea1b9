/*
 * Gathers screen titles, section labels and preference key names as static strings, plus stateless
 * helpers used across screens. The helpers check connectivity and prompt for Wi-Fi settings, show
 * or hide the soft keyboard, and validate OTP, email and phone input. They also convert dp to px,
 * reformat times and dates, open links in other apps and test whether a package is installed. The
 * only mutable state is appData, set by AppClass at startup, and CURRENTFRAG. Helpers that show
 * dialogs or toasts or start activities need a context able to do so.
 */
package com.dorsalin.eutrend.apputils;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.dorsalin.eutrend.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Constants {
    /**
     * Fifteen titles; eleven of them, such as "Market View" and "BOD Data", match the section
     * labels below word for word.
     */
    public static final String[] dashboardTitles = new String[]{"Market View", "Market Call", "BOD Data", "EOD Data",
            "FII/DII Data", "Macro News", "Corporate News", "Result Corner", "New Issue", "Eupedia", "Utility",
            "Share App", "Eu Trade", "My Eureka", "My MF"};

    public static final String DEFAULT_VALUE = "";
    public static final String[] eodArray = {"Nifty Spot Closing", "Nifty Fut Closing", "Bank Nifty Fut Closing", "PCR OI - Nifty Current Series Monthly", "PCR OI - Nifty Current Series Weekly", "Nifty Fut Premium", "Nifty Fut OI Change", "Nifty Fut Price Change"};
    public static final String DASHBOARD = "DASHBOARD";
    /**
     * AUTH_KEY through NOTIFICATION_ID, plus FCM_KEY, are the keys AppData stores values under;
     * renaming one leaves values already saved under the old name unread.
     */
    public static final String AUTH_KEY = "AUTH_KEY";
    public static final String IS_LOGGED_IN = "IS_LOGGED_IN";
    public static final String IS_REGISTERED = "IS_REGISTERED";
    public static final String USER_ID = "USER_ID";
    public static final String USER_NAME = "USER_NAME";
    public static final String USER_PHONE = "USER_PHONE";
    public static final String USER_EMAIL = "USER_EMAIL";
    public static final String USER_IMAGE = "USER_IMAGE";
    public static final String USER_STATUS = "USER_STATUS";
    public static final String DB_ID = "DB_ID";
    public static final String CLIENT_ID = "CLIENT_ID";
    public static final String NOTIFICATION_ID = "NOTIFICATION_ID";
    public static final String DEVICE_TYPE = "android";
    public static final String FCM_KEY = "FCM_KEY";
    public static final String NEW_USER = "NEW USER";
    public static final String NEW_ISSUE = "New Issue";
    public static final String EUPEDIA = "Eupedia";
    public static final String ALREADY_REGISTERED = "ALREADY REGISTERED";
    public static final String OTP_VERIFICATION = "OTP VERIFICATION";
    public static final String HAVE_ACCOUNT = "HAVE ACCOUNT";
    public static final String BOD_DATA = "BOD Data";
    public static final String EOD_DATA = "EOD Data";
    public static final String FII_DII_DATA = "FII/DII Data";
    public static final String FUNDAMENTAL_DATA = "Fundamental Data";
    public static final String TECHNICAL_DATA = "Technical Data";
    public static final String FIXED_INCOME = "Fixed Income";
    public static final String DATA_CALENDAR = "Data Calendar";
    public static final String MACRO_NEWS = "Macro News";
    public static final String CORPORATE_NEWS = "Corporate News";
    public static final String CABINET_NEWS = "Cabinet News";
    public static final String ECO_NEWS = "Eco News";
    public static final String GENERAL_NEWS = "General News";
    public static final String RESULT_CORNER = "Result Corner";
    public static final String RESULT_CALENDER = "Result Calender";
    public static final String RESULT_REVIEW = "Result Review";
    public static final String RESULT_DECLARED = "Result Declared";
    public static final String UTILITY = "Utility";
    public static final String NSE = "Important Circulars – NSE / BSE";
    public static final String EUREKA = "Important Circulars From Eureka";
    public static final String MARKET_VIEW = "Market View";
    public static final String MARKET_VIEW_DAILY = "MARKET VIEW DAILY";
    public static final String MARKET_VIEW_WEEKLY = "MARKET VIEW WEEKLY";
    public static final String CORPORATE_ACTION_NOTE = "Corporate Action Note";
    public static final String NOTIFICATIONS = "Notifications";
    public static final String POST_QUERIES = "Query / Feedback";
    public static final String MARKET_CALLS = "Market Call";
    public static final String MUTUAL_FUND = "Mutual Fund";
    public static final String CONTACT_US = "Contact Us";
    public static final String ABOUT_US = "About Us";
    public static final String FEEDBACK = "Feedback";
    public static final String SERVICES_OFFERED = "Services Offered";
    public static final String DERIVATIVES_DATA = "Derivatives Data";
    public static final String IPO = "IPO";
    public static final String DISCLAIMER = "Disclaimer";
    private static final String TAG = "Constants";
    /**
     * Null until AppClass.onCreate assigns it.
     */
    public static AppData appData;
    public static String CURRENTFRAG = "";

    /**
     * Returns true only for an active network that is connected or connecting. With no such
     * network it shows a non-cancelable dialog whose Yes button opens Wi-Fi settings, and it
     * returns false at once without waiting for the choice. If there is no ConnectivityManager it
     * returns false with no dialog.
     */
    public static boolean isOnline(final Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            if (netInfo != null && netInfo.isConnectedOrConnecting()) {
                return true;
            } else {
                AlertDialog.Builder alert = new AlertDialog.Builder(context);
                alert.setTitle(context.getString(R.string.app_name)).setMessage(context.getString(R.string.connect_to_internet)).setCancelable(false);
                alert.setPositiveButton(context.getString(R.string.yes), (dialog, which) -> {
                    context.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                    dialog.dismiss();
                }).setNegativeButton(context.getString(R.string.no), (dialog, which) -> dialog.dismiss()).show();
            }
        }
        return false;
    }

    public static void showKeyBoard(final Context context, final EditText editText) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
        }
    }

    /**
     * The view only supplies the window token, so any view attached to the current window works.
     */
    public static void hideKeyBoard(final Context context, final View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    //Validations:
    public static boolean isValidOtp(String otp) {
        // Accepts exactly five characters containing no dot and no space; nothing else is checked,
        // so "12a45" passes while "1234" and "12.45" fail.
        if (otp == null)
            return false;
        else if (otp.equals(""))
            return false;
        else return !otp.contains(".") && !otp.contains(" ") && otp.length() == 5;
    }

    public static boolean isValidEmail(String target) {
        String regex = "^[a-zA-Z0-9_+&*-]+(?:\\." + "[a-zA-Z0-9_+&*-]+)*@" + "(?:[a-zA-Z0-9-]+\\.)+[a-z" + "A-Z]{2,7}$";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = null;
        // A null target leaves matcher null, so the result is false.
        if (target != null)
            matcher = pattern.matcher(target);
        return matcher != null && matcher.matches();
    }

    public static boolean isValidPhoneNo(String phoneNo) {
        // Exactly ten characters, none a space or dot; "9876543210" passes, "98765 4321" and
        // "987654321" fail.
        if (phoneNo == null)
            return false;
        else if (phoneNo.equals(""))
            return false;
        else if (phoneNo.length() != 10)
            return false;
        else return !phoneNo.contains(" ") && !phoneNo.contains(".");
    }

    //Constant Methods:
    public static int dpToPx(Context context, int dp) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Scales by the screen's horizontal dpi over DENSITY_DEFAULT (160) and rounds; with xdpi
        // 320, 10 dp gives 20 px. pxToDp divides by the same factor, so the two invert each other
        // up to rounding.
        return Math.round(dp * (metrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    public static int pxToDp(Context context, int px) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return Math.round(px / (metrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    /**
     * Turns a 24-hour "HH:mm:ss" string into 12-hour form with an English AM/PM marker, so
     * "13:05:00" becomes "01:05:00 PM". Empty input, or text that fails to parse, yields an empty
     * string. time must not be null.
     */
    public static String getTime(String time) {
        String requiredTime = "";
        if (!time.equals("")) {
            try {
                Date date = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH).parse(time);
                requiredTime = new SimpleDateFormat("hh:mm:ss a", Locale.ENGLISH).format(date);
            } catch (ParseException e) {
                e.printStackTrace();
                Log.e(TAG, "getTime: " + e.getLocalizedMessage());
            }
        }
        return requiredTime;
    }

    /**
     * Empty input, or input the first pattern cannot parse, returns an empty string after logging
     * the error; date must not be null.
     */
    public static String getDate(String date) {
        String requiredDate = "";
        if (!date.equals("")) {
            try {
                Date inputDate = new SimpleDateFormat("yyyy-mm-dd", Locale.ENGLISH).parse(date);
                requiredDate = new SimpleDateFormat("dd/mm/yyyy", Locale.ENGLISH).format(inputDate);
            } catch (ParseException e) {
                e.printStackTrace();
                Log.e(TAG, "getDate: " + e.getLocalizedMessage());
            }
        }
        return requiredDate;
    }

    /**
     * "NA" in any letter case means no link and shows a toast instead. Only spaces are encoded as
     * %20; every other character passes to Uri.parse unchanged. A link that no app handles gets
     * the same toast as no link.
     */
    public static void openExternal(Context context, String link) {
        Log.e(TAG, "openExternal: " + link);
        // link must not be null.
        if (!link.equalsIgnoreCase("NA")) {
            try {
                // ".xls" is tested first and by substring, so ".xlsx" links and links that also
                // contain ".pdf" take this branch, which puts the whole link after the Google Docs
                // viewer prefix.
                if (link.toLowerCase().contains(".xls")) {
                    link = "https://docs.google.com/gview?embedded=true&url=" + link;
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(link.replace(" ", "%20")));
                    context.startActivity(intent);
                } else if (link.toLowerCase().contains(".pdf")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // setDataAndType is needed because setData alone clears any type and setType
                    // alone clears any data; the PDF type lets the system offer PDF viewers.
                    intent.setDataAndType(Uri.parse(link.replace(" ", "%20")), "application/pdf");
                    context.startActivity(intent);
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(link.replace(" ", "%20")));
                    context.startActivity(intent);
                }
            } catch (ActivityNotFoundException e) {
                Toast.makeText(context, "No link available", Toast.LENGTH_SHORT).show();
            }
        } else
            Toast.makeText(context, "No link available", Toast.LENGTH_SHORT).show();
        // Logs the link as sent, including any viewer prefix added above.
        Log.e(TAG, "openExternal: " + link.replace(" ", "%20"));
    }

    public static boolean isPackageInstalled(String packageName, PackageManager packageManager) {
        try {
            // Returns the enabled flag, so an app that is installed but disabled reports false; a
            // package that is not found is caught and also gives false.
            return packageManager.getApplicationInfo(packageName, 0).enabled;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "isPackageInstalled: Not Found");
            e.printStackTrace();
            return false;
        }
    }
}
