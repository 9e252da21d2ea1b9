/*
 * Lets the user send a subject and a summary as feedback. onAttach keeps the context and the host
 * Communicator, onCreateView sets up the header, and onViewCreated binds the two fields and the
 * submit button. A click on submit trims both fields and, only when neither is empty, passes them
 * to postFeedback. postFeedback cancels any earlier post and sends the two values as a JSON body
 * in a POST. A reply with status "1" shows the server's message and asks the host to go back.
 * Other outcomes show a toast, or for an unreadable reply only log, and leave the form as typed.
 */
package com.dorsalin.eutrend.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.dorsalin.eutrend.R;
import com.dorsalin.eutrend.application.AppClass;
import com.dorsalin.eutrend.apputils.Constants;
import com.dorsalin.eutrend.apputils.Urls;
import com.dorsalin.eutrend.interfaces.Communicator;
import com.dorsalin.eutrend.webServiceHelper.AsyncCall;

import org.json.JSONException;
import org.json.JSONObject;

public class Feedback extends Fragment implements View.OnClickListener {

    private static final String TAG = "Feedback";


    private Context context;
    private Communicator communicator;
    /**
     * Holds the latest post. postFeedback cancels it before sending again, and onDestroyView
     * cancels it when the view goes.
     */
    private AsyncCall postFeedbackCall;

    //views
    private EditText etSubject, etSummary;
    private TextView btSubmit;

    public Feedback() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // The host activity must implement Communicator or this cast throws ClassCastException;
        // onCreateView relies on it being set.
        this.communicator = (Communicator) context;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets the visibility flag to true while this screen is resumed; onPause sets it back to
        // false.
        AppClass.setApplicationVisibility(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        AppClass.setApplicationVisibility(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // inflate layout
        communicator.setDrawerEnabled(false);
        // Together with the drawer call above, sets up the host's chrome: action bar type 1,
        // header description hidden, header text and bottom navigation shown. CURRENTFRAG records
        // the screen name in shared static state.
        communicator.setActionBarType(1);
        communicator.showHeaderDesc(false);
        communicator.setHeaderText("Feedback");
        communicator.showBottomNav(true);
        Constants.CURRENTFRAG = "Feedback";
        return inflater.inflate(R.layout.fragment_feedback, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //init views and listeners
        initViews(view);
        initListeners();
    }

    @Override
    public void onDestroyView() {
        // An answer landing after the screen has gone would call getString on a detached fragment.
        if(postFeedbackCall!=null && !postFeedbackCall.isCancelled()) postFeedbackCall.cancel(true);
        super.onDestroyView();
    }

    private void initViews(View view){
        etSubject = view.findViewById(R.id.etSubject);
        etSummary = view.findViewById(R.id.etQuery);
        btSubmit = view.findViewById(R.id.btSubmit);
    }
    private void initListeners(){
        btSubmit.setOnClickListener(this);
    }
    private void postFeedback(String subject, String summary){
        //cancel a call still running
        if(postFeedbackCall!=null && !postFeedbackCall.isCancelled())
            postFeedbackCall.cancel(true);

        //add param to json object and pass to async call
        try {
            // Builds the body {"subject": ..., "summary": ...} from the trimmed text that onClick
            // passes in.
            JSONObject object = new JSONObject();
            object.put("subject",subject);
            object.put("summary",summary);
            postFeedbackCall = new AsyncCall(context, Constants.appData.getAuthKey(), true, "Please Wait", "POST", object.toString(), new AsyncCall.AsyncCallHelper() {
                @Override
                public void onSuccess(AsyncCall.Response response) {
                    try {
                        JSONObject obj = new JSONObject(response.getResponseBody());
                        // Only status "1" counts as success. The server's msg is shown, then
                        // goBack leaves this screen. The call is cancelled with the view, so
                        // Fragment.getString below runs only while the fragment is attached.
                        if(obj.getString("status").equals("1")){
                            Toast.makeText(context, obj.getString("msg"), Toast.LENGTH_SHORT).show();
                            communicator.goBack();
                        }else
                            Toast.makeText(context, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();

                    } catch (JSONException e) {
                        // An unreadable reply is only logged; no toast appears and the screen
                        // stays open.
                        e.printStackTrace();
                        Log.e(TAG, "onSuccess: " + e.getLocalizedMessage());
                    }
                }

                @Override
                public void onValidationError(AsyncCall.Response response) {
                    // Error callbacks show the response's message and leave both fields filled, so
                    // the user can submit again.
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
        }catch (JSONException e){
            e.printStackTrace();
            Log.e(TAG, "postFeedback: " + e.getLocalizedMessage());
        }

        // Starts the post; the callbacks above run when it completes.
        postFeedbackCall.execute(Urls.postFeedbackUrl());
    }

    @Override
    public void onClick(View view) {
        // Only btSubmit is registered with this listener, so it is the only case handled.
        switch (view.getId()){
            // When either trimmed field is empty the click does nothing and shows no message.
            case R.id.btSubmit:
                // Emptiness is checked after trimming, so a field of only spaces is not sent.
                if(!TextUtils.isEmpty(etSubject.getText().toString().trim()) && !TextUtils.isEmpty(etSummary.getText().toString().trim()))
                    postFeedback(etSubject.getText().toString().trim(), etSummary.getText().toString().trim());
                break;
        }
    }
}
