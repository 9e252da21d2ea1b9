/*
 * Lets a signed-in user send a subject and text as either a market query or other feedback. The
 * spinner sets queryType, and the submit handler requires both fields to be filled. postQueries
 * then sends them with the stored auth key to one of two URLs chosen by queryType. A status "1"
 * answer shows a confirmation and goes back to the previous screen, and onDestroyView cancels a
 * request still running.
 */
package com.dorsalin.eutrend.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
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

public class PostQueries extends Fragment implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    private static final String TAG = "PostQueries";

    /**
     * Host context from onAttach, used for the spinner adapter, toasts and AsyncCall.
     */
    private Context context;
    /**
     * The host activity cast in onAttach; it sets up the header and navigation and handles going
     * back.
     */
    private Communicator communicator;

    private EditText etSubject, etQuery;
    private TextView btSubmit;

    private AsyncCall postQueriesCall;

    /**
     * Spinner labels whose positions become queryType: position 0, "Market Query", and any other
     * position send to different endpoints.
     */
    private final String[] spArray = {"Market Query", "Other Query"};
    private Spinner spinner;

    /**
     * Zero-based spinner position, 0 until another item is picked; it is read when a request is
     * sent.
     */
    private volatile int queryType = 0;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // The host activity must implement Communicator, otherwise this cast throws
        // ClassCastException.
        communicator = (Communicator) context;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Marks the application visible while this screen is resumed; onPause clears the flag.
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
        communicator.setHeaderText("Query / Feedback");
        communicator.setActionBarType(1);
        communicator.showActionBar(true);
        communicator.showBottomNav(true);
        communicator.showHeaderDesc(false);
        // Records the current screen's name in a shared static field.
        Constants.CURRENTFRAG = "Query / Feedback";
        return inflater.inflate(R.layout.fragment_post_queries, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initViews(view);
        initListeners();

        // Needs context from onAttach and the spinner from initViews, so it has to run after
        // initViews.
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(context, R.layout.row_spinner, spArray);
        arrayAdapter.setDropDownViewResource(R.layout.row_spinner_dropdown);
        spinner.setAdapter(arrayAdapter);
    }

    @Override
    public void onDestroyView() {
        // An answer after the screen has gone would toast and go back from the screen now shown.
        if (postQueriesCall != null && !postQueriesCall.isCancelled()) postQueriesCall.cancel(true);
        super.onDestroyView();
    }

    private void initViews(View view) {
        etSubject = view.findViewById(R.id.etSubject);
        etQuery = view.findViewById(R.id.etQuery);
        btSubmit = view.findViewById(R.id.btSubmit);
        spinner = view.findViewById(R.id.spinner);
    }

    private void initListeners() {
        btSubmit.setOnClickListener(this);
        spinner.setOnItemSelectedListener(this);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId()) {
            case R.id.btSubmit:

                // Both fields are trimmed before the check and before sending, so whitespace-only
                // text counts as empty; for example, a subject of "  " gets the fill-all-fields
                // toast.
                if(etQuery.getText().toString().trim().length() > 0 && etSubject.getText().toString().trim().length() > 0)
                    postQueries(etSubject.getText().toString().trim(), etQuery.getText().toString().trim());
                else
                    Toast.makeText(context, "Please fill all the fields", Toast.LENGTH_SHORT).show();

                break;
        }
    }

    /**
     * Cancels an earlier request that is still running, then posts subject and summary as JSON
     * with the stored auth key.
     */
    private void postQueries(String subject, String summary) {
        if (postQueriesCall != null && !postQueriesCall.isCancelled())
            postQueriesCall.cancel(true);
        try {
            JSONObject object = new JSONObject();
            object.put("subject", subject);
            object.put("summary", summary);

            postQueriesCall = new AsyncCall(context, Constants.appData.getAuthKey(),
                    true, "Please Wait", "POST", object.toString(), new AsyncCall.AsyncCallHelper() {
                @Override
                public void onSuccess(AsyncCall.Response data) {
                    try {
                        JSONObject object = new JSONObject(data.getResponseBody());
                        // Only status "1" confirms and goes back; any other status changes nothing
                        // on screen.
                        if (object.getString("status").equals("1"))
                        {
                            Toast.makeText(context, "Your query was successfully submitted", Toast.LENGTH_SHORT).show();
                            communicator.goBack();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.e(TAG, "onSuccess: JE: "+e.getLocalizedMessage());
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

            // queryType 0 goes to the queries URL; any other value, in practice position 1 ("Other
            // Query"), goes to the feedback URL.
            if(queryType == 0)
                postQueriesCall.execute(Urls.postQueriesUrl());
            else
                postQueriesCall.execute(Urls.postFeedbackUrl());

        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "postQueries: JE: "+e.getLocalizedMessage());
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        queryType = position;
        Log.e(TAG, "onItemSelected: "+queryType);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
