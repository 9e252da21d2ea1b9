/*
 * Fetches the result calendar from the server and shows only the entries whose result date
 * contains today's date, while a search box and a date picker work over the full fetched set.
 * onViewCreated wires the views and starts the first fetch, and swipe-to-refresh repeats the same
 * fetch. getResultCalender refills two shared lists: `list` holds every entry and `todaysList`
 * holds today's subset, which backs the main adapter. Picking a date opens a dialog built by
 * filtering `list`, and picking a search suggestion opens a dialog with that company's result
 * date. Before a new request starts, and when the view is destroyed, any request still running is
 * cancelled.
 */
package com.dorsalin.eutrend.fragments;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dorsalin.eutrend.R;
import com.dorsalin.eutrend.adapters.ActvSearchCompanyAdapter;
import com.dorsalin.eutrend.adapters.RvCompanyListAdapter;
import com.dorsalin.eutrend.adapters.RvResultCalenderAdapter;
import com.dorsalin.eutrend.application.AppClass;
import com.dorsalin.eutrend.apputils.Constants;
import com.dorsalin.eutrend.apputils.Urls;
import com.dorsalin.eutrend.interfaces.Communicator;
import com.dorsalin.eutrend.models.CompanyListModel;
import com.dorsalin.eutrend.webServiceHelper.AsyncCall;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResultCalender extends Fragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener
{
    private final static String TAG = "ResultCalender";
    private Communicator communicator;
    private Context context;
    private RvResultCalenderAdapter adapter;
    private SwipeRefreshLayout swp;
    private ActvSearchCompanyAdapter suggestionAdapter;
    private RecyclerView rvResultCalender;
    private AutoCompleteTextView actvSearch;
    private ImageView btCalendar;
    private TextView tvCurrentDate;
    /**
     * Date the picker opens on, set to today in onViewCreated; a date the user picks does not
     * change it.
     */
    private int mYear, mMonth, mDay;
    /**
     * `list` holds every entry from the last parse and feeds the suggestions and the date dialog,
     * and `todaysList` holds only today's entries. Both are final and are cleared and refilled in
     * place, so the main adapter, which receives todaysList once, always sees the current
     * contents.
     */
    private final List<CompanyListModel> list = new ArrayList<>(), todaysList = new ArrayList<>();
    /**
     * Handle to the request in flight, cancelled before a new request starts and in onDestroyView.
     */
    private AsyncCall getResultCalendarCall;
    /**
     * Zero-padded year-month-day fixed when the fragment object is created, so it does not roll
     * over at midnight while the fragment lives; it is matched with contains, so a result_date
     * that carries a time after the date still matches.
     */
    private final String currentDate = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(Calendar.getInstance().getTime());

    @Override
    public void onAttach(@NonNull Context context)
    {
        super.onAttach(context);
        this.context = context;
        // The cast throws ClassCastException if the host context does not implement Communicator.
        this.communicator = (Communicator) context;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        AppClass.setApplicationVisibility(true);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        AppClass.setApplicationVisibility(false);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_result_calender, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        initListeners();
        // If the pager recreates this view, entries from the old view are dropped before the new
        // fetch.
        list.clear();
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
        rvResultCalender.setLayoutManager(new LinearLayoutManager(context));
        // The RecyclerView is bound to todaysList, so it shows only today's results; the rest are
        // reached through search and the date dialog.
        adapter = new RvResultCalenderAdapter(todaysList);
        rvResultCalender.setAdapter(adapter);
        // Shows the refresh spinner and loads the data the first time.
        getResultCalender(0);
    }

    @Override
    public void onDestroyView()
    {
        // An answer that comes after the view has gone would update dead views.
        if(getResultCalendarCall != null && !getResultCalendarCall.isCancelled())
            getResultCalendarCall.cancel(true);
        super.onDestroyView();
    }

    private void initViews(View view)
    {
        actvSearch = view.findViewById(R.id.actvSearch);
        tvCurrentDate = view.findViewById(R.id.tvCurrentDate);
        rvResultCalender = view.findViewById(R.id.rvResultCalender);
        btCalendar = view.findViewById(R.id.btCalendar);
        swp = view.findViewById(R.id.swp);
        // The heading stays on today's calendar, because a picked date opens a dialog instead of
        // replacing this list.
        tvCurrentDate.setText(getString(R.string.todays_result_calendar));
    }

    private void initListeners()
    {
        swp.setOnRefreshListener(this);
        btCalendar.setOnClickListener(this);
    }

    @Override
    public void onRefresh()
    {
        getResultCalender(0);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btCalendar:
            {
                DatePickerDialog datePickerDialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener()
                {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
                    {
                        // monthOfYear is zero-based, so 1 is added; month 0 with day 7 becomes
                        // "01" and "07", which gives the same yyyy-MM-dd shape as currentDate and
                        // the server dates that the dialog matches with contains.
                        String date = String.format(Locale.ENGLISH, "%d" + "-" + "%02d" + "-" + "%02d", year, monthOfYear + 1, dayOfMonth);
                        showSearchByDateDialog(date);
                    }
                }, mYear, mMonth, mDay);
                datePickerDialog.show();
                break;
            }
        }
    }

    private void getResultCalender(int current_page_no)
    {
        // Cancelling the previous call keeps two responses from both rewriting the lists; the
        // isCancelled check skips a call that is already cancelled.
        if(getResultCalendarCall != null && !getResultCalendarCall.isCancelled())
            getResultCalendarCall.cancel(true);

        // A swipe has already started the spinner; the first load from onViewCreated has not, so
        // it is started here.
        if(!swp.isRefreshing())
            swp.setRefreshing(true);

        getResultCalendarCall = new AsyncCall(context, Constants.appData.getAuthKey(), false, "", "GET", "", new AsyncCall.AsyncCallHelper()
        {
            @Override
            public void onSuccess(AsyncCall.Response response)
            {
                swp.setRefreshing(false);
                // A null response only stops the spinner, and the lists and the view keep their
                // previous content.
                if (response != null)
                {
                    try
                    {
                        JSONObject rootJSONObject = new JSONObject(response.getResponseBody());
                        // If status is not 1, the lists are not cleared, but the adapter is still
                        // notified and the suggestions are rebuilt from the old `list`.
                        if (rootJSONObject.getInt("status") == 1)
                        {
                            JSONObject payloadJsonObject = rootJSONObject.getJSONObject("payload");
                            JSONArray resultCalendarJsonArray = payloadJsonObject.getJSONArray("result_calendar");
                            int length = resultCalendarJsonArray.length();
                            // Both lists are cleared before the refill, so a refresh replaces the
                            // old entries instead of appending to them.
                            list.clear();
                            todaysList.clear();
                            for (int i = 0; i < length; i++)
                            {
                                JSONObject obj = resultCalendarJsonArray.getJSONObject(i);
                                CompanyListModel model = new CompanyListModel();
                                // Each getString throws JSONException if its key is missing, which
                                // ends the loop and jumps to the catch block.
                                model.setSecurityCode(obj.getString("security_code"));
                                model.setSecurityName(obj.getString("security_name"));
                                model.setCompanyName(obj.getString("company_name"));
                                model.setResultDate(obj.getString("result_date"));
                                list.add(model);

                                // The same model object goes into both lists, and contains lets a
                                // date-and-time value count as today.
                                if(obj.getString("result_date").contains(currentDate))
                                    todaysList.add(model);
                            }
                        }
                        adapter.notifyDataSetChanged();
                        // The suggestion adapter is rebuilt over the new `list` after every parse,
                        // and the click listener is set again with it.
                        suggestionAdapter = new ActvSearchCompanyAdapter(context, list);
                        actvSearch.setAdapter(suggestionAdapter);
                        actvSearch.setOnItemClickListener((parent, view, position, id) -> {
                            CompanyListModel picked = (CompanyListModel) parent.getItemAtPosition(position);
                            // A picked entry whose company name is exactly this message opens no
                            // dialog; any other entry opens the company dialog.
                            if (!picked.getCompanyName().equals("The result you're looking for, either date is not declared or result is already published"))
                                showSearchByCompanyDialog(picked);
                        });

                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                        Log.e(TAG, "onSuccess: " + e.getLocalizedMessage());
                        // The list may be cleared or part-filled by now: the view follows it, and the
                        // user is told.
                        adapter.notifyDataSetChanged();
                        Toast.makeText(context, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onValidationError(AsyncCall.Response response)
            {
                swp.setRefreshing(false);
                // Each error callback stops the spinner and shows the response's message, leaving
                // the lists and the view as they were.
                Toast.makeText(context, response.getErrorMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onException(AsyncCall.Response response)
            {
                swp.setRefreshing(false);
                Toast.makeText(context, response.getErrorMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(AsyncCall.Response response)
            {
                swp.setRefreshing(false);
                Toast.makeText(context, response.getErrorMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNetworkError(AsyncCall.Response response)
            {
                swp.setRefreshing(false);
                Toast.makeText(context, response.getErrorMessage(), Toast.LENGTH_SHORT).show();
            }
        });
        getResultCalendarCall.execute(Urls.getResultCalendarUrl());
    }

    /**
     * Filters `list` with contains on the result date and shows the matches in a dialog that
     * neither back nor an outside touch can cancel, which leaves btClose as the way to close it.
     */
    private void showSearchByDateDialog(String date)
    {
        List<CompanyListModel> dateMatches = new ArrayList<>();
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_search_by_date, null);
        alertDialog.setView(dialogView);
        alertDialog.setCancelable(false);
        final AlertDialog dialog = alertDialog.create();
        dialog.setCanceledOnTouchOutside(false);
        // The dialog is shown before it is filled, which still works because the views below are
        // found inside dialogView, which is already attached to it.
        dialog.show();

        // Only entries from the last successful fetch are searched; before any fetch, `list` is
        // empty and the dialog shows the no-result text.
        for (int i = 0; i < list.size(); i++)
        {
            CompanyListModel model = list.get(i);
            if(model.getResultDate().contains(date))
                dateMatches.add(model);
        }
        Log.e(TAG, "showSearchByDateDialog: " + date + "\t" + dateMatches.size());
        TextView tvHeading = dialogView.findViewById(R.id.tvHeading);
        TextView tvNoResult = dialogView.findViewById(R.id.tvNoResult);
        RecyclerView rvCompanyList = dialogView.findViewById(R.id.rvCompanyList);
        TextView btClose = dialogView.findViewById(R.id.btClose);
        tvHeading.setText(String.format(Locale.ENGLISH, "Date: %s", Constants.getDate(date)));
        RvCompanyListAdapter companyListAdapter = new RvCompanyListAdapter(dateMatches);
        rvCompanyList.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        rvCompanyList.setVerticalScrollBarEnabled(true);
        rvCompanyList.setAdapter(companyListAdapter);

        // With no matches, the list is hidden and the no-result text is shown; otherwise the
        // reverse.
        if(dateMatches.size() == 0)
        {
            rvCompanyList.setVisibility(View.GONE);
            tvNoResult.setVisibility(View.VISIBLE);
        }
        else
        {
            tvNoResult.setVisibility(View.GONE);
            rvCompanyList.setVisibility(View.VISIBLE);
        }

        btClose.setOnClickListener(v -> {
            dialog.dismiss();
        });
    }

    private void showSearchByCompanyDialog(CompanyListModel model)
    {
        // The keyboard left open by the search box is hidden before the dialog opens.
        Constants.hideKeyBoard(context, getView());
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_search_by_company, null);
        alertDialog.setView(dialogView);
        alertDialog.setCancelable(false);
        final AlertDialog dialog = alertDialog.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        TextView tvCompany = dialogView.findViewById(R.id.tv_company);
        TextView tvDate = dialogView.findViewById(R.id.tv_date);
        TextView btOk = dialogView.findViewById(R.id.btOk);

        tvCompany.setText(model.getCompanyName());
        // Splits at the first whitespace; a value with no whitespace stays whole at index 0, so
        // date[0] always exists.
        String [] date = model.getResultDate().split("\\s");
        tvDate.setText(Constants.getDate(date[0]));

        btOk.setOnClickListener(v -> {
            dialog.dismiss();
            // Clearing the search box on OK means the next search starts empty.
            actvSearch.setText("");
        });
    }
}
