/*
 * Hands out the full address of each server endpoint the app talks to, almost all by appending a
 * fixed path to BASE_URL. The shown callers, the notification record post and the About Us fetch,
 * pass the returned string straight to AsyncCall.execute.
 */
package com.dorsalin.eutrend.apputils;

/**
 * Every API endpoint is built from BASE_URL, so pointing the app at another server means setting
 * the JVM system property "eutrend.baseUrl" before this class loads. Each getter returns a new
 * string and keeps no state.
 */
public class Urls {
    /**
     * Paths are appended with no separator, so the base must end with a slash. With the default
     * base, getBodDataUrl gives the base followed by getBodData. A property value without the
     * trailing slash would glue each path onto the last segment of the base.
     */
    private static final String BASE_URL = System.getProperty("eutrend.baseUrl", "https://brokerapp.example/api/");
    /**
     * Image paths share the same root as the API calls, so overriding the base property moves
     * both.
     */
    public static final String IMAGE_URL = BASE_URL;

    /**
     * Unlike the other getters, this returns a fixed address on its own host, so the
     * eutrend.baseUrl property has no effect on it.
     */
    public static String getAppApprovalUrl(){
        return "https://appapproval.example/AppApproval/MarketApp/approval.php";
    }

    public static String getBodDataUrl(){
        return BASE_URL + "getBodData";
    }
    public static String getRealTimeMarketViewUrl(){
        return BASE_URL + "getRealtimeView";
    }
    public static String getServicesOfferedUrl(){
        return BASE_URL + "getServices";
    }
    public static String getEupediaUrl(){
        return BASE_URL + "getEupedia";
    }
    public static String getMutualFundUrl(){
        return BASE_URL + "getMutualFund";
    }
    public static String getIPOUrl(){
        return BASE_URL + "getIPO";
    }
    public static String getEurekaUrl(){
        return BASE_URL + "getEureka";
    }
    public static String getTransactionCostUrl(){
        return BASE_URL + "getTransactionCost";
    }
    public static String getFoMarginListUrl(){
        return BASE_URL + "getFoMarginList";
    }
    public static String getAboutUsUrl(){
        return  BASE_URL + "getAboutUs";
    }
    public static String getDisclaimerUrl(){
        return  BASE_URL + "getDisclaimer";
    }
    public static String getTermsConditionsUrl(){
        return  BASE_URL + "getTermsConditions";
    }
    public static String getNotificationListUrl(){
        return  BASE_URL + "getNotification";
    }
    public static String getContactUsUrl(){
        return  BASE_URL + "getContactUs";
    }
    public static String postFeedbackUrl(){
        return BASE_URL + "submitFeedback";
    }
    public static String postQueriesUrl(){
        return BASE_URL + "submitQuery";
    }
    /**
     * Like register, login, OTP verify and demat login, this path sits under the auth/ prefix of
     * the base.
     */
    public static String postUpdateFcmTokenUrl(){
        return  BASE_URL + "auth/updateUserToken";
    }
    public static String getDerivativesDataUrl(){
        return  BASE_URL + "getDerivativesData";
    }
    public static String getFIIDataUrl(){
        return  BASE_URL + "getFIIData";
    }
    public static String getTechnicalDataUrl(){
        return  BASE_URL + "getTechnicalData";
    }
    public static String getFundamentalDataUrl(){
        return  BASE_URL + "getFundamentalData";
    }
    public static String getDailyMarketViewUrl(){
        return  BASE_URL + "getDailyMarketView";
    }
    public static String getWeeklyMarketViewUrl(){
        return  BASE_URL + "getWeeklyView";
    }
    public static String getFixedIncomeUrl(){
        return  BASE_URL + "getFixedIncome";
    }
    public static String getNSEUrl(){
        return  BASE_URL + "getNSE";
    }

    public static String getGeneralNewsUrl(){
        return  BASE_URL + "getGeneralNews";
    }

    public static String getEcoNewsUrl(){
        return  BASE_URL + "getEcoNews";
    }
    /**
     * Several getters map to paths that differ from their names: corporate news goes to getNews,
     * corporate actions to getAction, the weekly view to getWeeklyView and the real-time view to
     * getRealtimeView. Match server routes by the path string, not the method name.
     */
    public static String getCorporateNewsUrl(){
        return  BASE_URL + "getNews";
    }

    public static String getCabinetNewsUrl(){
        return  BASE_URL + "getCabinetNews";
    }

    public static String getResultReviewUrl(){
        return  BASE_URL + "getResultReview";
    }

    public static String getCallRationaleUrl(){
        return  BASE_URL + "getCallRationale";
    }

    public static String getCorporateActionUrl(){
        return  BASE_URL + "getAction";
    }

    public static String getFundamentalCallUrl(){
        return  BASE_URL + "getFundamentalCall";
    }

    public static String getResultDeclaredUrl(){
        return  BASE_URL + "getResultDeclared";
    }

    public static String getResultCalendarUrl(){
        return  BASE_URL + "getResultCalendar";
    }

    public static String getTechfundaCallUrl(){
        return  BASE_URL + "getTechfundaCall";
    }

    public static String getTechnicalCallUrl(){
        return  BASE_URL + "getTechnicalCall";
    }

    /**Auth Urls*/
    public static String postRegisterUrl(){
        return BASE_URL + "auth/register";
    }
    public static String postLoginUrl(){
        return BASE_URL + "auth/login";
    }
    public static String postOtpVerifyUrl(){
        return BASE_URL + "auth/otp_verify";
    }
    /**
     * This sits in the auth block, but its path has no auth/ prefix, so it resolves beside the
     * plain data endpoints.
     */
    public static String postDataCalendarUrl(){
        return BASE_URL + "getDataCalendar";
    }
    public static String postDematLoginUrl(){
        return BASE_URL + "auth/deemat_login";
    }
    /**
     * MyFCMMessagingService POSTs a record of every received push here, with an empty auth key.
     */
    public static String postNotificationRecordUrl(){
        return BASE_URL + "notificationRecord";
    }

}
