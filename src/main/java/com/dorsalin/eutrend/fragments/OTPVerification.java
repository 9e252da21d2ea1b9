/*
 * Checks a one-time code for a user coming from a sign-in or sign-up screen, then either logs them
 * in from the profile passed in or registers them first. onViewCreated reads the "From" and "JSON"
 * arguments, parseJSON fills the profile fields and isNewUser, and the submit handler compares the
 * typed code with otp. A match for an existing user writes the session into Constants.appData and
 * opens Dashboard on a cleared back stack. A new user goes through postRegister, which does the
 * same from the server's answer. Resend repeats the login request so the server issues a fresh
 * otp, and onDestroyView cancels both network calls.
 */
package com.dorsalin.eutrend.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.dorsalin.eutrend.R;
import com.dorsalin.eutrend.application.AppClass;
import com.dorsalin.eutrend.apputils.Constants;
import com.dorsalin.eutrend.apputils.Urls;
import com.dorsalin.eutrend.interfaces.Communicator;
import com.dorsalin.eutrend.webServiceHelper.AsyncCall;

import org.json.JSONException;
import org.json.JSONObject;

public class OTPVerification extends Fragment implements View.OnClickListener, TextView.OnEditorActionListener {
    private static final String TAG = "OTPVerification";

    /**
     * Host context kept from onAttach, used for toasts, keyboard helpers and AsyncCall.
     */
    private Context context;
    /**
     * The host activity cast in onAttach; it controls the action bar, drawer and navigation, and
     * switches screens.
     */
    private Communicator communicator;

    /**
     * from selects both the parsing branch and the endpoint resend uses; otp holds the code the
     * user must type and is overwritten by each successful resend. All start as empty strings, so
     * any field a failed parse never reaches stays empty rather than null.
     */
    private String from = "", otp = "", name = "", email = "", phone = "", clientId = "", json = "", userId = "";
    private String dbId = "", profilePic = "", userStatus = "", token = "";
    /**
     * True when submit must register the user through postRegister before logging in; false when
     * the parsed profile already holds a token and submit logs in directly.
     */
    private boolean isNewUser = false;

    private EditText et1, et2, et3, et4, et5;
    private TextView btResend, btSubmit, text;
    private FrameLayout root;

    /**
     * Kept so that a new request can cancel an earlier one of the same kind, and so that
     * onDestroyView can cancel both.
     */
    private AsyncCall postRegisterCall,postResendOtpCall;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // The host activity must implement Communicator, otherwise this cast throws
        // ClassCastException when the fragment attaches.
        communicator = (Communicator) context;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Marks the application visible while this screen is resumed; onPause clears the flag
        // again.
        AppClass.setApplicationVisibility(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        AppClass.setApplicationVisibility(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        //defining action bar
        communicator.showActionBar(false);
        // The drawer and bottom navigation are turned off along with the action bar while the code
        // is entered.
        communicator.setDrawerEnabled(false);
        communicator.showBottomNav(false);
        // Records the current screen's name in a shared static field.
        Constants.CURRENTFRAG = "OTP VERIFICATION";
        return inflater.inflate(R.layout.fragment_otpverification, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle bundle = this.getArguments();
        // Without arguments, from and json keep their empty defaults, so parseJSON gets a
        // JSONException on the empty string, logs it and leaves every profile field empty.
        if (bundle != null) {
            from = bundle.getString("From");

            json = bundle.getString("JSON");
        }

        // Must run after from is read, because parseJSON branches on it.
        parseJSON(json);

        // Views must be looked up before initListeners attaches to them, and before text is shown
        // or hidden below.
        initViews(view);
        initListeners();
        // The extra message text is shown only when from is "ALREADY REGISTERED", compared
        // ignoring case.
        if (from.equalsIgnoreCase("ALREADY REGISTERED"))
            text.setVisibility(View.VISIBLE);
        else
            text.setVisibility(View.GONE);
    }

    @Override
    public void onDestroyView() {
        // An answer arriving after the screen has gone would read resources of, or open a screen
        // from, a detached fragment.
        if (postResendOtpCall != null && !postResendOtpCall.isCancelled())
            postResendOtpCall.cancel(true);
        if (postRegisterCall != null && !postRegisterCall.isCancelled())
            postRegisterCall.cancel(true);
        super.onDestroyView();
    }

    /**
     * Fills the profile from the JSON handed over by the previous screen. For "NEW USER", status
     * "2" reads only otp, name, email, phone and db_id and marks a new user, and any other status
     * reads the full profile including token. For any other from, a db_id of 0 marks a new user
     * and reads client_id instead of db_id, and any other db_id reads the full profile.
     */
    private void parseJSON(String json) {

        try {
            JSONObject object = new JSONObject(json);
            if (from.equalsIgnoreCase("NEW USER")) {
                if (object.getString("status").equalsIgnoreCase("2")) {

                    otp = object.getString("otp");
                    name = object.getString("name");
                    email = object.getString("email");
                    phone = object.getString("phone");
                    dbId = object.getString("db_id");
                    isNewUser = true;
                }else {
                    otp = object.getString("otp");
                    name = object.getString("name");
                    email = object.getString("email");
                    phone = object.getString("phone");
                    userId = object.getString("user_id");
                    clientId = object.getString("client_id");
                    profilePic = object.getString("profile_pic");
                    userStatus = object.getString("user_status");
                    dbId = object.getString("db_id");
                    token = object.getString("token");
                    isNewUser = false;
                }
            }
            else {

                // getInt throws JSONException when db_id is missing or not numeric, so parsing
                // then stops with nothing from this branch set.
                if (object.getInt("db_id") == 0) {
                    otp = object.getString("otp");
                    name = object.getString("name");
                    email = object.getString("email");
                    phone = object.getString("phone");
                    clientId = object.getString("client_id");
                    isNewUser = true;
                }
                else {
                    otp = object.getString("otp");
                    name = object.getString("name");
                    email = object.getString("email");
                    phone = object.getString("phone");
                    userId = object.getString("user_id");
                    clientId = object.getString("client_id");
                    profilePic = object.getString("profile_pic");
                    userStatus = object.getString("user_status");
                    dbId = object.getString("db_id");
                    token = object.getString("token");
                    isNewUser = false;
                }
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            Log.e(TAG, "parseJSON: "+ e.getLocalizedMessage());
        }
    }

    private void initViews(View view){
        root = view.findViewById(R.id.root);
        text = view.findViewById(R.id.text);
        btSubmit = view.findViewById(R.id.btSubmit);
        btResend = view.findViewById(R.id.btResend);
        et1 = view.findViewById(R.id.et1);
        et2 = view.findViewById(R.id.et2);
        et3 = view.findViewById(R.id.et3);
        et4 = view.findViewById(R.id.et4);
        et5 = view.findViewById(R.id.et5);
    }

    private void initListeners(){
        btResend.setOnClickListener(this);
        btSubmit.setOnClickListener(this);
        // Only the last box gets an editor listener, so the keyboard's Done action there submits.
        et5.setOnEditorActionListener(this);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId())
        {
            case R.id.btResend:
                // Resend sends the values parsed from the arguments, not anything typed on this
                // screen.
                postResendOtp(name, phone, email, clientId);
                break;

            case R.id.btSubmit:

                // Only the last box is read, and its text must equal otp exactly, with no
                // trimming; for example, typed "12345 " fails against otp "12345".
                String value = et5.getText().toString();
                if (value.equals(otp)) {
                    if (isNewUser)
                        postRegister(name, phone, email, clientId);
                    else
                    {
                        Constants.appData.setLoggedIn(true);
                        // An existing user whose from is "NEW USER" gets no demat flag; every
                        // other origin sets it.
                        Constants.appData.setHasDematAccount(!from.equalsIgnoreCase("NEW USER"));
                        // The stored key is the parsed token with "Bearer " in front, the same
                        // value later requests read back through getAuthKey.
                        Constants.appData.setAuthKey("Bearer " + token);
                        Constants.appData.setUserName(name);
                        Constants.appData.setUserPhoneNo(phone);
                        Constants.appData.setUserEmail(email);
                        Constants.appData.setUserId(userId);
                        Constants.appData.setClientId(clientId);
                        Constants.appData.setUserImage(profilePic);
                        Constants.appData.setUserStatus(userStatus);
                        Constants.appData.setDbId(dbId);
                        Constants.appData.setNotificationId(0);
                        // Clearing the back stack before opening Dashboard keeps the back button
                        // from returning to this screen or the screens before it.
                        communicator.clearBackStack();
                        communicator.openFragment(new Dashboard(), "DASHBOARD");
                    }
                }
                else {
                    // On a mismatch, focus and the cursor go to the end of the typed text, and the
                    // box gets the error background and red text.
                    Toast.makeText(context, "Invalid Otp", Toast.LENGTH_SHORT ).show();
                    et5.requestFocus();
                    et5.setSelection(value.length());
                    et5.setBackgroundResource(R.drawable.et_bg_err);
                    et5.setTextColor(ResourcesCompat.getColor(getResources(), R.color.red, null));
                }
                break;
        }
    }

    /**
     * Links the five boxes: typing one character moves focus forward, and backspace in an empty
     * box moves focus back. It also focuses the first box and shows the keyboard there.
     */
    private void setupET() {
        et1.requestFocus();

        Constants.showKeyBoard(context, et1);

        et1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Advances only when the box holds exactly one character, so pasting several
                // characters at once leaves focus where it is.
                if (s.toString().length() == 1)
                    et2.requestFocus();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        et2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().length() == 1)
                    et3.requestFocus();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        et3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().length() == 1)
                    et4.requestFocus();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        et4.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().length() == 1)
                    et5.requestFocus();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        et5.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Once the last box holds one character, this lambda replaces its editor listener.
                // It submits on Done, but unlike onEditorAction it does not hide the keyboard, and
                // it returns false.
                if (s.toString().length() == 1)
                    et5.setOnEditorActionListener((v, actionId, event) -> {
                        if (actionId == EditorInfo.IME_ACTION_DONE)
                            btSubmit.performClick();

                        return false;
                    });
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Backspace in an empty box moves focus to the previous box; returning false lets the box
        // still handle the key itself.
        et5.setOnKeyListener((v, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_DEL)
                if (et5.getText().length() == 0)
                    et4.requestFocus();
            return false;
        });


        et4.setOnKeyListener((v, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_DEL)
                if (et4.getText().length() == 0)
                    et3.requestFocus();
            return false;
        });

        et3.setOnKeyListener((v, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_DEL)
                if (et3.getText().length() == 0)
                    et2.requestFocus();
            return false;
        });

        et2.setOnKeyListener((v, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_DEL)
                if (et2.getText().length() == 0)
                    et1.requestFocus();
            return false;
        });
    }

    /**
     * Repeats the login request to get a new code. "ALREADY REGISTERED" users send client_id to
     * the demat login URL, and others send name to the plain login URL, both along with email and
     * phone. A resend still running is cancelled first.
     */
    private void postResendOtp(String name, String phone, String email, String clientId) {
        if (postResendOtpCall != null && !postResendOtpCall.isCancelled())
            postResendOtpCall.cancel(true);
        try {
            JSONObject object = new JSONObject();

            if(from.equalsIgnoreCase("ALREADY REGISTERED"))
                object.put("client_id", clientId);
            else
                object.put("name", name);

            object.put("email", email);
            object.put("phone", phone);

            postResendOtpCall = new AsyncCall(context,Constants.appData.getAuthKey(), true, "Please Wait", "POST", object.toString(), new AsyncCall.AsyncCallHelper() {
                @Override
                public void onSuccess(AsyncCall.Response data) {
                    if (data != null) {
                        try {
                            JSONObject object = new JSONObject(data.getResponseBody());
                            // Status "1" or "2" carries a new otp, which replaces the stored one
                            // so that submit checks the latest code; any other status only shows
                            // an error toast.
                            if (object.getString("status").equals("1") || object.getString("status").equals("2"))
                            {
                                otp = object.getString("otp");
                                Toast.makeText(context, "OTP successfully sent to your phone no and email", Toast.LENGTH_SHORT).show();
                            }
                            else
                                Toast.makeText(context, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.e(TAG, "onSuccess: JE: "+ e.getLocalizedMessage());
                            Toast.makeText(context, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                @Override
                public void onValidationError(AsyncCall.Response data) {
                    Toast.makeText(context, data.getErrorMessage(), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onException(AsyncCall.Response data) {
                    Toast.makeText(context, data.getErrorMessage(), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFailure(AsyncCall.Response data) {
                    Toast.makeText(context, data.getErrorMessage(), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onNetworkError(AsyncCall.Response data) {
                    Toast.makeText(context, data.getErrorMessage(), Toast.LENGTH_SHORT).show();
                }
            });

            if(!from.equalsIgnoreCase("ALREADY REGISTERED"))
                postResendOtpCall.execute(Urls.postLoginUrl());
            else
                postResendOtpCall.execute(Urls.postDematLoginUrl());


        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "postResendOtp: JE: "+ e.getLocalizedMessage());
        }
    }


    /**
     * Registers the user with the parsed name, phone, email and client_id, passing a null auth
     * key. A registration still running is cancelled first.
     */
    private void postRegister(String name, String phone, String email, String clientId){
        if(postRegisterCall !=null && !postRegisterCall.isCancelled())
            postRegisterCall.cancel(true);
        try {
            JSONObject object = new JSONObject();
            object.put("name", name);
            object.put("phone", phone);
            object.put("email", email);
            object.put("client_id", clientId);

            postRegisterCall = new AsyncCall(context,null, true, "Please Wait",
                    "POST", object.toString(), new AsyncCall.AsyncCallHelper() {
                @Override
                public void onSuccess(AsyncCall.Response data) {
                    try {
                        JSONObject object = new JSONObject(data.getResponseBody());
                        // Only status "1" logs in, and the session is then built from the response
                        // rather than from the parsed arguments; any other status toasts the
                        // server's msg.
                        if(object.getString("status").equals("1")) {

                            Constants.appData.setLoggedIn(true);
                            Constants.appData.setHasDematAccount(from.equals("ALREADY REGISTERED"));
                            Constants.appData.setAuthKey("Bearer " + object.getString("token"));
                            Constants.appData.setUserName(object.getString("name"));
                            Constants.appData.setUserPhoneNo(object.getString("phone"));
                            Constants.appData.setUserEmail(object.getString("email"));
                            Constants.appData.setUserId(object.getString("user_id"));
                            Constants.appData.setClientId(object.getString("client_id"));
                            Constants.appData.setUserImage(object.getString("profile_pic"));
                            Constants.appData.setUserStatus(object.getString("user_status"));
                            Constants.appData.setDbId(object.getString("db_id"));
                            Constants.appData.setNotificationId(0);

                            // Same order as the direct login path: clear the stack, then open
                            // Dashboard.
                            communicator.clearBackStack();
                            communicator.openFragment(new Dashboard(), "DASHBOARD");
                        }
                        else
                            Toast.makeText(context, object.getString("msg"), Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        // A missing key here only logs the error, and any appData values set
                        // before that key stay set.
                        Log.e(TAG, "onSuccess: JE: " + e.getLocalizedMessage());
                        e.printStackTrace();
                    }
                }

                @Override
                public void onValidationError(AsyncCall.Response data) {
                    Toast.makeText(context, data.getErrorMessage(), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onException(AsyncCall.Response data) {
                    Toast.makeText(context, data.getErrorMessage(), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFailure(AsyncCall.Response data) {
                    Toast.makeText(context, data.getErrorMessage(), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onNetworkError(AsyncCall.Response data) {
                    Toast.makeText(context, data.getErrorMessage(), Toast.LENGTH_SHORT).show();
                }
            });
            postRegisterCall.execute(Urls.postRegisterUrl());

        } catch (JSONException e) {
            Log.e(TAG, "postRegister: JE: " + e.getLocalizedMessage());
            e.printStackTrace();
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE)
        {
            Constants.hideKeyBoard(context, root);
            btSubmit.performClick();
            return true;
        }
        return false;
    }
}
