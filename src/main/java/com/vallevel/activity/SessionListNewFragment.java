/*
 * Shows the signed-in user's sessions in a grid RecyclerView that is filtered, grouped and sorted,
 * and runs per-session actions: opening a session, offline download, upload and delete, adding to
 * the calendar, likes and reports. onCreate takes the shared SessionListManager from the host
 * SessionView and registers broadcast receivers. InitImpl then copies credentials from the host,
 * builds the sort popup and the views, and starts loading. Session-data broadcasts feed
 * applyFilters, which builds the group and item lists through
 * SessionListManager.buildSessionGroups and hands them to the adapter in onDataLoaded. Offline
 * actions share one cached accessToken and, for downloads, a downloadInProgress flag and
 * downloadTimeStamp that drive a status-polling loop. An overlay with a second RecyclerView lists
 * one course's units, and the scroll-arrow logic always drives whichever list is visible.
 */
package com.vallevel.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.vallevel.certificate.SessionListAdapter;
import com.vallevel.certificate.SortAdapter;
import com.vallevel.activity.view.ObservableScrollView.ScrollViewHelper;
import com.vallevel.api.ActivityStart;
import com.vallevel.api.LoginHelper;
import com.vallevel.core.ApiClient;
import com.vallevel.core.AppUtils;
import com.vallevel.core.BaseFragment;
import com.vallevel.core.CalendarHelper;
import com.vallevel.core.EQLApplication;
import com.vallevel.core.ResponseCallback;
import com.vallevel.core.RetryingApiClient;
import com.vallevel.core.RolePermissions;
import com.vallevel.core.SchoolHeaderView;
import com.vallevel.core.ServerConfig;
import com.vallevel.core.ServerConnector;
import com.vallevel.core.SessionListManager;
import com.vallevel.core.SessionResultDialog;
import com.vallevel.core.SortMenu;
import com.vallevel.core.SpacingItemDecoration;
import com.vallevel.core.broadcast.BroadcastHelper;
import com.vallevel.core.broadcast.ResultCallback;
import com.vallevel.domain.CertificateSession;
import com.vallevel.domain.ColorPalette;
import com.vallevel.domain.Course;
import com.vallevel.domain.CountedObject;
import com.vallevel.domain.DownloadStatus;
import com.vallevel.domain.LevelGroup;
import com.vallevel.domain.LevelItem;
import com.vallevel.domain.SchoolSettings;
import com.vallevel.domain.Session2;
import com.vallevel.domain.SessionAnim;
import com.vallevel.domain.SessionExtend;
import com.vallevel.domain.SessionView;
import com.vallevel.domain.ScoreResult;
import com.vallevel.domain.ZoomSession;
import com.vallevel.standard.activity.sdk.R;
import com.vallevel.standard.service.api.EQLServiceUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses change the layout and behaviour through the overridable hooks getInitialPosition,
 * getColumnCount, getPadding, getCourseSpacing and getListMode. Most other methods read these
 * hooks on each call instead of caching them.
 */
public class SessionListNewFragment extends BaseFragment {

    /**
     * Holds a starting search keyword and sort position. InitImpl reads it only when the field is
     * non-null. The keyword goes into the header search box, and startPosition is used only while
     * getInitialPosition is negative.
     */
    private class StartParams {
        public int startPosition;
        public String startKeyword;

    };
    StartParams startParams;

    /**
     * Holds the last position passed to setSortAndReload. onDataLoaded skips its automatic
     * first-tag selection while this equals 99.
     */
    int selectedSortType;

    FrameLayout contentFrame;

    LinearLayout backgroundLayout;

    RecyclerView mainRecycler;

    View overlayView;

    View placeholderView;

    RecyclerView secondaryRecycler;

    TextView countText;

    TextView titleText;

    View sortAnchor;

    RelativeLayout toolbarLayout;

    SwipeRefreshLayout refreshLayout;

    ImageView upArrow;

    ImageView downArrow;

    View arrowContainer;

    /**
     * Holds the raw keyword from the header search. applyFilters treats null as empty, lower-cases
     * it and keeps sessions whose title or group id contains it. An empty keyword keeps every
     * session that passes the other checks.
     */
    private String searchKeyword = "";

    SortMenu sortPopup;

    BroadcastHelper broadcastHelper;
    SessionListAdapter expandedAdapter;
    SpacingItemDecoration mainItemDecoration;
    SpacingItemDecoration listItemDecoration;
    Animation fadeInAnimation;
    Animation fadeOutAnimation;
    Animation zoomAnimation;

    SessionResultDialog shareDialog;

    SessionListManager sessionManager;
    SessionListManager.StateListener sessionObserver;

    /**
     * Each view's tag must be an Integer sort position, because onDataLoaded casts the first tag
     * and passes it to setSortAndReload. The list is emptied by clearTags in initViews and at the
     * end of onDataLoaded.
     */
    List<ViewGroup> tagViews = new ArrayList<>();

    CourseBookOperationPopup operationPopup;

    /**
     * Stays false while InitImpl is building views. applyFilters returns early (only dismissing
     * progress) until it becomes true, and the session-data broadcast also re-filters only when it
     * is true.
     */
    boolean initialized = false;
    /**
     * Set to true just before a download request starts, and set back to false when that request
     * fails or when the follow-up offline login finishes. pollDownloadStatus checks it before each
     * request and again after each response, so clearing it ends the polling loop.
     */
    boolean downloadInProgress = false;

    /**
     * Filled by loginForSession and reused by later upload and download actions, so the login
     * request runs only while it is null or empty. It is set to null when a download or upload
     * request fails, which forces a fresh login on the next action.
     */
    String accessToken;
    EQLServiceUtils serviceUtils;
    /**
     * Per-download identifier created in downloadSessionData. It is sent as the time_stamp header,
     * put in the polling URL, and sent to the stop endpoint by stopDownloadTimestamp. It is reset
     * to null when the download ends.
     */
    String downloadTimeStamp;

    SchoolHeaderView sortMenu;
    RecyclerView.OnScrollListener scrollListener;
    View.OnLayoutChangeListener layoutChangeListener;

    /**
     * Tells the server to stop the download named by downloadTimeStamp. Both callbacks are empty,
     * so the outcome is ignored, and nothing is sent when no timestamp is set.
     */
    private void stopDownloadTimestamp() {
        if (getActivity() == null){
            return;
        }

        if (downloadTimeStamp != null && !"".equals(downloadTimeStamp)) {
            String urlString = String.format(ServerConfig.baseUrl + "api/download/stop/timestamp/%1$s", downloadTimeStamp);

            ApiClient client = new RetryingApiClient(true, getActivity());
            // 1000 * 60 * 60 = 3,600,000 ms, a one-hour timeout. The same value is used for the
            // other long-running download, upload and login requests.
            client.setTimeout(1000 * 60 * 60);
            client.setShowProgress(false);
            client.getRequest(urlString, new ResponseCallback() {

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) throws JSONException {

                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                }

            });
        }
    }

    private BroadcastHelper getBroadcastHelper() {
        if (broadcastHelper == null) {
            broadcastHelper = new BroadcastHelper(getActivity());
        }
        return broadcastHelper;
    }

    /**
     * Creates the header view on first use. Search submits go to onSearchChanged, and the sort
     * button toggles sortPopup. The button therefore works only after initSortPopup has built the
     * popup, which InitImpl does before binding the header. onCreate already calls this getter to
     * register receivers, so the header can exist before the views are bound.
     */
    private SchoolHeaderView getSortMenu() {
        if (sortMenu == null) {
            sortMenu = new SchoolHeaderView(getActivity(), true);
            sortMenu.setSearchListener(new SchoolHeaderView.SearchListener() {
                @Override
                public void onSubmit(String keyword) {
                    onSearchChanged(keyword);
                }
            });
            sortMenu.setHeaderClickListener(new SchoolHeaderView.HeaderClickListener() {
                @Override
                public void onClick(View view) {
                    if (view.getId() == R.id.sortBtn) {
                        sortPopup.togglePanel();
                    }
                }
            });
        }
        return sortMenu;
    }

    /**
     * The order matters here. overlayView must already be bound for hideOverlay. initViews must
     * run before setSortAndReload because that call reads the adapter that setupAdapter installs.
     * initialized is set only at the end, so the applyFilters that setSortAndReload(…, true)
     * triggers here returns early and does no filtering until data arrives.
     */
    @Override
    public void InitImpl() {
        initialized = false;

        if (getActivity() == null){
            return;
        }

        hideOverlay();

        // Student id and login credentials come from the host activity's getters. They are later
        // used for the upload URL, the login query and the pass header.
        if (getActivity() instanceof SessionView) {
            SessionView act = (SessionView) getActivity();
            studentId = act.getLabel();
            act.getOrgId();
            act.getSubtitle();

            this.userName = act.getDate();
            this.password = act.getUrl();
            this.schoolId = act.getStatus();
            this.role = act.getKey();
            this.userType = act.getCount();
        }

        initSortPopup();
        if (serviceUtils == null) {
            serviceUtils = new EQLServiceUtils(getActivity());
        }

        initViews();

        // Picks the starting sort. With startParams present and the default getInitialPosition of
        // -1, startPosition is used; for example startPosition 3 leads to setSortAndReload(3,
        // true). A subclass returning 0 or more wins instead. Without startParams, the sort is set
        // only when the subclass supplies a non-negative position.
        if (this.startParams != null) {
            getSortMenu().bind(toolbarLayout, this.startParams.startKeyword);
            if(this.getInitialPosition() < 0){
                this.setSortAndReload(this.startParams.startPosition, true);
            }else{
                this.setSortAndReload(this.getInitialPosition(), true);
            }
        } else {
            getSortMenu().bind(toolbarLayout, "");
            if(this.getInitialPosition() >= 0){
                this.setSortAndReload(this.getInitialPosition(), true);
            }
        }

        initialized = true;
        // Loading starts only after initialized is true, so the session-data broadcast that
        // follows can reach applyFilters.
        sessionManager.startLoadIfNeeded();
    }

    /**
     * The default -1 means no preferred sort position. InitImpl and the expanded adapter both use
     * this value.
     */
    protected int getInitialPosition(){
        return -1;
    }

    protected int getColumnCount() {
        return 1;
    }

    protected int getPadding() {
        return 0;
    }

    protected int getCourseSpacing() {
        return 0;
    }


    /**
     * Default list mode. It is passed to the adapter, the sort menu and group building, and it
     * decides which third sort option setupSortOptions offers.
     */
    protected int getListMode() {
        return 10;
    }


    /**
     * Mode 11 turns on the adapter timer refresh in onCreate and the session status refresh in
     * onResume.
     */
    boolean isSpecialMode() {
        return this.getListMode() == 11;
    }

    /**
     * Returns false after closing a visible overlay, and true when there was no overlay to close.
     */
    public boolean handleBackPressed() {
        if (this.overlayView != null && this.overlayView.getVisibility()
                == View.VISIBLE) {
            this.hideOverlay();
            return false;
        }

        return true;
    }

    void refreshListState() {
        this.inflateHeaders();
        this.updateScrollButtons();
    }

    void onOperationHidden() {

    }

    public void startViewAnimation(View v) {
        v.startAnimation(this.getZoomAnimation());
    }

    /**
     * Marks the next load as a first load before asking the host to reload. It does nothing when
     * the host is not a SessionView.
     */
    void reloadList() {
        if(getActivity() == null){
            return;
        }
        if (getActivity() instanceof SessionView) {
            sessionManager.setFirstLoad(true);
            ((SessionView) getActivity()).reloadSessions();
        }
    }

    void reloadAfterSync() {
        this.reloadList();
    }

    /**
     * Enables the arrows from the position of the list that is visible: the overlay list when it
     * is shown, otherwise the main one. upArrow is enabled while content remains below the
     * viewport, and downArrow while content remains above it. Index checks are refined with pixel
     * checks, so a partly visible end item still counts as not at the edge.
     */
    void updateScrollButtons() {
        RecyclerView recycler = this.isLessonVisible() ? secondaryRecycler : mainRecycler;
        if (recycler == null) {
            return;
        }

        GridLayoutManager mgr = (GridLayoutManager)recycler.getLayoutManager();
        if (mgr == null) {
            return;
        }
        SessionListAdapter adapter = (SessionListAdapter)recycler.getAdapter();
        if (adapter == null) {
            return;
        }

        int lastCompletePosition = mgr.findLastVisibleItemPosition();

        // With an empty adapter, findLastVisibleItemPosition returns -1, and -1 >= 0 - 1 holds, so
        // an empty list counts as being at the bottom.
        boolean isBottom = lastCompletePosition >= (adapter.getItemCount() - 1)
                || (adapter.getItemCount() > 0 && (lastCompletePosition + 1) >= adapter.getItemCount());
        //last view bottom position <= parent view height
        if (isBottom && (adapter.getItemCount()-1) >= 0 && recycler.getChildCount() > 0) {
            View lastView = recycler.getChildAt(recycler.getChildCount() - 1);
            if (lastView != null) {
                ViewGroup.LayoutParams layoutParams = lastView.getLayoutParams();
                int margin = 0;
                if (layoutParams != null && layoutParams instanceof  GridLayoutManager.LayoutParams) {
                    margin = ((GridLayoutManager.LayoutParams) layoutParams).bottomMargin;
                }
                // Pixel check for the bottom. For example, height 1000, paddingBottom 20, last
                // child bottom 990 and margin 0 give 990 <= 980, which is false. The list is then
                // not at the bottom, and upArrow stays enabled.
                isBottom = lastView.getBottom() + margin <= recycler.getHeight() - recycler.getPaddingBottom();
            }
        }

        this.upArrow.setEnabled(!isBottom);

        boolean isTop = adapter.getItemCount() == 0
                || mgr.findFirstVisibleItemPosition() == 0;
        if (isTop && (adapter.getItemCount()-1) >= 0 && recycler.getChildCount() > 0) {
            View firstView = recycler.getChildAt(0);
            if (firstView != null) {
                ViewGroup.LayoutParams layoutParams = firstView.getLayoutParams();
                int margin = 0;
                if (layoutParams != null && layoutParams instanceof  GridLayoutManager.LayoutParams) {
                    margin = ((GridLayoutManager.LayoutParams) layoutParams).topMargin;
                }
                // Exact equality is needed here, so even a partial scroll of the first row away
                // from the top padding counts as not at the top and enables downArrow.
                isTop = firstView.getTop() - margin == recycler.getPaddingTop();
            }
        }

        this.downArrow.setEnabled(!isTop);

        // arrows are only shown on large screens
        this.arrowContainer.setVisibility(this.getResources().getBoolean(R.bool.is_large_or_more) ?
                (this.upArrow.isEnabled() || this.downArrow.isEnabled() ? View.VISIBLE : View.GONE)
                : View.GONE);
        View childLastView = recycler.getChildAt(recycler.getChildCount() - 1);
        View childFirstView = recycler.getChildAt(0);
        // Debug log in the form lastChildBottom:firstChildTop:recyclerHeight, with 0 used when
        // there are no children.
        String ret = (childLastView == null ? 0 : childLastView.getBottom()) + ":" +
                (childFirstView == null ? 0 : childFirstView.getTop()) + ":" + recycler.getHeight();
        Log.d("scroll", ret);

    }

    /**
     * Moves forward by about one screen. The row holding the last visible item is scrolled up to
     * the top padding. If that row is already there or not laid out, the list instead jumps to the
     * start of the next row.
     */
    void scrollPageUp() {
        RecyclerView recycler = this.isLessonVisible() ? secondaryRecycler : mainRecycler;
        if (recycler == null) {
            return;
        }

        GridLayoutManager mgr = (GridLayoutManager)recycler.getLayoutManager();
        if (mgr == null) {
            return;
        }
        SessionListAdapter adapter = (SessionListAdapter)recycler.getAdapter();
        if (adapter == null) {
            return;
        }

        int columns = mgr.getSpanCount();
        int lastIndex = mgr.findLastVisibleItemPosition();
        // Rounds down to the first index of that row. For example, 3 columns and lastIndex 10 give
        // (10 / 3) * 3 = 9.
        int firstIndexOfLastRow = (lastIndex / columns) * columns;

        int scrollHeight = 0;
        View firstReference = mgr.findViewByPosition(firstIndexOfLastRow);
        if (firstReference != null) {
            int topPosition = recycler.getPaddingTop();

            ViewGroup.LayoutParams layoutParams = firstReference.getLayoutParams();
            int margin = 0;
            if (layoutParams != null && layoutParams instanceof  GridLayoutManager.LayoutParams) {
                margin = ((GridLayoutManager.LayoutParams) layoutParams).topMargin;
            }
            scrollHeight = firstReference.getTop() - (topPosition + margin);
        }

        if (scrollHeight > 0) {
            recycler.smoothScrollBy(0, scrollHeight);
        } else {
            // Next row start, clamped to the last item. For example, 9 + 3 = 12 with 11 items
            // becomes 10.
            int nextIndex = firstIndexOfLastRow + columns;
            if (nextIndex > adapter.getItemCount() - 1) {
                nextIndex = adapter.getItemCount() - 1;
            }
            this.scrollToItem(recycler, nextIndex);
        }
    }

    /**
     * Moves backward by about one screen. The row holding the first visible item is scrolled down
     * until its bottom (plus its bottom margin) reaches the bottom padding line. If there is no
     * room for that, the list jumps to the start of the previous row, clamped at 0.
     */
    void scrollPageDown() {
        RecyclerView recycler = this.isLessonVisible() ? secondaryRecycler : mainRecycler;
        if (recycler == null) {
            return;
        }

        GridLayoutManager mgr = (GridLayoutManager)recycler.getLayoutManager();
        if (mgr == null) {
            return;
        }
        SessionListAdapter adapter = (SessionListAdapter)recycler.getAdapter();
        if (adapter == null) {
            return;
        }

        int columns = mgr.getSpanCount();
        int firstIndex = mgr.findFirstVisibleItemPosition();
        int firstIndexOfFirstRow = (firstIndex / columns) * columns;

        int scrollHeight = 0;
        View firstReference = mgr.findViewByPosition(firstIndexOfFirstRow);
        if (firstReference != null) {
            int bottomPosition = recycler.getHeight() - recycler.getPaddingBottom();

            ViewGroup.LayoutParams layoutParams = firstReference.getLayoutParams();
            int margin = 0;
            if (layoutParams != null && layoutParams instanceof  GridLayoutManager.LayoutParams) {
                margin = ((GridLayoutManager.LayoutParams) layoutParams).bottomMargin;
            }
            // Distance between the row's bottom and the viewport bottom. For example, height 1000,
            // padding 0, margin 0 and row bottom 300 give 700, and the list scrolls by -700 to
            // show earlier items.
            scrollHeight = bottomPosition - margin - firstReference.getBottom();
        }

        if (scrollHeight > 0) {
            recycler.smoothScrollBy(0, -scrollHeight);
        } else {
            int previousIndex = firstIndexOfFirstRow - columns;
            if (previousIndex < 0) {
                previousIndex = 0;
            }
            this.scrollToItem(recycler, previousIndex);
        }
    }

    /**
     * Items outside the attached children are reached with smoothScrollToPosition. An attached
     * item is scrolled so its top meets the recycler's top edge. Mapping position - first to a
     * child index assumes the attached children are contiguous in layout order.
     */
    private void scrollToItem(RecyclerView view, int position) {
        int first = view.getChildLayoutPosition(view.getChildAt(0));
        int last = view.getChildLayoutPosition(view.getChildAt(view.getChildCount() - 1));
        if (position < first || position > last) {
            view.smoothScrollToPosition(position);
        } else {
            int index = position - first;
            if (index < 0 || index >= view.getChildCount()) {
                return;
            }
            view.smoothScrollBy(0, view.getChildAt(index).getTop());
        }
    }

    /**
     * Spacing in pixels for the expanded overlay list. The main list uses getCourseSpacing
     * instead.
     */
    private int getItemSpacing() {
        return this.getResources().getDimensionPixelSize(
                R.dimen.view_size_5);
    }

    /**
     * A new GridLayoutManager is installed on each call, so a changed getColumnCount takes effect,
     * for example after a configuration change. The decoration is added only once so that spacing
     * does not stack on repeated calls; only its span count is updated.
     */
    void updateMainLayout() {
        int columns = this.getColumnCount();

        mainRecycler.setLayoutManager(new GridLayoutManager(this.getActivity(), columns));

        if (this.mainItemDecoration == null) {
            this.mainItemDecoration = new SpacingItemDecoration(this.getCourseSpacing());
            mainRecycler.addItemDecoration(this.mainItemDecoration);
        }
        mainItemDecoration.setSpanCount(columns);
    }

    /**
     * Same pattern as updateMainLayout, applied to the overlay list with getItemSpacing as the
     * spacing.
     */
    void updateExpandedLayout() {
        int columns = this.getColumnCount();

        secondaryRecycler.setLayoutManager(new GridLayoutManager(this.getActivity(), columns));

        if (this.listItemDecoration == null) {
            this.listItemDecoration = new SpacingItemDecoration(
                    this.getItemSpacing());
            secondaryRecycler.addItemDecoration(this.listItemDecoration);
        }

        this.listItemDecoration.setSpanCount(columns);
    }

    /**
     * Redraws the main adapter only. It is called by the special-mode timer and by onResume after
     * the session status has been refreshed.
     */
    void notifyAdapterChanged() {
        RecyclerView.Adapter adapter = this.getAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds one sort group with type 1, which is the only type onSortSelected acts on. Each
     * option value is a number stored as a string and parsed back in the listener. List modes 10
     * and 12 get the class-name option; every other mode gets the session-name option.
     */
    void setupSortOptions() {
        List<LevelGroup> groups = new ArrayList();

        List<LevelItem> tempItem = new ArrayList();
        tempItem.add(new LevelItem(AppUtils.getLocalString(R.string.sort_by_date_desc, getActivity()), String.valueOf(10)));
        tempItem.add(new LevelItem(AppUtils.getLocalString(R.string.sort_by_date_asc, getActivity()), String.valueOf(11)));

        if (this.getListMode() == 10 || this.getListMode() == 12) {
            tempItem.add(new LevelItem(AppUtils.getLocalString(R.string.sort_by_class_name, getActivity()), String.valueOf(30)));
        }else{
            tempItem.add(new LevelItem(AppUtils.getLocalString(R.string.sort_by_session_name, getActivity()), String.valueOf(31)));
        }

        groups.add(new LevelGroup(AppUtils.getLocalString(R.string.sort_title, getActivity()), 1, tempItem));
        this.sortPopup.updateSortItems(groups);
    }

    /**
     * Creates the popup once, anchored to sortAnchor, so that view must already be bound. Choosing
     * an option closes the overlay, shows loading only when the fragment is visible, and regroups
     * through filterByType. updateAdapterData then dismisses the loading indicator.
     */
    void initSortPopup() {
        if (this.sortPopup == null) {
            this.sortPopup = new SortMenu(this.sortAnchor, this.getContext(), 1, this.getListMode(), new SortAdapter.SortAdapterListener() {

                @Override
                public void onSortSelected(int itemType, String value) {
                    if (itemType == 1) {
                        hideOverlay();
                        if (isFragmentVisible()) {
                            getBaseHelper().showLoading("", "");
                        }
                        filterByType(Integer.valueOf(value));
                    }
                }
            });
            this.setupSortOptions();
        }
    }

    /**
     * Regroups the sessions the adapter already holds rather than the manager's full list. The
     * current search and type filtering from applyFilters therefore stays in place; only the
     * grouping changes, driven by fn.
     */
    void filterByType(int fn) {
        SessionListAdapter adapter = this.getAdapter();
        List<Session2> sessions = adapter.getSessions();

        HashMap<Integer, SessionListAdapter.SessionGroup> groups = new HashMap<>();
        ArrayList<SessionListAdapter.SessionItem> list = new ArrayList<>();

        SessionListManager.buildSessionGroups(fn, adapter.getSelectedPosition(), sessions, groups, list, this.getActivity(), this.getListMode());

        this.updateAdapterData(fn, groups, list);
    }

    /**
     * Passes the current likes from the session manager along with the new layout, and ends the
     * loading indicator that the sort selection started.
     */
    void updateAdapterData(int fn, Map<Integer, SessionListAdapter.SessionGroup> groups, List<SessionListAdapter.SessionItem> items) {
        SessionListAdapter adapter = this.getAdapter();
        adapter.setLayoutAndData(fn, groups, items, sessionManager.getLikes());
        this.getBaseHelper().dismissProgress();
    }

    void setSortAndReload(int position, boolean apply) {
        selectedSortType = position;
        this.setSelectedSort(position, apply);
    }

    /**
     * Does nothing when the index is already selected, so apply=true does not trigger a redundant
     * refilter. A new selection also repaints contentFrame with the adapter's background colour
     * for it.
     */
    void setSelectedSort(int selectedIndex, boolean apply) {
        if (this.getAdapter().getSelectedPosition() != selectedIndex) {
            this.getAdapter().setSelectedPosition(selectedIndex);
            contentFrame.setBackgroundColor(this.getAdapter().getSelectedBgColor());
            if (apply) {
                this.applyFilters();
            }
        }
    }

    /**
     * Decides which recycler the arrow and page-scroll methods work on.
     */
    boolean isLessonVisible() {
        return this.overlayView != null && this.overlayView.getVisibility()
                == View.VISIBLE;
    }

    /**
     * Builds the zoom once and shares it across views, with both scales pivoting on the view's
     * centre. The second scale starts at 200 ms, and AnimationSet multiplies the transforms, so
     * the end scale is 1.6 × 0.625 = 1.0 and the view returns to its original size.
     */
    public Animation getZoomAnimation() {
        if (this.zoomAnimation == null) {
            AnimationSet set = new AnimationSet(true);

            Animation animation = new ScaleAnimation(1f, 1.6f, 1f, 1.6f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            animation.setDuration(400);
            set.addAnimation(animation);

            animation = new ScaleAnimation(1f, 0.625f, 1f, 0.625f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            animation.setStartOffset(200);
            animation.setDuration(400);
            set.addAnimation(animation);

            this.zoomAnimation = set;
        }

        return this.zoomAnimation;
    }

    /**
     * 600 ms fade from transparent to opaque, built once. showLessonDetail uses it when showing
     * the overlay.
     */
    Animation getFadeInAnimation() {
        if (this.fadeInAnimation == null) {
            this.fadeInAnimation = new AlphaAnimation(0, 1); // Fade in
            this.fadeInAnimation.setDuration(600);
        }

        return this.fadeInAnimation;
    }

    public Animation getFadeOutAnimation() {
        if (this.fadeOutAnimation == null) {
            this.fadeOutAnimation = new AlphaAnimation(1, 0); // Fade out
            this.fadeOutAnimation.setDuration(600);
        }

        return this.fadeOutAnimation;
    }

    /**
     * Lets the host refresh itself, then redraws the main adapter when the adapter that changed is
     * a different one, compared by adapter id ignoring case. For example, a refresh of the overlay
     * adapter also redraws the main list.
     */
    public void onAdapterRefreshed(SessionListAdapter adapter) {
        if(getActivity() == null){
            return;
        }
        if (getActivity() instanceof SessionView) {
            ((SessionView) getActivity()).onResume2();
        }

        SessionListAdapter current = this.getAdapter();
        if (!adapter.getAdapterId().equalsIgnoreCase(current.getAdapterId()))
            ((SessionListAdapter) current).notifyDataSetChanged();
    }

    /**
     * Closes the overlay first, because its content was built from the list before the new
     * keyword.
     */
    public void onSearchChanged(String keyword) {
        this.hideOverlay();

        this.searchKeyword = keyword;
        this.applyFilters();
    }

    /**
     * Fields copied from the most recently clicked session in onSessionClick. openSession reads
     * them after an asynchronous login, so they describe the last click rather than the argument
     * it receives.
     */
    String sessionId;
    String sessionType;
    String sessionTitle;
    SessionAnim sessionAnim;
    SessionExtend sessionExtend;
    boolean sessionIsPortrait;
    boolean allowEditAfterSubmit;
    boolean offlineSession;
    String clientShowResult;
    String studentId;

    /**
     * Login values copied from the host in InitImpl. The empty defaults stay if the host is not a
     * SessionView.
     */
    String userName = "";
    String password = "";
    String schoolId = "";
    String role = "";
    int userType;

    /**
     * The debounce key combines the action and the position, so tapping a different row is not
     * blocked. The item is looked up only after reconnecting, so position must still point at the
     * same row. Only type 1 items continue: a missing token goes through loginForSession(…,
     * false), which then uploads; otherwise the upload starts at once.
     */
    public void uploadSession(SessionListAdapter adapter, int position){
        if(getActivity() == null){
            return;
        }

        if (this.getBaseHelper().clickChecker.isFastClick(R.id.scroll +
                "_upload_" + position)) {
            return;
        }

        this.getBaseHelper().showWaiting();
        new ServerConnector(this.getActivity()).reconnect(new ServerConnector.ConnectCallback() {
            @Override
            public void Success() {
                SessionListAdapter.SessionItem item = (SessionListAdapter.SessionItem)adapter.getItem(position);
                if(item.getType() != 1){
                    return;
                }
                Session2 session = item.getSession();
                if(accessToken == null || accessToken.equals("")){
                    loginForSession(session, false);
                }else{
                    uploadSessionData(session, accessToken);
                }
            }

            @Override
            public void Failed() {
                getBaseHelper().dismissProgress();
                showMessage(AppUtils.getLocalString(R.string.offline_upload_failed_try, getActivity()));
            }
        });
    }

    /**
     * Same flow as uploadSession, except that a login goes on to the link check, and with a cached
     * token checkSessionLink runs directly.
     */
    public void downloadSession(SessionListAdapter adapter, int position){
        if(getActivity() == null){
            return;
        }

        if (this.getBaseHelper().clickChecker.isFastClick(R.id.scroll +
                "_download_" + position)) {
            return;
        }

        this.getBaseHelper().showWaiting();
        new ServerConnector(this.getActivity()).reconnect(new ServerConnector.ConnectCallback() {
            @Override
            public void Success() {
                SessionListAdapter.SessionItem item = (SessionListAdapter.SessionItem)adapter.getItem(position);
                if(item.getType() != 1){
                    return;
                }
                Session2 session = item.getSession();
                if(accessToken == null || accessToken.equals("")){
                    loginForSession(session, true);
                }else{
                    checkSessionLink(session, accessToken);
                }
            }

            @Override
            public void Failed() {
                getBaseHelper().dismissProgress();
                showMessage(AppUtils.getLocalString(R.string.offline_download_failed_try, getActivity()));
            }
        });
    }

    /**
     * Deleting needs no access token: after reconnecting, a GET to the delete endpoint with a
     * 60-second timeout removes the session from the manager on success. A failure at either the
     * reconnect step or the request step shows its own message.
     */
    public void deleteSession(SessionListAdapter adapter, int position) {
        if(getActivity() == null){
            return;
        }

        if (this.getBaseHelper().clickChecker.isFastClick(R.id.scroll +
                "_delete_" + position)) {
            return;
        }

        this.getBaseHelper().showWaiting();
        new ServerConnector(this.getActivity()).reconnect(new ServerConnector.ConnectCallback() {
            @Override
            public void Success() {
                SessionListAdapter.SessionItem item = (SessionListAdapter.SessionItem)adapter.getItem(position);
                if(item.getType() != 1){
                    return;
                }
                final String id = item.getSession().getId2();
                String urlString = String.format(ServerConfig.baseUrl+"api/session/%1$s/student/delete", id);
                ApiClient client = new RetryingApiClient(true, getActivity());
                client.setTimeout(60 * 1000);
                client.setShowProgress(false);
                client.getRequest(urlString, new ResponseCallback() {

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) throws JSONException {
                        getBaseHelper().dismissProgress();
                        showMessage(AppUtils.getLocalString(R.string.offline_delete_failed, getActivity()));
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody){
                        getBaseHelper().dismissProgress();

                        removeSession(id);
                        showMessage(AppUtils.getLocalString(R.string.offline_delete_success, getActivity()));
                    }

                });
            }

            @Override
            public void Failed() {
                getBaseHelper().dismissProgress();
                showMessage(AppUtils.getLocalString(R.string.offline_delete_failed_try, getActivity()));
            }
        });

    }

    void removeSession(String id) {
        sessionManager.removeSessionById(id);
    }

    /**
     * Ignores empty strings, so callers can pass status texts that may come back empty without
     * showing a blank toast.
     */
    void showMessage(String result){
        if (!result.equals("")) {
            this.getBaseHelper().showToast(result, 0);
        }
    }

    /**
     * Long-polls download progress. Each successful response is parsed into a DownloadStatus (null
     * if parsing fails), its text is shown, and the next request is made right away while
     * downloadInProgress holds. A failed poll makes no further request, which ends the loop.
     */
    void pollDownloadStatus(final String sessionId, final String timeStamp) {
        if(getActivity() == null){
            return;
        }

        if (!downloadInProgress) {
            return;
        }

        String urlString = String.format(ServerConfig.baseUrl + "api/download/data/%1$s/type/%2$s/timestamp/%3$s",sessionId, "Session", timeStamp);
        ApiClient client = new RetryingApiClient(true, getActivity());
        client.setTimeout(1000 * 60 * 60);
        client.setShowProgress(false);
        client.addHeader("time_stamp", timeStamp);
        client.getRequest(urlString, new ResponseCallback() {

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) throws JSONException {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody){
                DownloadStatus downloadStatus = null;
                try {
                    String result = new String(responseBody);
                    GsonBuilder builder = new GsonBuilder();
                    // Only fields marked with Gson's @Expose are read. Every other field of
                    // DownloadStatus is left at its default.
                    builder.excludeFieldsWithoutExposeAnnotation();
                    Gson gson = builder.create();
                    downloadStatus = gson.fromJson(result, DownloadStatus.class);
                } catch (Exception e) {
                }

                if (downloadInProgress) {
                    showMessage(AppUtils.getDownloadStatusText(downloadStatus, getActivity()));
                    pollDownloadStatus(sessionId, timeStamp);
                }

            }

        });
    }

    /**
     * Each credential is percent-encoded by encodeQueryValue, and the client's own URL encoding is
     * turned off, so values are not encoded twice. The token is stored in the accessToken field
     * before the chosen next step runs. If parsing fails, the old token stays, and an empty one
     * makes the next step dismiss progress and stop.
     */
    private void loginForSession(final Session2 session,final boolean checkSessionLink) {
        if(getActivity() == null){
            return;
        }

        String urlString = String.format(ServerConfig.baseUrl+"api/eql/login?userName=%1$s&password=%2$s&schoolId=%3$s&role=%4$s&isOffline=false", encodeQueryValue(this.userName), encodeQueryValue(this.password), encodeQueryValue(this.schoolId), encodeQueryValue(this.role));
        ApiClient client = new RetryingApiClient(true, getActivity());
        client.setUrlEncodingEnabled(false);
        client.setTimeout(1000 * 60 * 60);
        client.setShowProgress(false);
        client.getRequest(urlString, new ResponseCallback() {

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) throws JSONException {
                showMessage(AppUtils.getLocalString(R.string.offline_authentication_failed, getActivity()));
                getBaseHelper().dismissProgress();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody){
                try {
                    String result = new String(responseBody);
                    JSONObject res = new JSONObject(result);
                    accessToken = res.getString("access_token");
                } catch (Exception e) {
                    showMessage(AppUtils.getLocalString(R.string.offline_authentication_failed, getActivity()));
                }

                if (checkSessionLink) {
                    checkSessionLink(session, accessToken);
                } else {
                    uploadSessionData(session, accessToken);
                }

            }

        });
    }

    /**
     * String.valueOf turns null into the text "null" before encoding; for example, "a b&c" becomes
     * "a+b%26c". Every Java platform must support UTF-8, so the checked exception is rethrown
     * unchecked.
     */
    private static String encodeQueryValue(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Asks whether the session already has a link. Only a body equal to "true" (ignoring case)
     * counts as yes. Request failures and unreadable bodies are treated as no, which leads
     * straight to a download.
     */
    private void checkSessionLink(final Session2 session, final String accessToken) {
        if(getActivity() == null){
            return;
        }

        if (accessToken == null || accessToken.equals("")) {
            this.getBaseHelper().dismissProgress();
            return;
        }

        final String sessionId = session.getId2();
        String urlString = String.format(ServerConfig.baseUrl + "api/session/%1$s/checkHasLink", sessionId);
        ApiClient client = new RetryingApiClient(true, getActivity());
        client.setTimeout(1000 * 60);
        client.setShowProgress(false);
        client.addHeader("access_token", this.accessToken);
        client.getRequest(urlString, new ResponseCallback() {

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) throws JSONException {
                handleLinkCheck(false, session, accessToken);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody){
                boolean exists = false;

                try {
                    String result = new String(responseBody);
                    exists = "true".equalsIgnoreCase(result);
                } catch (Exception e) {
                }

                handleLinkCheck(exists, session, accessToken);
            }

        });
    }

    /**
     * When a link exists, progress is dismissed while the user answers the offline dialog, and
     * shown again only if they confirm. Without a link, the download starts at once.
     */
    void handleLinkCheck(boolean exists, final Session2 session, final String accessToken){
        if (exists) {
            this.getBaseHelper().dismissProgress();
            this.getBaseHelper().showSessionOfflineDialog(new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    getBaseHelper().showWaiting();
                    downloadSessionData(session, accessToken);

                }

            });
        } else {
            downloadSessionData(session, accessToken);
        }
    }

    /**
     * Polling starts before the download request so that status messages appear during the long
     * request. On success an offline-service login runs, and the in-progress state is cleared only
     * in its onFinish.
     */
    private void downloadSessionData(final Session2 session, final String accessToken) {
        if(getActivity() == null){
            return;
        }

        if (accessToken == null || accessToken.equals("")) {
            this.getBaseHelper().dismissProgress();
            return;
        }

        final String sessionId = session.getId2();
        final String teacherId = session.getOwnerId();
        // Math.ceil returns a double, so the suffix ends in ".0". For example, a random value of
        // 0.04216 adds "4217.0" after the UUID.
        downloadTimeStamp = UUID.randomUUID().toString() + Math.ceil(Math.random() * 100000);
        String urlString = String.format(ServerConfig.baseUrl+"api/session/%1$s/teacher/%2$s/download", sessionId, teacherId);

        downloadInProgress = true;
        pollDownloadStatus(sessionId, downloadTimeStamp);

        ApiClient client = new RetryingApiClient(true, getActivity());
        client.setTimeout(1000 * 60 * 60);
        client.setShowProgress(false);
        client.addHeader("access_token", this.accessToken);
        client.addHeader("pass", password);
        client.addHeader("time_stamp", downloadTimeStamp);
        client.getRequest(urlString, new ResponseCallback() {

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) throws JSONException {
                getBaseHelper().dismissProgress();
                downloadInProgress = false;
                SessionListNewFragment.this.accessToken = null;
                showMessage(AppUtils.getLocalString(R.string.offline_download_failed, getActivity()));
                downloadTimeStamp = null;
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody){

                LoginHelper.LoginWithOfflineService(userName, password, schoolId, role, false, getActivity(), new LoginHelper.LoginWithOfflineServiceCallBack() {
                    @Override
                    public void onFinish() {
                        getBaseHelper().dismissProgress();
                        downloadInProgress = false;
                        sessionManager.onLoadFailed(-1, "");
                        showMessage(AppUtils.getLocalString(R.string.offline_download_success, getActivity()));
                        downloadTimeStamp = null;
                    }
                });

            }

        });
    }

    /**
     * The upload URL names the session and the studentId from the host. On success the manager is
     * refreshed through refreshOnError(-1, "").
     */
    private void uploadSessionData(final Session2 session, final String accessToken) {
        if(getActivity() == null){
            return;
        }

        if (accessToken == null || accessToken.equals("")) {
            this.getBaseHelper().dismissProgress();
            return;
        }

        final String sessionId = session.getId2();
        String urlString = String.format(ServerConfig.baseUrl+"api/session/%1$s/student/%2$s/upload", sessionId,this.studentId);
        ApiClient client = new RetryingApiClient(true, getActivity());
        client.setTimeout(1000 * 60 * 60);
        client.setShowProgress(false);
        client.addHeader("access_token", this.accessToken);
        client.getRequest(urlString, new ResponseCallback() {

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) throws JSONException {
                getBaseHelper().dismissProgress();
                SessionListNewFragment.this.accessToken = null;
                showMessage(AppUtils.getLocalString(R.string.offline_upload_failed, getActivity()));
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody){
                getBaseHelper().dismissProgress();
                sessionManager.refreshOnError(-1, "");
                showMessage(AppUtils.getLocalString(R.string.offline_upload_success, getActivity()));
            }

        });
    }

    /**
     * Type 5 items are ignored. Certificate sessions take their own path. Pending sessions open
     * live content immediately. Any other session has its details stored in fields, then goes
     * through an offline-service login, preceded by a reconnect when needed, before openSession
     * uses those fields.
     */
    public void onSessionClick(SessionListAdapter adapter, int position) {
        if(getActivity() == null){
            return;
        }

        if (this.getBaseHelper().clickChecker.isFastClick(R.id.scroll +
                "_" + position)) {
            return;
        }

        SessionListAdapter.SessionItem item = (SessionListAdapter.SessionItem)adapter.getItem(position);
        if(item.getType() == 5){
            return;
        }

        Session2 session = item.getSession();
        if(session.isCertificateMode()){
            CertificateSession info = session.getCertificateSession();
            if(info == null){
                return;
            }
            if(info.isFinished() ){
                // A finished certificate session shows its score dialog only when scoring is
                // incomplete or the attempt did not succeed. A finished, fully scored, successful
                // session does nothing on tap.
                if(!info.isAllScored() || !info.isSuccess()) {
                    ScoreResult result = new ScoreResult();
                    result.setScore(info.getStudentTotalScore());
                    result.setSumScore(info.getTotalScore());
                    result.setAllScored(info.isAllScored());
                    result.setReTest(info.isReTest());
                    result.setSuccess(info.isSuccess());
                    result.setPercentPassed(info.getPercentPassed());
                    getShareDialog().showResult(result, info.getSessionId(), info.getSessionTitle());
                }
            }else {
                loadCertificateSession(info);
            }
            return;
        }
        this.getBaseHelper().showLoading("", AppUtils.getLocalString(R.string.action_waiting, getActivity()));
        String zoomMeetingID = session.getZoomMeetingID();

        sessionId = session.getId2();
        sessionTitle = session.getTitle();
        sessionAnim = session.getAnim();
        sessionExtend = session.buildExtend();

        if(session.isPending()){
            this.getBaseHelper().dismissProgress();
            // A pending session named Zoom (ignoring case) opens the live meeting with its meeting
            // id and password. Any other pending session opens its live URL.
            if("Zoom".equalsIgnoreCase(session.getSessionName())){
                ActivityStart.StartLiveMeetingActivity(getActivity(),zoomMeetingID,session.getZoomMeetingPwd(),sessionId,sessionTitle,session.getDescription());
            }else {
                ActivityStart.StartLiveSessionContentActivity(getActivity(), session.getLiveUrl(), sessionId, sessionTitle, session.getDescription());
            }
        }else {
            session.computePercentage();
            // Maps item type to the session type string: 2 gives Interactive, 1 gives SelfPaced,
            // and any other type keeps Public.
            String type = "Public";
            if(item.getType() == 2){
                type = "Interactive";
            }else if(item.getType() == 1){
                type = "SelfPaced";
            }
            sessionType = type;
            allowEditAfterSubmit = session.isAllowEditAfterSubmit();
            sessionIsPortrait = session.isPortrait();
            clientShowResult = session.getClientShowResult();

            offlineSession = session.isRestricted();
            // Unrestricted sessions with the hotspot off go straight to the offline-service login.
            // Restricted sessions, or any session while the hotspot is on, reconnect to the server
            // first.
            if(!offlineSession && !EQLApplication.getInstance().isHotspotEnabled()){
                LoginHelper.LoginWithOfflineService(userName, password, schoolId, role, false, getActivity(), new LoginHelper.LoginWithOfflineServiceCallBack() {
                    @Override
                    public void onFinish() {
                        openSession(session);
                        getBaseHelper().dismissProgress();
                    }
                });
                return;
            }

            new ServerConnector(this.getActivity()).reconnect(new ServerConnector.ConnectCallback() {
                @Override
                public void Success() {
                    LoginHelper.LoginWithOfflineService(userName, password, schoolId, role, false, getActivity(), new LoginHelper.LoginWithOfflineServiceCallBack() {
                        @Override
                        public void onFinish() {
                            openSession(session);
                            getBaseHelper().dismissProgress();
                        }
                    });
                }

                @Override
                public void Failed() {
                    getBaseHelper().showToast(AppUtils.getLocalString(R.string.offline_service_startup_failed, getActivity()), 0);
                    getBaseHelper().dismissProgress();
                }
            });

        }
    }

    /**
     * Of its argument, only isUseZoom is read; everything else comes from the fields
     * onSessionClick set. The offline flag is forced to true while the hotspot is enabled, and
     * both paths pass go-back type 2.
     */
    public void openSession(Session2 session){
        if(getActivity() == null){
            return;
        }

        if(session.isUseZoom()) {
            ZoomSession zoomSession = new ZoomSession();
            zoomSession.setMySessionId(sessionId);
            zoomSession.setMySessionType(sessionType);
            zoomSession.setmScreenRatio(AppUtils.getScreenRatio(this.getActivity()));
            zoomSession.setmSessionContentGoBackType(2);
            zoomSession.setAllowEditAfterSubmit(allowEditAfterSubmit);
            zoomSession.setClientShowResult(clientShowResult);
            zoomSession.setOfflineSession(EQLApplication.getInstance().isHotspotEnabled()?true:offlineSession);
            zoomSession.setmSessionTitle(sessionTitle);
            zoomSession.setmSessionAnim(sessionAnim);
            zoomSession.setmSessionIsPortrait(sessionIsPortrait);
            zoomSession.setBusiness(EQLApplication.getInstance().isSessionValid());
            zoomSession.setSchoolLogo(EQLApplication.getInstance().getSessionState().getLogo());
            zoomSession.setCourseBookLogoUrl("");
            zoomSession.setSessionExtend(sessionExtend);

            ActivityStart.StartSessionContentWithZoomStartActivity(getActivity(),sessionExtend.getZoomMeetingID(),sessionExtend.getZoomMeetingPwd(),zoomSession);
        }else {
            SessionContentV3Activity_.intent(this).mySessionId(sessionId).
                    mySessionType(sessionType).
                    screenRatio(AppUtils.getScreenRatio(this.getActivity())).
                    sessionContentGoBackType(2).
                    isAllowEditAfterSubmit(allowEditAfterSubmit).
                    clientShowResult(clientShowResult).
                    isOfflineSession(EQLApplication.getInstance().isHotspotEnabled()?true:offlineSession).
                    mSessionTitle(sessionTitle).mSessionAnim(sessionAnim).mSessionIsPortrait(sessionIsPortrait).
                    mSessionExtend(sessionExtend).start();
        }
    }

    private void loadCertificateSession(CertificateSession info) {
        fetchSession(info.getSessionId());
    }

    /**
     * Uses the base helper's URL and cookie-carrying client rather than ServerConfig. On failure,
     * the server's JSON message field is shown when the body can be parsed; otherwise a quiet
     * error for the status code is shown. Progress is dismissed in finally on both paths.
     */
    private void fetchSession(String sessionId) {
        this.getBaseHelper().showLoading("", AppUtils.getLocalString(R.string.action_waiting, this.getActivity()));

        String urlString = String.format(this.getBaseHelper().baseUrl + "api/session/%1$s", sessionId);
        this.getBaseHelper().createRequestBuilderWithCookies(true).getRequest(urlString, new ResponseCallback() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) throws JSONException {
                try {
                    String result = new String(responseBody);
                    JSONObject res = new JSONObject(result);

                    String message = res.getString("message");
                    getBaseHelper().showAlert(AppUtils.getLocalString(R.string.dialog_sorry, getActivity()), message);
                } catch (Exception e) {
                    getBaseHelper().showRequestErrorQuietly(statusCode);
                } finally {
                    getBaseHelper().dismissProgress();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody){
                try {
                    String result = new String(responseBody);

                    GsonBuilder builder = new GsonBuilder();
                    builder.excludeFieldsWithoutExposeAnnotation();
                    Gson gson = builder.create();
                    openSessionContent(gson.fromJson(result, Session2.class));
                } catch (Exception e) {
                    getBaseHelper().showRequestErrorQuietly(statusCode);
                } finally {
                    getBaseHelper().dismissProgress();
                }
            }

        });
    }

    /**
     * The session type is found by comparing against localized type strings, falling back to
     * Public. The session is marked as certificate mode and opened with go-back type 6, offline
     * off and request code 100.
     */
    private void openSessionContent(Session2 session) {
        if(getActivity() == null){
            return;
        }

        String type = "Public";
        if (session.getType().equals(getString(R.string.session_list_interactive))) {
            type = "Interactive";
        } else if (session.getType().equals(getString(R.string.session_list_selfpaced))) {
            type = "SelfPaced";
        } else {
            type = "Public";
        }
        session.setCertificateMode(true);
        SessionContentV3Activity_.intent(this.getActivity()).mySessionId(session.getId2()).
                mySessionType(type).
                screenRatio(AppUtils.getScreenRatio(this.getActivity())).
                sessionContentGoBackType(6).
                isAllowEditAfterSubmit(session.isAllowEditAfterSubmit()).
                clientShowResult(session.getClientShowResult()).
                isOfflineSession(false).
                courseBookLogoUrl("").
                mSessionTitle(session.getTitle()).mSessionAnim(session.getAnim()).mSessionIsPortrait(session.isPortrait()).
                mSessionExtend(session.buildExtend()).startForResult(100);

    }

    /**
     * Applies the same padding to all four sides and installs a new adapter, replacing any earlier
     * one, before setting up the grid.
     */
    protected void setupAdapter() {
        if(getActivity() == null){
            return;
        }

        int padding = this.getPadding();
        mainRecycler.setPadding(padding, padding, padding, padding);

        SessionListAdapter adapter = new SessionListAdapter(this,
                this.userType, this.getListMode());
        mainRecycler.setAdapter(adapter);

        this.updateMainLayout();
    }

    /**
     * The item at position must be a Course. Nothing opens when the app has no session settings or
     * the item is null.
     */
    public void openReport(SessionListAdapter adapter,int position) {
        if(getActivity() == null){
            return;
        }

        if (this.getBaseHelper().clickChecker.isFastClick(R.id.reportLayout +
                "_" + position)) {
            return;
        }

        SchoolSettings settings = EQLApplication.getInstance().getSessionState();
        Course course = (Course)adapter.getItem(position);
        if(settings != null && course != null) {
            ActivityStart.StartReportActivity(getActivity(),settings.isDetailReportFlag(),course.getTitle());
        }
    }

    /**
     * Shows the overlay for one course and fills it with that course's units, grouped using the
     * overlay adapter's width and selection. The overlay adapter is created once, with list mode
     * 10, uncategorized items hidden and the selection from getInitialPosition; later calls reuse
     * it. The header shows the unit count and the course code.
     */
    public void showLessonDetail(SessionListAdapter adapter,int position) {
        if (this.getBaseHelper().clickChecker.isFastClick(R.id.lessonLayout +
                "_" + position)) {
            return;
        }

        Course course = (Course)adapter.getItem(position);
        if (course != null) {
            this.overlayView.setVisibility(View.VISIBLE);
            this.updateScrollButtons();
            this.overlayView.startAnimation(this.getFadeInAnimation());

            if (this.expandedAdapter == null) {
                this.expandedAdapter = new SessionListAdapter(this, this.userType, 10);
                this.expandedAdapter.setShowUncategorized(false);
                this.expandedAdapter.setSelectedPosition(this.getInitialPosition());
                secondaryRecycler.setAdapter(this.expandedAdapter);
            }

            this.expandedAdapter.setListWidth(adapter.getListWidth());

            List<Session2> sessions = new ArrayList<Session2>();
            sessions.addAll(course.getUnits());
            HashMap<Integer, SessionListAdapter.SessionGroup> groups = new HashMap<>();
            ArrayList<SessionListAdapter.SessionItem> list = new ArrayList<SessionListAdapter.SessionItem>();
            SessionListManager.buildSessionGroups(this.expandedAdapter.getListWidth(), this.expandedAdapter.getSelectedPosition(), sessions, groups, list, this.getActivity(), getListMode());

            this.expandedAdapter.setOfflineEnabled(sessionManager.isLoaded());
            this.expandedAdapter.setSessions(sessions, groups, list, sessionManager.getLikes());
            this.expandedAdapter.notifyDataSetChanged();

            countText.setText(String.valueOf(course.getUnits().size()));
            titleText.setText(course.getCode());
            this.updateExpandedLayout();
        }
    }

    /**
     * Only type 2 items that are not hidden and that produce a calendar event are added. On
     * success the session is marked hidden and the list redrawn, so the same event cannot be added
     * twice from the list.
     */
    public void addToCalendar(SessionListAdapter adapter,int position) {
        if (getActivity() == null) {
            return;
        }

        if (this.getBaseHelper().clickChecker.isFastClick(R.id.scroll +
                "_calendar_" + position)) {
            return;
        }
        SessionListAdapter.SessionItem item = (SessionListAdapter.SessionItem)adapter.getItem(position);
        if(item.getType() != 2){
            return;
        }
        final Session2 session = item.getSession();
        com.vallevel.core.CalendarEvent event = session.buildCalendarEvent(getActivity());
        if (session.isHidden() || event == null) {
            return;
        }

        this.getBaseHelper().showLoading("", "");
        CalendarHelper.addEvent(event, getActivity(), new CalendarHelper.CalendarResultCallback<Boolean>() {

            @Override
            public void onResult(Boolean success) {
                getBaseHelper().dismissProgress();

                if (success) {
                    String message = AppUtils.getLocalString(R.string.session_list_meeting_add_calendar_success, getActivity());
                    getBaseHelper().showToast(message, 1);

                    session.setHidden(true);
                    getAdapter().notifyDataSetChanged();
                } else {
                    String message = AppUtils.getLocalString(R.string.session_list_meeting_add_calendar_failed, getActivity());
                    getBaseHelper().showToast(message, 1);
                }
            }

        });
    }

    /**
     * Likes only courses whose isLoaded is false, and only when the role may use likePost. On
     * success the adapter highlights the class from the returned count object; on error the server
     * message is shown, or a default text when it is empty.
     */
    public void likeItem(SessionListAdapter adapter, int position) {
        if (getActivity() == null) {
            return;
        }

        if (this.getBaseHelper().clickChecker.isFastClick(R.id.likeLayout + position)) {
            return;
        }

        Course course = (Course) adapter.getItem(position);
        if (course != null && !course.isLoaded()) {
            if (!RolePermissions.canAccess("likePost")) {
                return;
            }
            sessionManager.postLike(course.getTitle(), studentId, new SessionListManager.LikeCallback() {
                @Override
                public void onLikeSuccess(CountedObject response) {
                    getBaseHelper().showToast(getString(R.string.answer_submit_success), 0);
                    getAdapter().highlightClass(response);
                }

                @Override
                public void onLikeError(String error) {
                    getBaseHelper().showAlert(getString(R.string.dialog_sorry), TextUtils.isEmpty(error) ? getString(R.string.answer_submit_failed) : error);
                }
            });
        }
    }

    /**
     * Full-screen, focusable bottom sheet of session actions. Each action button carries an
     * Integer tag (download 1, details 2, upload 3, delete 4) so that a single shared listener can
     * tell them apart. The details button is always hidden, and cancel only dismisses the popup.
     */
    static class CourseBookOperationPopup extends PopupWindow {

        private View view;

        private Button downloadButton;
        private Button cancelButton;
        private Button detailsButton;
        private Button uploadButton;
        private Button deleteButton;

        public CourseBookOperationPopup(Activity context, View.OnClickListener itemsOnClick) {
            super(context);

            LayoutInflater inflater = (LayoutInflater)context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.course_book_operation, null);
            uploadButton = view.findViewById(R.id.courseBookUpload);
            uploadButton.setTag(3);
            downloadButton = view.findViewById(R.id.courseBookDownload);
            downloadButton.setTag(1);
            detailsButton = view.findViewById(R.id.courseBookDetails);
            detailsButton.setText(AppUtils.getLocalString(R.string.course_book_operation_book_details, context));
            detailsButton.setTag(2);
            detailsButton.setVisibility(View.GONE);
            cancelButton = view.findViewById(R.id.cancelBtn);
            deleteButton = view.findViewById(R.id.courseBookDelete);
            deleteButton.setTag(4);
            cancelButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismiss();
                }

            });

            detailsButton.setOnClickListener(itemsOnClick);
            downloadButton.setOnClickListener(itemsOnClick);
            uploadButton.setOnClickListener(itemsOnClick);
            deleteButton.setOnClickListener(itemsOnClick);

            this.setContentView(view);
            this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            this.setFocusable(true);
            this.setAnimationStyle(R.style.CourseBookPopupAnimation);
            ColorDrawable dw = new ColorDrawable(context
                    .getResources().getColor(R.color.transparent));
            this.setBackgroundDrawable(dw);
        }

        public Button getDownloadButton() {
            return downloadButton;
        }

        public void setDeleteVisible(boolean yes){
            deleteButton.setVisibility(yes?View.VISIBLE:View.GONE);
        }

        public void setUploadVisible(boolean yes){
            uploadButton.setVisibility(yes?View.VISIBLE:View.GONE);
        }

        public void setDownloadVisible(boolean yes){
            downloadButton.setVisibility(yes?View.VISIBLE:View.GONE);
        }

    }

    /**
     * Only type 1, non-certificate items get the sheet. Delete shows when the hotspot is on or the
     * session is restricted. Download and upload appear only when the data is loaded, offline use
     * is permitted and allowed, and the hotspot is off. For example, a restricted session whose
     * file download did not succeed shows delete, upload and a re-download button. The sheet is
     * not shown when no action applies.
     */
    public void showOperationPopup(final SessionListAdapter adapter,final int position) {
        if(getActivity() == null){
            return;
        }
        SessionListAdapter.SessionItem item = (SessionListAdapter.SessionItem)adapter.getItem(position);
        if(item.getType() != 1){
            return;
        }
        if(item.getSession().isCertificateMode()){
            return;
        }
        Session2 info = item.getSession();

        boolean isShowDelete = EQLApplication.getInstance().isHotspotEnabled() ||
                info.isRestricted();
        boolean isShowDownload = false;
        boolean isShowUpload = false;
        boolean isDownloaded = false;
        if(sessionManager.isLoaded() && RolePermissions.canAccess("sessionOffline") &&
                !EQLApplication.getInstance().isHotspotEnabled() && AppUtils.allowOffline) {
            if (!info.isRestricted()) {
                isShowDownload = true;
            } else if (!info.isDownloadFileSuccess()) {
                isShowDownload = true;
                isShowUpload = true;
                isDownloaded = true;
            } else {
                isShowUpload = true;
            }
        }

        if (!isShowDownload && !isShowDelete && !isShowUpload) {
            return;
        }

        // The listener keeps the adapter and position from the call that created the popup.
        // Dismissing sets the field to null, so each new showing builds a popup bound to the row
        // that was tapped.
        if (operationPopup == null) {
            operationPopup = new CourseBookOperationPopup(getActivity(), new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int operationType = (Integer) v.getTag();
                    if (operationType == 1) {
                        downloadSession(adapter,position);
                    }else if (operationType == 3) {
                        uploadSession(adapter,position);
                    } else if (operationType == 4) {
                        deleteSession(adapter,position);
                    }

                    operationPopup.dismiss();
                }

            });
            operationPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    operationPopup = null;
                }
            });
        }
        operationPopup.setDownloadVisible(isShowDownload);
        operationPopup.setDeleteVisible(isShowDelete);
        operationPopup.setUploadVisible(isShowUpload);
        operationPopup.getDownloadButton().setText(isDownloaded ? R.string.course_book_operation_re_download : R.string.course_book_operation_download);
        operationPopup.showAtLocation(backgroundLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Exceptions from dismissing are ignored.
     */
    public void dismissPopup() {
        try {
            if (operationPopup != null) {
                operationPopup.dismiss();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Returns null until mainRecycler is bound. Callers that dereference the result rely on the
     * views already being set up.
     */
    SessionListAdapter getAdapter() {
        if(mainRecycler == null){
            return null;
        }
        return (SessionListAdapter) mainRecycler.getAdapter();
    }

    /**
     * Created once. When answers are cleared, the session is marked in the adapter and fetched
     * again, which reopens its content through openSessionContent.
     */
    public SessionResultDialog getShareDialog()
    {
        if (this.shareDialog == null) {
            this.shareDialog = new SessionResultDialog(this.getActivity(), this.getBaseHelper(),
                    EQLApplication.getInstance().getUserData(), new SessionResultDialog.SessionResultListener() {
                @Override
                public void onViewResults(String sessionId) {

                }

                @Override
                public void onAnswersCleared(String sessionId) {
                    getAdapter().markSessionDownloaded(sessionId);
                    fetchSession(sessionId);
                }

                @Override
                public void onClose() {

                }
            });
            this.shareDialog.setFullscreen(false);
        }
        return this.shareDialog;
    }

    /**
     * On an offline-status change, the overlay is closed, the header search box cleared, any
     * server-side download stopped, the action sheet dismissed and the session key refreshed.
     */
    @Override
    public void offlineStatusChange(){
        super.offlineStatusChange();
        this.hideOverlay();
        this.getSortMenu().resetSearchText("");
        this.stopDownloadTimestamp();
        this.dismissPopup();
        this.getBaseHelper().refreshSessionKey();

    }

    /**
     * Rebuilds both grid layouts, so getColumnCount is evaluated again for the new configuration.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        this.updateMainLayout();
        this.updateExpandedLayout();
    }

    /**
     * Refresh token from the last session-data broadcast that was applied, so repeated broadcasts
     * with the same token do not refilter.
     */
    String lastSessionKey = null;

    /**
     * Keeps only active sessions the role may access and that match the keyword. It also drops
     * interactive and onsite sessions when the publisher flag is set. A pending interactive
     * session is checked by its session name rather than its type. The result is grouped with the
     * adapter's current width and selection and handed to onDataLoaded.
     */
    void applyFilters() {
        if(!initialized) {
            this.getBaseHelper().dismissProgress();
            return;
        }

        SchoolSettings settings = EQLApplication.getInstance().getSessionState();
        boolean isPublisherAct = false;
        if (settings != null) {
            isPublisherAct = settings.isPublisherActFlag();
        }

        List<Session2> filtered = new ArrayList();

        List<Session2> sessions = sessionManager.getSessions();
        if (sessions != null && sessions.size() > 0) {

            if (this.searchKeyword == null) {
                this.searchKeyword = "";
            }
            String key = this.searchKeyword.toLowerCase();

            for (Session2 sess : sessions) {
                if (!"active".equalsIgnoreCase(sess.getStatus())) {
                    continue;
                }

                String type = sess.getType();

                if (isPublisherAct &&
                        (getString(R.string.session_list_interactive).equals(type) ||
                                getString(R.string.session_list_onsite).equals(type))) {
                    continue;
                }

                if (getString(R.string.session_list_interactive).equals(type)) {
                    if (sess.isPending()) {
                        type = sess.getSessionName();
                    }
                }

                if (!RolePermissions.canAccessSession(type)) {
                    continue;
                }

                if (!key.equals("")) {
                    if (sess.getTitle().toLowerCase().indexOf(key) < 0 &&
                            sess.getGroupId().toLowerCase().indexOf(key) < 0) {
                        continue;
                    }
                }

                sess.isPending();

                filtered.add(sess);
            }
        }
        // Appends placeholder sessions after the real ones, even when nothing matched. With
        // bottomPadding at 1, a single Session2("bottom", "") follows the filtered list.
        for (int loop = 0; loop < this.bottomPadding; loop += 1) {
            filtered.add(new Session2("bottom", ""));
        }

        SessionListAdapter adapter = this.getAdapter();
        HashMap<Integer, SessionListAdapter.SessionGroup> groups = new HashMap<>();
        ArrayList<SessionListAdapter.SessionItem> list = new ArrayList<>();

        SessionListManager.buildSessionGroups(adapter.getListWidth(), adapter.getSelectedPosition(), filtered, groups, list, this.getActivity(), getListMode());

        onDataLoaded(filtered, groups, list);
    }

    int bottomPadding = 1;

    /**
     * When the adapter has no positive selection and tags exist, the first tag's position is
     * selected without refiltering, unless selectedSortType is 99. Both adapters are then redrawn,
     * the tags cleared and the arrows recomputed.
     */
    void onDataLoaded(List<Session2> sessions, Map<Integer, SessionListAdapter.SessionGroup> groups, List<SessionListAdapter.SessionItem> items) {

        SessionListAdapter adapter = this.getAdapter();
        if(selectedSortType != 99){
            if(adapter.getSelectedPosition() <= 0 && this.tagViews.size() > 0){
                this.setSortAndReload((Integer) this.tagViews.get(0).getTag(), false);
            }
        }

        adapter.setOfflineEnabled(sessionManager.isLoaded());
        adapter.setSessions(sessions, groups, items, sessionManager.getLikes());
        adapter.notifyDataSetChanged();

        if (expandedAdapter != null) {
            expandedAdapter.notifyDataSetChanged();
        }

        this.clearTags();
        this.refreshListState();
        this.getBaseHelper().dismissProgress();
    }

    /**
     * Clears the overlay adapter's data before hiding the overlay, then recomputes the arrows,
     * which now measure the main list.
     */
    void hideOverlay() {
        SessionListAdapter adapter = this.expandedAdapter;
        if (adapter != null) {
            adapter.clearAll();
        }
        this.overlayView.setVisibility(View.GONE);
        this.updateScrollButtons();
    }

    void hideAndAnimate() {
        this.overlayView.startAnimation(this.getFadeOutAnimation());
        this.hideOverlay();
    }

    /**
     * sessionManager is set only when the host is a SessionView. Every later use depends on that.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (this.getActivity() instanceof SessionView) {
            this.sessionManager =
                    ((SessionView) this.getActivity()).getPresenter();
            if (this.isSpecialMode()) {
                this.sessionManager.setTimerListener(new SessionListManager.TimerListener() {
                    @Override
                    public void onTimeout() {
                        notifyAdapterChanged();
                    }
                });
            }
        }

        //sort menu
        this.getSortMenu().registerReceivers();
        // Applies new data only when the refresh token has changed and InitImpl has finished.
        // Before initialization lastSessionKey stays unchanged, so a later broadcast carrying the
        // same token is still applied.
        this.getBroadcastHelper().registerSessionData(new ResultCallback<Boolean>() {
            @Override
            public void onResult(Boolean success) {
                getBaseHelper().dismissProgress();

                String key = sessionManager.getRefreshToken();
                if (lastSessionKey == null || !lastSessionKey.equalsIgnoreCase(key)) {
                    if (initialized) {
                        lastSessionKey = key;
                        if (isFragmentVisible()) {
                            getBaseHelper().showLoading("", "");
                        }
                        applyFilters();
                    }
                 }
            }
        });
        this.getBroadcastHelper().registerSessionCleared(new ResultCallback<Boolean>() {
            @Override
            public void onResult(Boolean success) {
                reloadList();
            }
        });
        // A finished default session triggers a full reload. For any other session, only its
        // status in the main adapter is updated.
        this.getBroadcastHelper().registerSessionFinished(new ResultCallback<String>() {
            @Override
            public void onResult(String sessionId) {
                if (EQLApplication.getInstance().getSessionState().getDefaultSessionId().
                        equalsIgnoreCase(sessionId)) {
                    reloadAfterSync();
                } else {
                    getAdapter().updateSessionStatus(sessionId);
                }
            }
        });
        this.getBroadcastHelper().registerCustomConfig(new ResultCallback<Boolean>() {
            @Override
            public void onResult(Boolean success) {
                getShareDialog().adjustLayout();
            }
        });
    }

    /**
     * The timer is stopped and its listener cleared so callbacks no longer reach this fragment.
     * Each broadcast and header receiver registered in onCreate is unregistered here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (sessionManager != null) {
            if (sessionObserver != null) {
                sessionManager.removeListener(sessionObserver);
            }
            sessionManager.setTimerListener(null);
            sessionManager.stopTimer();
        }
        this.getBroadcastHelper().unregisterSessionData();
        this.getBroadcastHelper().unregisterSessionCleared();
        this.getBroadcastHelper().unregisterSessionFinished();
        this.getBroadcastHelper().unregisterCustomConfig();
        this.getSortMenu().unregisterReceivers();
    }

    /**
     * Removes the listeners added by registerScrollListeners from both lists, ignoring any
     * exception.
     */
    @Override
    public void onDestroyView() {
        try {
            if (mainRecycler != null) {
                mainRecycler.removeOnScrollListener(scrollListener);
                mainRecycler.removeOnLayoutChangeListener(layoutChangeListener);
            }
        } catch (Exception e) {
        }
        try {
            if (secondaryRecycler != null) {
                secondaryRecycler.removeOnScrollListener(scrollListener);
                secondaryRecycler.removeOnLayoutChangeListener(layoutChangeListener);
            }
        } catch (Exception e) {
        }
        super.onDestroyView();
    }

    /**
     * In special mode, session statuses are refreshed each time the fragment resumes, and the list
     * is redrawn only when the refresh succeeded.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null && sessionManager != null && this.isSpecialMode()) {
            sessionManager.updateSessionStatus(new CalendarHelper.CalendarResultCallback<Boolean>() {
                @Override
                public void onResult(Boolean success) {
                    if (success) {
                        notifyAdapterChanged();
                    }
                }
            });
        }
    }

    void inflateHeaders() {
        View headerView = this.getLayoutInflater().inflate(
                R.layout.item_list_session_header_new, null);
        headerView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 
                ViewGroup.LayoutParams.WRAP_CONTENT));

        headerView.measure(0, 0);
        headerView.getMeasuredHeight();

        View cellView = this.getLayoutInflater().inflate(R.layout.item_list_session_new, null);

        cellView.measure(0, 0);
        cellView.getMeasuredHeight();
    }

    /**
     * One scroll listener and one layout listener are shared by both lists. The arrows are
     * recomputed on every scroll-state change and every layout change. Both listeners are kept in
     * fields so onDestroyView can remove them.
     */
    void registerScrollListeners() {
        this.scrollListener = new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                updateScrollButtons();
            }

        };
        mainRecycler.addOnScrollListener(this.scrollListener);
        secondaryRecycler.addOnScrollListener(this.scrollListener);

        this.layoutChangeListener = new View.OnLayoutChangeListener() {

            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int leftWas, int topWas, int rightWas, int bottomWas) {
                updateScrollButtons();
            }

        };
        mainRecycler.addOnLayoutChangeListener(this.layoutChangeListener);
        secondaryRecycler.addOnLayoutChangeListener(this.layoutChangeListener);
    }

    /**
     * Reads the same colour key for both the outer layout and the content frame and skips an empty
     * value. Color.parseColor throws IllegalArgumentException for text it cannot parse.
     */
    void applyBackgroundColor() {
        if(getActivity() == null){
            return;
        }

        ColorPalette palette = EQLApplication.getInstance().getDomainCache();

        String colorCode = palette.getColor("AppMyStuffColorConfig","mainBgColor");
        if (!colorCode.equals("")) {
            backgroundLayout.setBackgroundColor(Color.parseColor(colorCode));
        }

        colorCode = palette.getColor("AppMyStuffColorConfig","mainBgColor");
        if (!colorCode.equals("")) {
            contentFrame.setBackgroundColor(Color.parseColor(colorCode));
        }
    }

    void clearTags() {
        this.tagViews.clear();
    }

    void loadFont() {
        if(getActivity() == null){
            return;
        }
        Typeface.createFromAsset(this.getActivity().getAssets(), "website/fonts/Lato-Italic.ttf");
    }

    /**
     * Pull-to-refresh closes the overlay, stops the spinner at once and asks the host to reload.
     * Recomputing the arrows waits until contentFrame has been laid out, because the arrow checks
     * need measured child positions.
     */
    void initViews() {
        if(getActivity() == null){
            return;
        }
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                hideOverlay();
                refreshLayout.setRefreshing(false);
                reloadList();
            }
        });
        EQLApplication.getInstance().getImageLoaderInstance();

        this.clearTags();
        this.setupAdapter();

        contentFrame.setVisibility(View.VISIBLE);
        this.applyBackgroundColor();
        this.loadFont();

        ScrollViewHelper.onLayoutReady(contentFrame, new Runnable() {
            @Override
            public void run() {
                refreshListState();
            }
        });

        //add scroll listeners
        this.registerScrollListeners();

    }
}
