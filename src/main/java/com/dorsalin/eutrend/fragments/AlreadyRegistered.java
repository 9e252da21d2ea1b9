/*
 * Shows a form for a client id, a phone number (typed into the user id field) and an email, and
 * posts the three as JSON to the demat login URL once none of them is blank. A reply with status
 * "1" opens OTPVerification, passing it a fixed origin marker and the whole reply JSON. Any other
 * status shows the server's msg and marks one field red, chosen by whether msg mentions email,
 * phone or neither. The host context must implement Communicator, which this screen uses to hide
 * the app chrome and to move between screens. One request is held at a time: a new submit cancels
 * the held one, and so does onDestroyView.
 */
package com.dorsalin.eutrend.fragments;

import android.content.Context;
import android.os.Bundle;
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
import com.dorsalin.eutrend.apputils.Urls;
import com.dorsalin.eutrend.interfaces.Communicator;
import com.dorsalin.eutrend.webServiceHelper.AsyncCall;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 */
public class AlreadyRegistered extends Fragment implements View.OnClickListener, TextView.OnEditorActionListener {

    private static final String TAG = "AlreadyRegistered";
    /**
     * Set in onAttach by casting the host context, so a host that does not implement Communicator
     * fails there with a ClassCastException.
     */
    private Communicator communicator;
    private Context context;
    private EditText etClientId, etUserId, etEmailId;
    private TextView btCancel, btRegister;
    /**
     * The single request in flight, replaced on each submit and cancelled when the view is torn
     * down.
     */
    private AsyncCall postDematLoginCall;

    @Override
    public void onResume() {
        super.onResume();
        // The visibility flag is set true here and false in onPause, so it is true only while this
        // screen is resumed.
        AppClass.setApplicationVisibility(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        AppClass.setApplicationVisibility(false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // The cast fails with a ClassCastException for any host that does not implement
        // Communicator.
        communicator = (Communicator) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The action bar, bottom navigation and drawer are hidden before the layout is inflated,
        // each time the view is created.
        communicator.showActionBar(false);
        communicator.showBottomNav(false);
        communicator.setDrawerEnabled(false);
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_already_registered, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        // The listeners are attached to the views that initViews looks up, so initViews has to run
        // first or the calls in initListeners hit null fields.
        initListeners();
    }

    @Override
    public void onDestroyView() {
        // An answer arriving after the screen has gone would read resources of a detached fragment.
        if (postDematLoginCall != null && !postDematLoginCall.isCancelled()) {
            postDematLoginCall.cancel(true);
        }
        super.onDestroyView();
    }

    private void initViews(View view) {
        etClientId = view.findViewById(R.id.clientId);
        etUserId = view.findViewById(R.id.userId);
        etEmailId = view.findViewById(R.id.emailId);
        btCancel = view.findViewById(R.id.btCancel);
        btRegister = view.findViewById(R.id.btRegister);
    }

    private void initListeners() {
        btRegister.setOnClickListener(this);
        btCancel.setOnClickListener(this);
        // Only the email field, the last one in the form, reacts to the keyboard action.
        etEmailId.setOnEditorActionListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btCancel:
                communicator.goBack();
                break;
            case R.id.btRegister:
                // The trimmed length rejects empty and all-space input: "   " trims to length 0
                // and shows the toast. The untrimmed text is what gets sent, so " abc " keeps its
                // spaces.
                if (etClientId.getText().toString().trim().length() > 0 &&
                        etUserId.getText().toString().trim().length() > 0 &&
                        etEmailId.getText().toString().trim().length() > 0) {
                    // The user id field is passed in the phone position, so it goes out under the
                    // "phone" key.
                    postDematLogin(etClientId.getText().toString(),
                            etUserId.getText().toString(), etEmailId.getText().toString());
                } else {
                    Toast.makeText(context, "One or more field contains invalid data",
                            Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    private void postDematLogin(String clientId, String phone, String email) {
        // An earlier call that has not yet been cancelled is cancelled before a new one replaces
        // it in the field.
        if (postDematLoginCall != null && !postDematLoginCall.isCancelled()) {
            postDematLoginCall.cancel(true);
        }

        try {
            JSONObject params = new JSONObject();
            params.put("phone", phone);
            params.put("client_id", clientId);
            params.put("email", email);
            // The data screens pass the stored auth key as the second argument, plus false and an
            // empty string. This call passes null, then true with the text "Verifying".
            postDematLoginCall = new AsyncCall(context, null, true,
                    "Verifying", "POST",
                    params.toString(), new AsyncCall.AsyncCallHelper() {
                @Override
                public void onSuccess(AsyncCall.Response response) {
                    // A null response is dropped without any message to the user.
                    if (response != null) {
                        try {
                            JSONObject jo = new JSONObject(response.getResponseBody());
                            // The status is compared as the string "1". A missing "status" or
                            // "msg" key throws JSONException, which is caught below and shown as
                            // the generic error.
                            if (jo.getString("status").equals("1")) {
                                OTPVerification otpVerification = new OTPVerification();
                                Bundle args = new Bundle();
                                // The next screen receives a fixed origin marker and the full
                                // reply object serialized to a string.
                                args.putString("From", "ALREADY REGISTERED");
                                args.putString("JSON", jo.toString());
                                otpVerification.setArguments(args);
                                communicator.openFragment(otpVerification, "OTP VERIFICATION");
                            } else {
                                Toast.makeText(context, jo.getString("msg"), Toast.LENGTH_SHORT).show();

                                // The match is a case-insensitive substring test. For example,
                                // "Invalid Email" lowercases to contain "email", so the email
                                // field is marked. Email is tested before phone, so a message that
                                // names both marks only email, and a message that names neither
                                // marks the client id.
                                if (jo.getString("msg").toLowerCase().contains("email")) {
                                    etEmailId.requestFocus();
                                    etEmailId.setSelection(etEmailId.getText().toString().length());

                                    // Each branch restores the normal background and text colour
                                    // on the other two fields, so after repeated failures only the
                                    // latest culprit stays red.
                                    etEmailId.setBackgroundResource(R.drawable.et_bg_err);
                                    etEmailId.setTextColor(ResourcesCompat.getColor(getResources(), R.color.red, null));

                                    etClientId.setBackgroundResource(R.drawable.et_bg);
                                    etClientId.setTextColor(ResourcesCompat.getColor(getResources(), R.color.highOpacityBlack, null));

                                    etUserId.setBackgroundResource(R.drawable.et_bg);
                                    etUserId.setTextColor(ResourcesCompat.getColor(getResources(), R.color.highOpacityBlack, null));
                                } else if (jo.getString("msg").toLowerCase().contains("phone")) {
                                    etUserId.requestFocus();
                                    etUserId.setSelection(etUserId.getText().toString().length());

                                    etUserId.setBackgroundResource(R.drawable.et_bg_err);
                                    etUserId.setTextColor(ResourcesCompat.getColor(getResources(), R.color.red, null));

                                    etClientId.setBackgroundResource(R.drawable.et_bg);
                                    etClientId.setTextColor(ResourcesCompat.getColor(getResources(), R.color.highOpacityBlack, null));

                                    etEmailId.setBackgroundResource(R.drawable.et_bg);
                                    etEmailId.setTextColor(ResourcesCompat.getColor(getResources(), R.color.highOpacityBlack, null));
                                } else {
                                    etClientId.requestFocus();
                                    etClientId.setSelection(etClientId.getText().toString().length());

                                    etClientId.setBackgroundResource(R.drawable.et_bg_err);
                                    etClientId.setTextColor(ResourcesCompat.getColor(getResources(), R.color.red, null));

                                    etEmailId.setBackgroundResource(R.drawable.et_bg);
                                    etEmailId.setTextColor(ResourcesCompat.getColor(getResources(), R.color.highOpacityBlack, null));

                                    etUserId.setBackgroundResource(R.drawable.et_bg);
                                    etUserId.setTextColor(ResourcesCompat.getColor(getResources(), R.color.highOpacityBlack, null));
                                }
                            }
                        } catch (JSONException e) {
                            // Reached when the body is not valid JSON or a key is missing; the
                            // user sees the generic error text.
                            Log.e(TAG, "onSuccess: JE: " + e.getLocalizedMessage());
                            e.printStackTrace();
                            Toast.makeText(context, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                @Override
                public void onValidationError(AsyncCall.Response response) {
                    // All four failure callbacks ignore the response and show the same generic
                    // message.
                    Toast.makeText(context, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onException(AsyncCall.Response response) {
                    Toast.makeText(context, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFailure(AsyncCall.Response response) {
                    Toast.makeText(context, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onNetworkError(AsyncCall.Response response) {
                    Toast.makeText(context, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                }
            });
        } catch (JSONException e) {
            Log.e(TAG, "postDematLogin: " + e.getLocalizedMessage());
            e.printStackTrace();
        }
        postDematLoginCall.execute(Urls.postDematLoginUrl());
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Done goes through performClick, so it runs the same blank checks as tapping the register
        // button. Returning false leaves the event unconsumed.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            btRegister.performClick();
        }
        return false;
    }
}
