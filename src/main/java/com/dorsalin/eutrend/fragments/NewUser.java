/*
 * Shows a sign-up form for name, phone and email, checks the values on the device, and posts them
 * as JSON to the login URL through AsyncCall. A reply with status "0" shows its message and marks
 * one field as wrong, picked by words in the message. Any other reply opens OTPVerification with
 * the whole reply. The host activity must implement Communicator. The pending request is kept in
 * one field, so a new submit or the end of the view can cancel it.
 */
package com.dorsalin.eutrend.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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

public class NewUser extends Fragment implements View.OnClickListener, TextView.OnEditorActionListener {
    private static final String TAG = "NewUser";
    /**
     * Set in onAttach and used for every toast and to build the request, so nothing here may run
     * before the fragment is attached.
     */
    private Context context;
    private Communicator communicator;

    private TextView btCancel, btSubmit;
    private EditText etName, etPhone, etEmail;

    /**
     * Holds only the latest request, which is what lets postLogin and onDestroyView cancel an
     * unfinished one.
     */
    private AsyncCall postLoginCall;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
        // Throws ClassCastException at attach time if the host activity does not implement
        // Communicator.
        communicator = (Communicator) context;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPause below, so AppClass sees this screen as visible only between resume
        // and pause.
        AppClass.setApplicationVisibility(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        AppClass.setApplicationVisibility(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        communicator.showActionBar(false);
        communicator.showBottomNav(false);
        // Records the same "NEW USER" string that is later passed to OTPVerification as the "From"
        // argument.
        Constants.CURRENTFRAG = "NEW USER";
        return inflater.inflate(R.layout.fragment_new_user, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        // Must follow initViews, because the listeners are set on the fields that initViews fills
        // in; reversing the calls would throw NullPointerException.
        initListeners();
    }

    @Override
    public void onDestroyView() {
        // An answer arriving after the screen has gone would read resources of a detached fragment.
        if (null != postLoginCall && !postLoginCall.isCancelled())
            postLoginCall.cancel(true);
        super.onDestroyView();
    }

    private void initViews(View view) {
        btCancel = view.findViewById(R.id.btCancel);
        btSubmit = view.findViewById(R.id.btSubmit);
        etName = view.findViewById(R.id.etName);
        etPhone = view.findViewById(R.id.etPhoneNumber);
        etEmail = view.findViewById(R.id.etEmail);
    }

    private void initListeners() {
        btCancel.setOnClickListener(this);
        btSubmit.setOnClickListener(this);
        // Only the email field listens for editor actions, so the keyboard's done key submits the
        // form from that field alone.
        etEmail.setOnEditorActionListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btCancel:
                communicator.goBack();
                break;
            case R.id.btSubmit:
                // The name only has to be non-empty once trimmed, while phone and email go through
                // the Constants validators. All three values are trimmed before they are sent.
                if (!TextUtils.isEmpty(etName.getText().toString().trim()) && Constants.isValidPhoneNo(etPhone.getText().toString().trim()) && Constants.isValidEmail(etEmail.getText().toString().trim()))
                    postLogin(etName.getText().toString().trim(), etPhone.getText().toString().trim(), etEmail.getText().toString().trim());
                else
                    Toast.makeText(context, "One or more fields contains invalid data", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    private void postLogin(String userName, String phone, String email) {
        // A second submit cancels the request still held here before starting a new one, so the
        // field never refers to an older request.
        if (null != postLoginCall && !postLoginCall.isCancelled())
            postLoginCall.cancel(true);
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("name", userName);
            jsonObject.put("phone", phone);
            jsonObject.put("email", email);
            // The second argument is null here, where Notifications passes
            // Constants.appData.getAuthKey(), so the sign-up request carries no auth key.
            postLoginCall = new AsyncCall(context, null, true, "Please Wait", "POST", jsonObject.toString(), new AsyncCall.AsyncCallHelper() {
                @Override
                public void onSuccess(AsyncCall.Response response) {
                    try {
                        JSONObject jsonResponse = new JSONObject(response.getResponseBody());
                        // Only the exact string "0" counts as a rejection. Any other status, or an
                        // empty one, falls through to the OTP screen.
                        if (jsonResponse.getString("status").equals("0")) {
                            Toast.makeText(context, jsonResponse.getString("msg"), Toast.LENGTH_SHORT).show();
                            // The message is matched in lower case, and "name" is tested before
                            // "email". For example, "Email already registered" marks the email
                            // field, "Name or email taken" marks the name field, and a message
                            // with neither word marks the phone field.
                            if (jsonResponse.getString("msg").toLowerCase().contains("name")) {
                                etName.requestFocus();
                                // Puts the cursor after the existing text, so the user can edit
                                // the rejected value straight away.
                                etName.setSelection(etName.getText().toString().length());
                                etName.setBackgroundResource(R.drawable.et_bg_err);
                                etName.setTextColor(ResourcesCompat.getColor(getResources(), R.color.red, null));
                                // The other two fields are reset to the normal background and
                                // colour, so only one field shows an error, even after several
                                // rejected submits.
                                etEmail.setBackgroundResource(R.drawable.et_bg);
                                etEmail.setTextColor(ResourcesCompat.getColor(getResources(), R.color.highOpacityBlack, null));
                                etPhone.setBackgroundResource(R.drawable.et_bg);
                                etPhone.setTextColor(ResourcesCompat.getColor(getResources(), R.color.highOpacityBlack, null));
                            } else if (jsonResponse.getString("msg").toLowerCase().contains("email")) {
                                etEmail.requestFocus();
                                etEmail.setSelection(etEmail.getText().toString().length());
                                etEmail.setBackgroundResource(R.drawable.et_bg_err);
                                etEmail.setTextColor(ResourcesCompat.getColor(getResources(), R.color.red, null));
                                etName.setBackgroundResource(R.drawable.et_bg);
                                etName.setTextColor(ResourcesCompat.getColor(getResources(), R.color.highOpacityBlack, null));
                                etPhone.setBackgroundResource(R.drawable.et_bg);
                                etPhone.setTextColor(ResourcesCompat.getColor(getResources(), R.color.highOpacityBlack, null));
                            } else {
                                etPhone.requestFocus();
                                etPhone.setSelection(etPhone.getText().toString().length());
                                etPhone.setBackgroundResource(R.drawable.et_bg_err);
                                etPhone.setTextColor(ResourcesCompat.getColor(getResources(), R.color.red, null));
                                etName.setBackgroundResource(R.drawable.et_bg);
                                etName.setTextColor(ResourcesCompat.getColor(getResources(), R.color.highOpacityBlack, null));
                                etEmail.setBackgroundResource(R.drawable.et_bg);
                                etEmail.setTextColor(ResourcesCompat.getColor(getResources(), R.color.highOpacityBlack, null));
                            }
                        } else {
                            OTPVerification otpVerification = new OTPVerification();
                            Bundle args = new Bundle();
                            args.putString("From", "NEW USER");
                            // The reply is passed on as a string under "JSON", and "From" tells
                            // the OTP screen which flow opened it.
                            args.putString("JSON", jsonResponse.toString());
                            otpVerification.setArguments(args);
                            communicator.openFragment(otpVerification, "OTP VERIFICATION");
                        }
                    } catch (JSONException e) {
                        // A body that is not JSON, or that lacks "status" or "msg", ends here and
                        // the user is told that something went wrong.
                        e.printStackTrace();
                        Log.e(TAG, "onSuccess: JE: " + e.getLocalizedMessage());
                        Toast.makeText(context, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onValidationError(AsyncCall.Response response) {
                    // This callback and the three after it all toast the message from the response
                    // and change no fields, so earlier error highlighting stays until the next
                    // reply.
                    Toast.makeText(context, response.getErrorMessage(), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onException(AsyncCall.Response response) {
                    Toast.makeText(context, response.getErrorMessage(), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFailure(AsyncCall.Response response) {
                    Toast.makeText(context, response.getErrorMessage(), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onNetworkError(AsyncCall.Response response) {
                    Toast.makeText(context, response.getErrorMessage(), Toast.LENGTH_SHORT).show();
                }
            });
            postLoginCall.execute(Urls.postLoginUrl());
        } catch (JSONException e) {
            // A JSONException can only come from put here, so no request is sent and the user sees
            // no message.
            Log.e(TAG, "postLogin: JE: " + e.getLocalizedMessage());
            e.printStackTrace();
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            // performClick runs the same checks and request as tapping Submit, including the
            // invalid-data toast.
            btSubmit.performClick();
        }
        // Returning false leaves the event unhandled, so the editor still runs its own done action
        // after the submit.
        return false;
    }
}
