/*
 * Adds nothing of its own. The constructor hands the list to RvResultCalenderAdapter, which does
 * all of the binding.
 */
package com.dorsalin.eutrend.adapters;

import com.dorsalin.eutrend.models.CompanyListModel;

import java.util.List;

/**
 * Shows the companies of one searched date. The rows are the same as RvResultCalenderAdapter's.
 */
public class RvCompanyListAdapter extends RvResultCalenderAdapter {

    public RvCompanyListAdapter(List<CompanyListModel> list) {
        super(list);
    }

}
