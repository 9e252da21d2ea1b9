/*
 * Robolectric tests of the Result Corner screen, which is opened from dashboard tile 7. The
 * calendar page lists today's results and answers a company search or a date search with a dialog.
 * The declared and review tabs list what the server holds, and a review row starts an activity for
 * its PDF. Each test resets the shared StubServer and logs in before it starts, and stops the app
 * after. Server content is set before open() so that the first load sees it; the empty-server test
 * sets content only after that load, so only a pull to refresh can show it.
 */
package com.dorsalin.eutrend.jobs;

import static com.dorsalin.eutrend.jobs.Screens.json;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dorsalin.eutrend.AppHost;
import com.dorsalin.eutrend.R;
import com.dorsalin.eutrend.StubServer;
import com.dorsalin.eutrend.activities.RootActivity;
import com.dorsalin.eutrend.fragments.ResultCalender;
import com.dorsalin.eutrend.fragments.ResultCorner;
import com.dorsalin.eutrend.fragments.ResultDeclared;
import com.dorsalin.eutrend.fragments.ResultReview;
import com.dorsalin.eutrend.models.CompanyListModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ResultCornerTest {
    /**
     * StubServer.get() gives the same server object to every test, so logIn resets it first and
     * content set by an earlier test does not carry over.
     */
    private final StubServer server = StubServer.get();

    @Before
    public void logIn() {
        server.reset();
        AppHost.logIn(false);
    }

    @After
    public void stop() {
        AppHost.stop();
    }

    /** A calendar with two results today and one in three days. */
    private void calendar() {
        // The {{today}} markers are left in the text for the server to fill, so the rows move with
        // the day the tests run. Two rows fall today, one with a time part and one without, and
        // one falls three days on. That is why today's list expects 2 rows and the Sample Power
        // search shows today plus three.
        server.content("getResultCalendar", json("{'result_calendar':["
                + "{'security_code':'500001','security_name':'EXAMPLEIND','company_name':'Example Industries Ltd','result_date':'{{today}}'},"
                + "{'security_code':'500002','security_name':'SAMPLEPOWER','company_name':'Sample Power Ltd','result_date':'{{today+3}} 00:00:00'},"
                + "{'security_code':'500003','security_name':'DEMOFOODS','company_name':'Demo Foods Ltd','result_date':'{{today}} 00:00:00'}]}"));
    }

    /** Starts the app and opens the Result Corner tile. */
    private static ResultCorner open() {
        RootActivity activity = AppHost.start().get();
        // Row 7 of the dashboard list is the Result Corner tile, and the screen that shows after
        // the tap is cast to it.
        AppHost.tap(AppHost.row(activity.findViewById(R.id.rvDashboard), 7));
        return (ResultCorner) AppHost.screen(activity);
    }

    private static String shown(LocalDate date) {
        // This is the form the dialogs show, for example 2024-03-17 becomes "17/03/2024".
        return date.format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));
    }

    @Test
    public void calenderListsTodaysResultsAndTheSearchShowsThePickedCompanysDate() {
        calendar();
        View calender = Screens.page(open(), ResultCalender.class);
        RecyclerView today = calender.findViewById(R.id.rvResultCalender);
        // The list fills after an asynchronous load, so the test waits for exactly the two rows
        // dated today and leaves out SAMPLEPOWER, three days on.
        AppHost.idleUntil("today's results", () -> today.getAdapter().getItemCount() == 2);
        // The heading comes first, then each row's company, symbol and code in server order.
        assertEquals(List.of("Today's Result Calendar", "Example Industries Ltd", "EXAMPLEIND", "500001", "Demo Foods Ltd", "DEMOFOODS", "500003"),
                Screens.texts(calender));

        AutoCompleteTextView search = calender.findViewById(R.id.actvSearch);
        // The lower-case "sample" must narrow the suggestions to just Sample Power Ltd before pick
        // taps it.
        pick(search, "sample", "Sample Power Ltd");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(List.of("Company", "Sample Power Ltd", "Result date", shown(LocalDate.now().plusDays(3)), "OK"),
                Screens.texts(dialog.getWindow().getDecorView()));
        AppHost.tap(dialog.findViewById(R.id.btOk));
        assertFalse(dialog.isShowing());
        // After OK the search box is empty again.
        assertEquals("", search.getText().toString());

        // For "zzz" the single suggestion carries the not-found message as its company name, so
        // that message is the text pick waits for.
        pick(search, "zzz", "The result you're looking for, either date is not declared or result is already published");
        // Picking the message row opens no new dialog, so the latest dialog is still the one
        // closed by OK.
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void calenderDateSearchListsThatDaysCompaniesOrSaysThereAreNone() {
        calendar();
        View calender = Screens.page(open(), ResultCalender.class);
        AppHost.idleUntil("today's results", () -> ((RecyclerView) calender.findViewById(R.id.rvResultCalender)).getAdapter().getItemCount() == 2);

        LocalDate inThreeDays = LocalDate.now().plusDays(3);
        // Picking today plus three lists only Sample Power, the one row dated then.
        Dialog results = searchByDate(calender, inThreeDays);
        assertEquals(List.of("Date: " + shown(inThreeDays), "Sample Power Ltd", "SAMPLEPOWER", "500002", "Close"),
                Screens.texts(results.getWindow().getDecorView()));
        AppHost.tap(results.findViewById(R.id.btClose));
        assertFalse(results.isShowing());

        LocalDate tomorrow = LocalDate.now().plusDays(1);
        // Tomorrow has no rows, so the dialog shows only the no-results line and Close.
        assertEquals(List.of("Date: " + shown(tomorrow), "No results are scheduled on this date.", "Close"),
                Screens.texts(searchByDate(calender, tomorrow).getWindow().getDecorView()));
    }

    @Test
    public void declaredAndReviewListTheirResultsAndAReviewOpensItsReport() {
        // The summary arrives as HTML and is expected as plain text. 16:30:00 is expected as
        // "04:30:00 PM", a 12-hour clock with seconds.
        server.content("getResultDeclared", json("{'result_declared':[{'id':'21','summary':'<p>Q3: PAT up 7.3%</p>','date':'2024-03-14 16:30:00'}]}"));
        server.content("getResultReview", json("{'result_review':[{'id':'11','report':'" + server.fileUrl("q3.pdf")
                + "','summary':'Q3 review','updated_at':'2024-03-14 19:00:00'}]}"));
        ResultCorner corner = open();

        // Tab 1 is the declared page and tab 2 the review page.
        Screens.tab(corner.requireView(), 1);
        View declared = Screens.page(corner, ResultDeclared.class);
        // The test waits for the summary text to appear rather than for a row count.
        AppHost.idleUntil("the declared results", () -> Screens.texts(declared).contains("Q3: PAT up 7.3%"));
        assertEquals(List.of("Q3: PAT up 7.3%", "14/03/2024", "04:30:00 PM"), Screens.texts(declared));

        Screens.tab(corner.requireView(), 2);
        RecyclerView rows = Screens.page(corner, ResultReview.class).findViewById(R.id.rvResultReview);
        AppHost.idleUntil("the reviews", () -> rows.getAdapter().getItemCount() == 1);
        assertEquals(List.of("Q3 review", "14/03/2024", "07:00:00 PM"), Screens.texts(rows));
        AppHost.tap(AppHost.row(rows, 0));
        // The started intent carries the report URL as its data and the PDF type.
        Intent report = Screens.nextIntent("the report");
        assertEquals(server.fileUrl("q3.pdf"), report.getDataString());
        assertEquals("application/pdf", report.getType());
    }

    @Test
    public void anEmptyServerShowsNoDataAndAPullLoadsWhatTheServerHoldsSince() {
        // No content is set, so every page gets nothing from its first load.
        ResultCorner corner = open();
        // page() returns null for a page whose view is not created, so the last tab is picked
        // before the three pages are looked up.
        Screens.tab(corner.requireView(), 2);
        View calender = Screens.page(corner, ResultCalender.class), declared = Screens.page(corner, ResultDeclared.class),
                review = Screens.page(corner, ResultReview.class);
        // The declared and review pages show their llNoData view. The calendar is judged done once
        // its refresh spinner has stopped.
        AppHost.idleUntil("the empty states", () -> declared.findViewById(R.id.llNoData).isShown() && review.findViewById(R.id.llNoData).isShown()
                && !((SwipeRefreshLayout) calender.findViewById(R.id.swp)).isRefreshing());

        calendar();
        server.content("getResultDeclared", json("{'result_declared':[{'id':'1','summary':'Declared','date':'2024-03-14 16:30:00'}]}"));
        server.content("getResultReview", json("{'result_review':[{'id':'1','report':'NA','summary':'Review','updated_at':'2024-03-14 19:00:00'}]}"));
        // Map.of gives no set order, but each page is pulled and waited on by itself, so the order
        // does not matter.
        Map<View, String> expected = Map.of(calender, "Example Industries Ltd", declared, "Declared", review, "Review");
        expected.forEach((page, text) -> {
            Screens.pull(page.findViewById(R.id.swp));
            AppHost.idleUntil(text, () -> Screens.texts(page).contains(text));
        });
    }

    /** Taps the calendar button, sets the date on the picker, presses its positive button; the dialog that answers. */
    private static Dialog searchByDate(View calender, LocalDate date) {
        AppHost.tap(calender.findViewById(R.id.btCalendar));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so March (3) is passed as 2.
        picker.getDatePicker().updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        AppHost.tap(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        // The latest dialog after the positive button is the one the app opened in answer to the
        // date.
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Types the text in the search box and taps the first suggestion once it is the one expected. Robolectric shows
     * no drop-down (its ListPopupWindow never shows), so the tap goes to the box's item listener as the drop-down's
     * does, from a list of the same suggestions.
     */
    private static void pick(AutoCompleteTextView search, String typed, String expected) {
        search.setText(typed);
        ListAdapter suggestions = search.getAdapter();
        // Filtering runs asynchronously, so the test waits until exactly one suggestion is left
        // and it is the expected company.
        AppHost.idleUntil("the suggestion " + expected, () -> suggestions.getCount() == 1
                && ((CompanyListModel) suggestions.getItem(0)).getCompanyName().equals(expected));
        ListView dropDown = new ListView(search.getContext());
        dropDown.setAdapter(suggestions);
        // A ListView built here with the same adapter stands in for the drop-down. Row 0's view,
        // position and id go to the box's item listener as a real tap would send them.
        search.getOnItemClickListener().onItemClick(dropDown, suggestions.getView(0, null, dropDown), 0, suggestions.getItemId(0));
        // Lets whatever the listener posted, such as a dialog, run before the caller checks.
        AppHost.idle();
    }
}
