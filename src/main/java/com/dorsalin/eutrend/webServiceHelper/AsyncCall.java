/*
 * Runs one HTTP request off the main thread and routes its outcome to one of five helper
 * callbacks. onPreExecute checks connectivity and may show a blocking progress dialog.
 * doInBackground builds the request, sends any POST body, reads the answer and classifies it into
 * a Response. onPostExecute closes the dialog and dispatches by kind. The offline flag, set on the
 * main thread before the background step, is the state the two steps share.
 */
package com.dorsalin.eutrend.webServiceHelper;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.dorsalin.eutrend.R;
import com.dorsalin.eutrend.apputils.Constants;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;

/**
 * One web call: the URL is given to execute(), the auth key goes out as the Authorization header
 * when it is not empty, and a POST sends the body as JSON. Exactly one callback of the helper runs
 * on the main thread, none after cancel(true): onSuccess for HTTP 2xx (whatever the JSON status),
 * onValidationError for 400 and 422, onFailure for other HTTP errors, onNetworkError when the
 * device or the server cannot be reached, onException for anything else thrown.
 */
public class AsyncCall extends AsyncTask<String, Void, AsyncCall.Response> {
    private static final String TAG = "AsyncCall";
    /**
     * These are the kinds a Response carries; onPostExecute maps each to a callback, and any other
     * value falls to onException.
     */
    private static final int SUCCESS = 0, VALIDATION_ERROR = 1, FAILURE = 2, EXCEPTION = 3, NETWORK_ERROR = 4;

    private final Context context;
    private final String authKey;
    private final boolean showProgress;
    private final String progressMessage;
    private final String method;
    private final String body;
    private final AsyncCallHelper helper;
    private ProgressDialog progressDialog;
    /**
     * Set only in onPreExecute and only for an Activity context, so for any other context it stays
     * false and the request is always tried.
     */
    private boolean offline;

    public AsyncCall(Context context, String authKey, boolean showProgress, String progressMessage,
                     String method, String body, AsyncCallHelper helper) {
        this.context = context;
        this.authKey = authKey;
        this.showProgress = showProgress;
        this.progressMessage = progressMessage;
        this.method = method;
        this.body = body;
        this.helper = helper;
    }

    @Override
    protected void onPreExecute() {
        // Only an Activity can host the no-network dialog and the progress dialog.
        if (context instanceof Activity) {
            offline = !Constants.isOnline(context);
            if (showProgress && !offline) {
                // The dialog is indeterminate and not cancelable, so the user cannot close it;
                // dismissProgress in onPostExecute or onCancelled closes it.
                progressDialog = ProgressDialog.show(context, null, progressMessage, true, false);
            }
        }
    }

    @Override
    protected Response doInBackground(String... urls) {
        // Returns without opening a connection; the result goes to onNetworkError with the same
        // message as a refused connection.
        if (offline) {
            return new Response(NETWORK_ERROR, "", context.getString(R.string.connect_to_internet));
        }
        HttpURLConnection connection = null;
        try {
            // Only the first URL passed to execute() is used; calling execute() with none throws
            // ArrayIndexOutOfBoundsException, which the general catch reports as EXCEPTION.
            connection = (HttpURLConnection) new URL(urls[0]).openConnection();
            connection.setRequestMethod(method);
            // Allows 15 s to connect and then 30 s per read; exceeding either raises
            // SocketTimeoutException, reported as a network error.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setRequestProperty("Accept", "application/json");
            if (authKey != null && !authKey.isEmpty()) {
                connection.setRequestProperty("Authorization", authKey);
            }
            // Any method other than exactly "POST" sends no body, so body is not read then; for
            // POST a null body throws NullPointerException, reported as EXCEPTION.
            if (method.equals("POST")) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = connection.getResponseCode();
            // Codes below 400 are read from the input stream and 400 and above from the error
            // stream, which can be null; read turns null into "". Example: a 204 with no body
            // gives text "", on which serverMessage fails to parse JSON and returns the fallback
            // "".
            String text = read(code < 400 ? connection.getInputStream() : connection.getErrorStream());
            if (code >= 200 && code < 300) {
                return new Response(SUCCESS, text, serverMessage(text, ""));
            }
            // Example: 422 with {"msg":"Invalid phone"} gives VALIDATION_ERROR carrying that
            // message, while 500 with an HTML page gives FAILURE with "The server answered HTTP
            // 500".
            int kind = code == 400 || code == 422 ? VALIDATION_ERROR : FAILURE;
            return new Response(kind, text, serverMessage(text, "The server answered HTTP " + code));
        } catch (ConnectException | UnknownHostException | SocketTimeoutException e) {
            Log.e(TAG, "doInBackground: " + e);
            return new Response(NETWORK_ERROR, "", context.getString(R.string.connect_to_internet));
        } catch (Exception e) {
            Log.e(TAG, "doInBackground: " + e);
            return new Response(EXCEPTION, "", context.getString(R.string.something_went_wrong));
        } finally {
            // Runs on every path, including the returns inside try, so each opened connection is
            // released.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(Response response) {
        // The dialog is closed before any callback runs, whichever kind the response has.
        dismissProgress();
        switch (response.kind) {
            case SUCCESS:
                helper.onSuccess(response);
                break;
            case VALIDATION_ERROR:
                helper.onValidationError(response);
                break;
            case FAILURE:
                helper.onFailure(response);
                break;
            case NETWORK_ERROR:
                helper.onNetworkError(response);
                break;
            default:
                helper.onException(response);
        }
    }

    /**
     * AsyncTask calls this instead of onPostExecute after cancel, so no helper callback runs; only
     * the dialog is closed.
     */
    @Override
    protected void onCancelled(Response response) {
        dismissProgress();
    }

    /**
     * Covers both a dialog that was never shown (null) and one that is already closed.
     */
    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Drains the whole stream into memory in 8192-byte chunks, decodes it as UTF-8 and closes the
     * stream through try-with-resources; a null stream reads as "".
     */
    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = stream.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }

    /**
     * The server's "msg" where the body is JSON holding one, else the fallback.
     */
    private static String serverMessage(String text, String fallback) {
        try {
            // optString returns the fallback when msg is absent; a body that is not a JSON object
            // (an array, HTML or an empty string) throws JSONException and also yields the
            // fallback.
            return new JSONObject(text).optString("msg", fallback);
        } catch (JSONException e) {
            return fallback;
        }
    }

    /**
     * Immutable result handed to the callbacks: responseBody is the raw text (empty for network
     * errors and exceptions), and errorMessage is the server's msg, the fallback, or a string
     * resource.
     */
    public static class Response {
        private final int kind;
        private final String responseBody;
        private final String errorMessage;

        Response(int kind, String responseBody, String errorMessage) {
            this.kind = kind;
            this.responseBody = responseBody;
            this.errorMessage = errorMessage;
        }

        public String getResponseBody() {
            return responseBody;
        }

        public String getErrorMessage() {
            return errorMessage;
        }
    }

    /**
     * onSuccess also receives the server's msg as errorMessage, or "" when there is none.
     */
    public interface AsyncCallHelper {
        void onSuccess(Response response);

        void onValidationError(Response response);

        void onException(Response response);

        void onFailure(Response response);

        void onNetworkError(Response response);
    }
}
