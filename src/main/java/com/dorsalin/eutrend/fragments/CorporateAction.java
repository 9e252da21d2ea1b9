/*
 * Shows the corporate action entries fetched from the server, plus a side drawer of buttons whose
 * links come from the same response. onViewCreated wires the views and the drawer animation, binds
 * the adapter to actionList, then starts getCorporateAction. Pull-to-refresh repeats the fetch and
 * cancels any call still running. A successful answer rebuilds both actionList, which the adapter
 * shows, and menuList, which onClick reads by position, so both lists are state shared between the
 * network callback and the click handlers. A tapped item or one of seven menu buttons hands a link
 * to Constants.openExternal, while the note button opens CorporateActionNote with the text of menu
 * entry 7 through the host's Communicator.
 */
package com.dorsalin.eutrend.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dorsalin.eutrend.R;
import com.dorsalin.eutrend.adapters.RvCorporateActionAdapter;
import com.dorsalin.eutrend.application.AppClass;
import com.dorsalin.eutrend.apputils.Constants;
import com.dorsalin.eutrend.apputils.Urls;
import com.dorsalin.eutrend.interfaces.Communicator;
import com.dorsalin.eutrend.models.CorporateActionMenuModel;
import com.dorsalin.eutrend.models.CorporateActionModel;
import com.dorsalin.eutrend.webServiceHelper.AsyncCall;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("ALL")
public class CorporateAction extends Fragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, RvCorporateActionAdapter.OnItemClickHelper {

    private static final String TAG = "CorporateAction";
    private DrawerLayout drawerLayout;
    private LinearLayout drawer;
    private LinearLayout llNoData;
    private ImageView btDrawer;
    private SwipeRefreshLayout swp;
    private TextView btOpenOffer, btMerger, btBuyBack, btDividend, btBonus, btRights, btOfs, btNote;
    private RecyclerView rvCorporateAction;
    /**
     * Created once per view in onViewCreated over actionList; the success and error paths call
     * notifyDataSetChanged on it after changing that list.
     */
    private RvCorporateActionAdapter adapter;
    /**
     * Menu entries, kept in server order. onClick reads them by fixed index 0 to 7. A button whose
     * entry is missing (before the first load, after a failed one, or from a shorter menu) has no
     * link, and the note is then blank.
     */
    private final List<CorporateActionMenuModel> menuList = new ArrayList<>();
    /**
     * Given to the adapter and rebuilt in place on each successful load; onItemClick reads it at
     * the clicked position.
     */
    private final List<CorporateActionModel> actionList = new ArrayList<>();
    /**
     * The request in flight, kept so that a new refresh or the view's teardown can cancel it.
     */
    private AsyncCall getCorporateActionCall;
    /**
     * Set in onAttach; used for the layout manager, the dp conversion, toasts and opening links.
     */
    private Context context;
    private Communicator communicator;

    @SuppressWarnings("ALL")
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
        // The host must implement Communicator, or this cast throws ClassCastException during
        // attach.
        communicator = (Communicator) context;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Marks the app visible while this page is resumed; onPause clears the flag again.
        AppClass.setApplicationVisibility(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        AppClass.setApplicationVisibility(false);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_corporate_action, container, false);
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        initListeners();
        // menuList outlives the view, so each new view starts with no menu, and the buttons use
        // their fallbacks until this view's first load succeeds.
        menuList.clear();
        // A transparent scrim leaves the content behind the open drawer undimmed.
        drawerLayout.setScrimColor(Color.TRANSPARENT);
        // Unlocked, so the drawer can be swiped open as well as opened with btDrawer.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, drawer);
        drawerLayout.addDrawerListener(new ActionBarDrawerToggle(getActivity(), drawerLayout, R.string.open, R.string.close) {
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // Pixels of drawer shown: a 300 px wide drawer at slideOffset 0.5 gives 150, and
                // the button is shifted left by that much so it moves with the drawer.
                float moveFactor = drawerView.getWidth() * slideOffset;
                // While the drawer counts as open the button shows the menu icon; otherwise it
                // shows the close icon and sits a further 24 dp to the left.
                if (drawerLayout.isDrawerOpen(drawer)) {
                    btDrawer.setImageDrawable(getResources().getDrawable(R.drawable.ic_menu, null));
                    btDrawer.setTranslationX(-moveFactor);
                } else {
                    btDrawer.setImageDrawable(getResources().getDrawable(R.drawable.ic_close, null));
                    btDrawer.setTranslationX(-moveFactor - Constants.dpToPx(context, 24));
                }
                // Keeps ActionBarDrawerToggle's own slide handling after the button has been
                // moved.
                super.onDrawerSlide(drawerView, slideOffset);
            }

            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }

            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }
        });

        rvCorporateAction.setLayoutManager(new LinearLayoutManager(context));
        // Built over actionList, so the callback only has to refill that list and notify.
        adapter = new RvCorporateActionAdapter(actionList, CorporateAction.this);
        rvCorporateAction.setAdapter(adapter);

        // First load; onRefresh calls the same method later.
        getCorporateAction();
    }

    @Override
    public void onDestroyView() {
        // An answer that comes after the view has gone would update dead views.
        if (getCorporateActionCall != null && !getCorporateActionCall.isCancelled()) {
            getCorporateActionCall.cancel(true);
        }
        super.onDestroyView();
    }

    private void getCorporateAction() {
        // Only one request runs at a time: one still running from an earlier refresh is cancelled
        // before the field is replaced.
        if (getCorporateActionCall != null && !getCorporateActionCall.isCancelled()) {
            getCorporateActionCall.cancel(true);
        }
        // The pull gesture already shows the spinner; the first load has to start it here.
        if (!swp.isRefreshing()) {
            swp.setRefreshing(true);
        }
        // A GET sent with the stored auth key; every callback below stops the spinner first,
        // whatever the outcome.
        getCorporateActionCall = new AsyncCall(context, Constants.appData.getAuthKey(), false, "", "GET", "", new AsyncCall.AsyncCallHelper() {
            @SuppressLint("NotifyDataSetChanged")
            @Override
            public void onSuccess(AsyncCall.Response response) {
                swp.setRefreshing(false);
                // A null response leaves the lists and the views as they were.
                if (response != null) {
                    try {
                        JSONObject object = new JSONObject(response.getResponseBody());
                        // Any status other than 1 only logs the server's msg and keeps the old
                        // lists.
                        if (object.getInt("status") == 1) {
                            JSONObject payloadObject = object.getJSONObject("payload");
                            JSONArray actionArray = payloadObject.getJSONArray("action");
                            int actionLength = actionArray.length();
                            // Cleared only after payload and its action array have been read, so a
                            // response missing either one throws first and keeps the old entries.
                            actionList.clear();
                            for (int i = 0; i < actionLength; i++) {
                                JSONObject actionObject = actionArray.getJSONObject(i);
                                CorporateActionModel actionModel = new CorporateActionModel();
                                // Html.fromHtml turns the summary's markup into styled text, and
                                // String.valueOf then keeps only its plain characters.
                                actionModel.setSummary(String.valueOf(Html.fromHtml(actionObject.getString("summary"))));
                                actionModel.setFile(actionObject.getString("file"));
                                // updated_at holds a date and a time separated by whitespace.
                                // Token 0 becomes the date and token 1, if any, the time.
                                String[] updatedAt = actionObject.getString("updated_at").split("\\s");
                                actionModel.setDate(Constants.getDate(updatedAt[0]));
                                actionModel.setTime(Constants.getTime(updatedAt.length > 1 ? updatedAt[1] : ""));
                                actionList.add(actionModel);
                            }
                            // An empty result shows llNoData in place of the list.
                            if (actionList.size() > 0) {
                                rvCorporateAction.setVisibility(View.VISIBLE);
                                llNoData.setVisibility(View.GONE);
                            } else {
                                rvCorporateAction.setVisibility(View.GONE);
                                llNoData.setVisibility(View.VISIBLE);
                            }
                            adapter.notifyDataSetChanged();

                            // Read after the actions are shown, so a bad menu reaches the catch
                            // with actionList already complete; menuList then keeps its old
                            // entries if the array is missing, or only the entries read before the
                            // error.
                            JSONArray menuArray = payloadObject.getJSONArray("menu");
                            int menuLength = menuArray.length();
                            menuList.clear();
                            for (int i = 0; i < menuLength; i++) {
                                JSONObject menuObject = menuArray.getJSONObject(i);
                                CorporateActionMenuModel menuModel = new CorporateActionMenuModel();
                                menuModel.setTitle(menuObject.getString("title"));
                                // The entry's file is stored as its text, which menuText returns:
                                // a link for the seven menu buttons and the note text for entry 7.
                                menuModel.setText(menuObject.getString("file"));
                                menuList.add(menuModel);
                            }
                        } else {
                            // optString gives an empty string when msg is missing.
                            Log.e(TAG, "onSuccess: " + object.optString("msg"));
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.e(TAG, "onSuccess: " + e.getLocalizedMessage());
                        // The list may be cleared or part-filled by now: the view follows it, and the
                        // user is told.
                        llNoData.setVisibility(actionList.size() > 0 ? View.GONE : View.VISIBLE);
                        rvCorporateAction.setVisibility(actionList.size() > 0 ? View.VISIBLE : View.GONE);
                        adapter.notifyDataSetChanged();
                        Toast.makeText(context, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            // Each failure path stops the spinner and shows the error message that AsyncCall
            // supplies; the lists and the views stay as they were.
            @Override
            public void onValidationError(AsyncCall.Response response) {
                swp.setRefreshing(false);
                Toast.makeText(context, response.getErrorMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onException(AsyncCall.Response response) {
                swp.setRefreshing(false);
                Toast.makeText(context, response.getErrorMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(AsyncCall.Response response) {
                swp.setRefreshing(false);
                Toast.makeText(context, response.getErrorMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNetworkError(AsyncCall.Response response) {
                swp.setRefreshing(false);
                Toast.makeText(context, response.getErrorMessage(), Toast.LENGTH_SHORT).show();
            }
        });
        // Sends the request to the corporate action URL; the callbacks above run when AsyncCall
        // delivers its result.
        getCorporateActionCall.execute(Urls.getCorporateActionUrl());
    }

    /**
     * Must run before initListeners and before onViewCreated uses any of these fields.
     */
    private void initViews(@NonNull View view) {
        rvCorporateAction = view.findViewById(R.id.rvCorporateAction);
        drawer = view.findViewById(R.id.drawer);
        drawerLayout = view.findViewById(R.id.drawerLayout);
        btDrawer = view.findViewById(R.id.btDrawer);
        swp = view.findViewById(R.id.swp);
        btOpenOffer = view.findViewById(R.id.btOpenOffer);
        btMerger = view.findViewById(R.id.btMerger);
        btBuyBack = view.findViewById(R.id.btBuyBack);
        btDividend = view.findViewById(R.id.btDividend);
        btBonus = view.findViewById(R.id.btBonus);
        btRights = view.findViewById(R.id.btRights);
        btOfs = view.findViewById(R.id.btOfs);
        // btNote is the view with id btText, which is the id onClick switches on.
        btNote = view.findViewById(R.id.btText);
        llNoData = view.findViewById(R.id.llNoData);
    }

    /**
     * Routes every drawer button to onClick and the pull gesture to onRefresh.
     */
    private void initListeners() {
        btDrawer.setOnClickListener(this);
        swp.setOnRefreshListener(this);
        btOpenOffer.setOnClickListener(this);
        btMerger.setOnClickListener(this);
        btBuyBack.setOnClickListener(this);
        btDividend.setOnClickListener(this);
        btBonus.setOnClickListener(this);
        btRights.setOnClickListener(this);
        btOfs.setOnClickListener(this);
        btNote.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Menu buttons map to fixed positions: btOpenOffer 0, btMerger 1, btBuyBack 2, btDividend
        // 3, btBonus 4, btRights 5, btOfs 6. Each one opens its entry's link, or "NA" when the
        // menu is shorter, and then closes the drawer.
        switch (view.getId()) {
            case R.id.btOfs:
                Constants.openExternal(context, menuText(6, "NA"));
                drawerLayout.closeDrawer(drawer);
                break;
            case R.id.btRights:
                Constants.openExternal(context, menuText(5, "NA"));
                drawerLayout.closeDrawer(drawer);
                break;
            case R.id.btBonus:
                Constants.openExternal(context, menuText(4, "NA"));
                drawerLayout.closeDrawer(drawer);
                break;
            case R.id.btDividend:
                Constants.openExternal(context, menuText(3, "NA"));
                drawerLayout.closeDrawer(drawer);
                break;
            case R.id.btBuyBack:
                Constants.openExternal(context, menuText(2, "NA"));
                drawerLayout.closeDrawer(drawer);
                break;
            case R.id.btMerger:
                Constants.openExternal(context, menuText(1, "NA"));
                drawerLayout.closeDrawer(drawer);
                break;
            case R.id.btOpenOffer:
                Constants.openExternal(context, menuText(0, "NA"));
                drawerLayout.closeDrawer(drawer);
                break;
            case R.id.btText:
                // The note takes menu entry 7 with an empty fallback and passes it under the key
                // that CorporateActionNote reads.
                CorporateActionNote note = new CorporateActionNote();
                //Pass Data
                Bundle bundle = new Bundle();
                bundle.putString("CORPORATE_ACTION_NOTE", menuText(7, ""));
                note.setArguments(bundle);
                // The host's Communicator performs the switch to the note page.
                communicator.openFragment(note, "Corporate Action Note");
                drawerLayout.closeDrawer(drawer);
                break;
            case R.id.btDrawer:
                // Toggles the drawer; the slide listener then moves the button and swaps its icon.
                if (drawerLayout.isDrawerOpen(drawer)) {
                    drawerLayout.closeDrawer(drawer);
                } else {
                    drawerLayout.openDrawer(drawer);
                }
                break;
        }
    }

    /**
     * The text of the menu entry at the index, or the fallback when the menu has no such entry.
     */
    private String menuText(int index, String fallback) {
        // With a five-entry menu, index 4 gives that entry's text and index 6 gives the fallback.
        return index < menuList.size() ? menuList.get(index).getText() : fallback;
    }

    @Override
    public void onRefresh() {
        // Takes the same path as the first load, which cancels any request still running.
        getCorporateAction();
    }

    @Override
    public void onItemClick(int pos) {
        // NO_POSITION is -1, so only a real position of 0 or above opens that entry's file link.
        if (pos > RecyclerView.NO_POSITION) {
            Constants.openExternal(context, actionList.get(pos).getFile());
        }
    }
}
