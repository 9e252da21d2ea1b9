/*
 * Gives eco news its own adapter type while reusing RvCabinetNewsAdapter unchanged; the
 * constructor hands the list and click helper straight to it.
 */
package com.dorsalin.eutrend.adapters;

import com.dorsalin.eutrend.models.CabinetNewsModel;

import java.util.List;

/**
 * Shows eco news rows. The rows and the click contract are the same as RvCabinetNewsAdapter's.
 */
public class RvEcoNewsAdapter extends RvCabinetNewsAdapter {

    public RvEcoNewsAdapter(List<CabinetNewsModel> list, OnClickHelper helper) {
        super(list, helper);
    }

}
