/*
 * Shows one text passed in by the fragment that opens it, on a page whose header and navigation it
 * sets up through the host's Communicator. onCreateView configures the host and records the page
 * name before inflating, and onViewCreated then puts the CORPORATE_ACTION_NOTE argument into the
 * single TextView.
 */
package com.dorsalin.eutrend.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.dorsalin.eutrend.R;
import com.dorsalin.eutrend.application.AppClass;
import com.dorsalin.eutrend.apputils.Constants;
import com.dorsalin.eutrend.interfaces.Communicator;

@SuppressWarnings("ALL")
public class CorporateActionNote extends Fragment {

    private static final String TAG = "CorporateActionNote";
    private Communicator communicator;
    /**
     * Stays empty when the fragment was created without arguments.
     */
    private String text = "";
    private Context context;
    private TextView tv;

    @SuppressWarnings("ALL")
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
        // The host must implement Communicator, or this cast throws during attach.
        communicator = (Communicator) context;
    }

    @Override
    public void onResume() {
        super.onResume();
        AppClass.setApplicationVisibility(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        AppClass.setApplicationVisibility(false);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        communicator.setActionBarType(1);
        communicator.setDrawerEnabled(false);
        communicator.showHeaderDesc(false);
        communicator.showBottomNav(true);
        communicator.setHeaderText("Corporate Action Note");
        // A static field shared across the app, so whichever page set it last is what it holds.
        Constants.CURRENTFRAG = "Corporate Action Note";
        return inflater.inflate(R.layout.fragment_text, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // Bundle.getString returns null when the key is absent, and that null then goes to
            // setText.
            text = bundle.getString("CORPORATE_ACTION_NOTE");
        }

        tv.setText(text);
    }

    private void initViews(@NonNull View view) {
        tv = view.findViewById(R.id.tv);
    }
}
