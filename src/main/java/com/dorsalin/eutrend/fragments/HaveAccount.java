/*
 * Asks whether the user already has an account and routes the answer through the host's
 * Communicator: Yes opens AlreadyRegistered and No opens NewUser. Before its view is inflated, it
 * hides the action bar and bottom navigation, disables the drawer and records its name in
 * Constants.CURRENTFRAG.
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

public class HaveAccount extends Fragment implements View.OnClickListener {

    private TextView btYes;
    private TextView btNo;
    private Communicator communicator;
    private Context context;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
        // The host activity must implement Communicator, since onCreateView and onClick call it;
        // any other host fails here with a ClassCastException.
        communicator = (Communicator) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Relies on onAttach having set communicator, which the fragment lifecycle runs before
        // onCreateView.
        communicator.showActionBar(false);
        communicator.showBottomNav(false);
        communicator.setDrawerEnabled(false);
        Constants.CURRENTFRAG = "HAVE ACCOUNT";

        return inflater.inflate(R.layout.fragment_have_account, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The application visibility flag is true while this screen is resumed and false after
        // onPause.
        AppClass.setApplicationVisibility(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        AppClass.setApplicationVisibility(false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        initListeners();
    }

    private void initViews(@NonNull View view) {
        btNo = view.findViewById(R.id.btNo);
        btYes = view.findViewById(R.id.btYes);
    }

    private void initListeners() {
        btYes.setOnClickListener(this);
        btNo.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btYes:
                // The second argument is the tag string passed to openFragment along with the new
                // fragment.
                communicator.openFragment(new AlreadyRegistered(),"ALREADY REGISTERED");
                break;

            case R.id.btNo:
                communicator.openFragment(new NewUser(),"NEW USER");
                break;
        }
    }
}
