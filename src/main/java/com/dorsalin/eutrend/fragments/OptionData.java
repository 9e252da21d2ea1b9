/*
 * Inflates the fragment_option_data layout and adds no logic, arguments or state of its own.
 */
package com.dorsalin.eutrend.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.dorsalin.eutrend.R;

public class OptionData extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_option_data, container, false);
    }
}
