/*
 * Lists a student's certificates in a sticky-header list with a debounced title search. InitImpl
 * builds the list, search box and colors through initLayout, restores any filter and keyword kept
 * across a configuration change, and calls loadData. On the first load, loadData waits for a
 * connection and fetches the list as JSON into students. Each change of data, search keyword or
 * section ends in refreshList, which filters students into the adapter; handleLoadResult reports
 * empty or failed loads first. A broadcast registered in onCreate swaps in updated certificates,
 * and openCertificateAt and openCertificateImage open a certificate's sessions or its earned
 * image.
 */
package com.vallevel.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vallevel.certificate.CertificateListAdapter;
import com.vallevel.activity.view.ObservableScrollView.TouchInterceptionFrameLayout;
import com.vallevel.activity.view.StickyHeadersListView.ExpandableStickyListHeadersListView;
import com.vallevel.activity.view.StickyHeadersListView.StickyListAdapter;
import com.vallevel.activity.view.StickyHeadersListView.StickyListHeadersListView;
import com.vallevel.core.ApiClient;
import com.vallevel.core.BaseActivity;
import com.vallevel.core.ConnectionManager;
import com.vallevel.core.EQLApplication;
import com.vallevel.core.ResponseCallback;
import com.vallevel.core.broadcast.BroadcastHelper;
import com.vallevel.core.broadcast.ResultCallback;
import com.vallevel.domain.CertificateStudentResponse;
import com.vallevel.domain.ColorPalette;
import com.vallevel.domain.UserInfo;
import com.vallevel.standard.activity.sdk.R;
import com.vallevel.standard.service.api.EQLServiceUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class CertificateListActivity extends BaseActivity{
    TextView backButton;
    LinearLayout sessionListBody;
    String myStudentId;

    /**
     * Filter and keyword captured in onConfigurationChanged, for InitImpl and setupSearch to read
     * back after the layout is rebuilt.
     */
    ListState savedState;
    private TouchInterceptionFrameLayout scrollWrapper;
    private RelativeLayout headLayout;

    /**
     * True until loadData starts the first fetch; offlineStatusChange sets it again to force a
     * reload with a fresh students list.
     */
    boolean firstLoad = true;
    /**
     * Set after a successful parse or a broadcast update. It decides whether the adapter shows
     * headers and whether an empty list triggers an error message.
     */
    boolean loadedFromServer = false;
    /**
     * Number of blank entries appended after the filtered certificates on each refresh.
     */
    int placeholderCount = 1;
    /**
     * The search task waiting to run; it is cancelled whenever a newer one is scheduled.
     */
    private ScheduledFuture pendingSearch = null;
    private ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(10);
    private String searchKeyword = "";
    EditText searchText;
    LinearLayout searchLayout;
    private InputMethodManager inputMethodManager;
    /**
     * Latest raw text from the search box; a SearchTask applies its query only if it still equals
     * this.
     */
    private String lastQuery;

    EQLServiceUtils serviceUtils;
    private ExpandableStickyListHeadersListView listView;

    List<CertificateStudentResponse> students;

    BroadcastHelper broadcastHelper;

    /**
     * With an empty keyword every item is kept; otherwise only items whose lowercased title
     * contains searchKeyword (already lowercased by setSearchKeyword) are kept. Then
     * placeholderCount blank entries are added. For example, keyword "math" keeps "Math Basics",
     * drops "Art" and untitled items, and yields two entries with the placeholder. A null students
     * list gives only the placeholders. The method is synchronized on the activity, so concurrent
     * calls run one at a time.
     */
    private synchronized void refreshList() {

        EQLApplication.getInstance().getSessionState();

        List<CertificateStudentResponse> filteredData = new ArrayList<>();
        if (students != null && students.size() > 0) {
            for (CertificateStudentResponse item : students) {
                boolean match = searchKeyword.equals("")
                        || (item.getTitle()!= null && item.getTitle().toLowerCase().indexOf(searchKeyword) >= 0);

                if (!match) continue;
                filteredData.add(item);
            }
        }

        for(int i = 0; i < placeholderCount; i++) {
            CertificateStudentResponse s = new CertificateStudentResponse("");
            filteredData.add(s);
        }

        CertificateListAdapter adapter = getListAdapter();
        adapter.setShowHeaders(loadedFromServer);
        adapter.setData(filteredData);

        int position = 1;
        position = adapter.resolveSectionKey(position);
        listView.setSelection(adapter.getPositionForSection(position));
        adapter.setSelectedId((long) position);
    }

    /**
     * Created lazily so onCreate and onDestroy share one instance.
     */
    private BroadcastHelper getBroadcastHelper() {
        if (broadcastHelper == null) {
            broadcastHelper = new BroadcastHelper(this);
        }
        return broadcastHelper;
    }

    /**
     * Does nothing before setupSearch has fetched the input manager, or when no view has focus.
     */
    private void hideKeyboard() {
        if (inputMethodManager != null) {
            View currentFocus = this.getCurrentFocus();
            if (currentFocus == null) {
                return;
            }
            inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            searchText.clearFocus();
        }
    }


    @Override
    public void InitImpl()
    {
        getResources().getColor(R.color.session_list_expand_layout_search_text_color);

        if(serviceUtils == null) serviceUtils = new EQLServiceUtils(this);

        // A fresh list is made only on a first load; later calls keep the certificates already
        // held.
        if(firstLoad){
            students = new ArrayList<>();
        }

        initLayout();

        // -1 means no filter was saved. Otherwise the saved filter and section are applied before
        // loadData refreshes the list.
        if(savedState != null && savedState.scrollPosition != -1){

            getListAdapter().setFilter(savedState.scrollPosition);

            selectSection(savedState.scrollPosition, false);

        }

        loadData();

    }

    void initLayout() {
        EQLApplication.getInstance().getImageLoaderInstance();

        // Must come first: getListAdapter returns null until listView is set, and selectSection
        // relies on it.
        listView = createListView();

        scrollWrapper = findViewById(R.id.scroll_wrapper);
        scrollWrapper.setVisibility(View.VISIBLE);

        headLayout = findViewById(R.id.headLayout);
        findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Needs headLayout and scrollWrapper, so it runs after both are looked up.
        applyColorConfig();

        prepareLayout();
        // Sets the adapter filter to -1 without refreshing; InitImpl reapplies a saved filter
        // afterwards.
        selectSection(-1, false);

        setupSearch();
    }

    private void setupSearch() {

        Typeface robotoFont = Typeface.createFromAsset(getAssets(), "website/fonts/Lato-Web.ttf");

        searchText.setTypeface(robotoFont);
        searchKeyword = "";

        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        searchLayout.setVisibility(View.VISIBLE);

        // setText runs before the watcher is attached, so restoring the keyword schedules no
        // search. Setting searchKeyword and lastQuery directly makes the first refresh filter by
        // it at once.
        if(savedState != null && !TextUtils.isEmpty(savedState.keyword)){
            searchText.setText(savedState.keyword);
            searchKeyword = lastQuery = savedState.keyword;
        }

        searchText.addTextChangedListener(searchWatcher);
        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView view, int actionId,
                                          KeyEvent event) {
                // The search key applies the trimmed text at once, skipping the one-second delay;
                // returning false leaves the event to default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    setSearchKeyword(searchText.getText().toString().trim());
                    hideKeyboard();
                }
                return false;
            }
        });

        hideKeyboard();
    }

    /**
     * Debounces typing: each change records lastQuery and schedules a SearchTask one second later.
     * Typing "a" then "ab" within a second cancels the "a" task, and only "ab" is applied.
     */
    TextWatcher searchWatcher = new TextWatcher() {

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            lastQuery = s.toString();
            // Filter after a short delay; a newer query cancels the pending one
            pendingSearch = scheduleDelayed(new SearchTask(s.toString()), 1000);
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Keeps at most one pending task. The previous one is cancelled, with an interrupt if it is
     * already running, before the new one is scheduled on the pool.
     */
    public ScheduledFuture<?> scheduleDelayed(Runnable runnable, long delayMilliSeconds) {
        if (pendingSearch != null) {
            pendingSearch.cancel(true);
        }

        pendingSearch = scheduler.schedule(runnable, delayMilliSeconds, TimeUnit.MILLISECONDS);
        return pendingSearch;
    }

    class SearchTask implements Runnable{

        String query;
        public SearchTask(String q){
            query = q;
        }

        @Override
        public void run() {
            // Skips tasks overtaken by newer typing, including any that ran before cancellation
            // reached them.
            if(query != null && query.equals(lastQuery)){
                // Still the last search query, performing search
                setSearchKeyword(query);
            }
        }

    }


    /**
     * Entries of type 4 are not opened; any other entry starts CertificateSessionsActivity_ with
     * its response and myStudentId.
     */
    public void openCertificateAt(int itemPosition) {
        CertificateListAdapter.CertificateEntry entry = getListAdapter().getItem(itemPosition);
        if (entry.getType() != 4) {
            CertificateSessionsActivity_.intent(this).extra("certificateInfo", entry.getResponse())
                    .extra("myStudentId", myStudentId).start();
        }
    }

    /**
     * Called with -1 on success, and otherwise with the HTTP status, or 0 when no connection was
     * made. With no certificates, hotspot mode shows the offline message. Otherwise, unless the
     * data came from the server, message is parsed as JSON and its "message" field is shown. An
     * empty or non-JSON message fails to parse and falls to showRequestErrorQuietly(resultCode),
     * e.g. status 0 after a failed connect. The list is refreshed in every case.
     */
    void handleLoadResult(int resultCode, String message) {
        getBaseHelper().dismissProgress();

        // Gson yields null for an empty or "null" body, so a missing list is treated as empty.
        if(students == null) {
            students = new ArrayList<>();
        }

        // Check if still have results
        if(students.size() == 0){

            if (EQLApplication.getInstance().isHotspotEnabled()) {
                getBaseHelper().showOfflineMessage();
            }
            else if(!loadedFromServer) {
                try {
                    JSONObject jsonObject = new JSONObject(message);

                    message = jsonObject.getString("message");
                    if (message != null) {
                        getBaseHelper().showAlert(getString(R.string.dialog_sorry),
                                message);
                    }
                } catch (Exception ex) {
                    getBaseHelper().showRequestErrorQuietly(resultCode);
                }
            }

        }
        else {
            getBaseHelper().dismissOfflineDialogLater();
        }

        refreshList();
    }

    /**
     * Changes the adapter filter and recolors the list background from it; the list is rebuilt
     * only when updateList is true.
     */
    void selectSection(int section, boolean updateList) {

        CertificateListAdapter adapter = getListAdapter();
        adapter.setFilter(section);

        scrollWrapper.setBackgroundColor(getListAdapter().getBgColor());

        if (updateList)
            refreshList();
    };

    /**
     * Null becomes empty, and the keyword is trimmed and lowercased to match the lowercased titles
     * in refreshList; e.g. " Math " becomes "math".
     */
    public void setSearchKeyword(String keyword) {
        searchKeyword = keyword;
        if (searchKeyword == null)
            searchKeyword = "";

        searchKeyword = searchKeyword.trim().toLowerCase();
        refreshList();
    }



    /**
     * scrollPosition holds the adapter filter, with -1 meaning none was saved.
     */
    private class ListState {
        public String keyword = "";
        public int scrollPosition = -1;
    }

    /**
     * Counts certificates with no finished sessions and stores that count on the current user;
     * e.g. finished counts 0, 2, 0 give 2. Null input or missing user data leaves the stored count
     * unchanged.
     */
    void updateNewCertificateCount(List<CertificateStudentResponse> certificates) {
        if(certificates != null) {
            int unseenCount = 0;
            for (CertificateStudentResponse c : certificates) {
                if (c.getFinishedSessionCount() == 0)
                    unseenCount++;
            }
            UserInfo userInfo = EQLApplication.getInstance().getUserData();
            if (userInfo != null) {
                userInfo.setCertificateNewCount(unseenCount);
            }
        }
    }

    public void openCertificateImage(int position) {
        // Prevent opening twice
        if(getBaseHelper().clickChecker.isFastClick(R.id.scroll + "_" + position)){
            return;
        }

        CertificateListAdapter.CertificateEntry entry = getListAdapter().getItem(position);
        // Type 4 entries and certificates without an image open nothing.
        if(entry.getType() == 4)
            return;

        CertificateStudentResponse response = entry.getResponse();

        if (!TextUtils.isEmpty(response.getImage())) {
            CertificateEarnImgActivity_.intent(this).extra("imgUrl", response.getImage()).start();
        }
    }

    /**
     * Binds the layout's list and attaches a new CertificateListAdapter. Headers stay sticky with
     * rows drawn beneath them, and dividers are removed; the attached listeners are empty.
     */
    protected ExpandableStickyListHeadersListView createListView() {
        ExpandableStickyListHeadersListView lv = null;
        CertificateListAdapter adapter = new CertificateListAdapter(this);

            lv = findViewById(R.id.scroll);
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                }
            });
            lv.setOnHeaderClickListener(new StickyListHeadersListView.OnHeaderClickListener() {
                @Override
                public void onHeaderClick(StickyListHeadersListView l, View header, int itemPosition, long headerId, boolean currentlySticky) {



                }
            });
            lv.setOnStickyHeaderChangedListener(new StickyListHeadersListView.OnStickyHeaderChangedListener() {
                @Override
                public void onStickyHeaderChanged(StickyListHeadersListView l, View header,
                                                  int itemPosition, long headerId) {
                }

            });

            lv.setOnStickyHeaderOffsetChangedListener(new StickyListHeadersListView.OnStickyHeaderOffsetChangedListener() {
                @Override
                public void onStickyHeaderOffsetChanged(StickyListHeadersListView l, View header, int offset) {
                }
            });

            lv.setDrawingListUnderStickyHeader(true);
            lv.setAreHeadersSticky(true);

        lv.setAdapter(adapter);
        lv.setDividerHeight(0);

        return lv;
    }



    /**
     * Unwraps the sticky list's wrapper adapter. Returns null until createListView has run, or
     * while no adapter is set.
     */
    CertificateListAdapter getListAdapter(){
        if(listView == null) return null;
        StickyListAdapter mAdapter = listView.getAdapter();
        if(mAdapter == null) return null;
        return ((CertificateListAdapter)mAdapter.getWrappedAdapter());
    }


    /**
     * Colors come from the "AppMyStuffColorConfig" group. An empty string keeps the layout
     * default; any other value goes through Color.parseColor.
     */
    void applyColorConfig() {

        ColorPalette colorConfig = EQLApplication.getInstance().getDomainCache();

        //Header color
        String headerBgColor = colorConfig.getColor("AppMyStuffColorConfig", "headerBgColor");
        if(!headerBgColor.equals("")) {
            headLayout.setBackgroundColor(Color.parseColor(headerBgColor));
        }

        String titleColor = colorConfig.getColor("AppMyStuffColorConfig", "schoolTextColor");
        if(!titleColor.equals("")) {
            backButton.setTextColor(Color.parseColor(titleColor));
        }

        String mainBgColor = colorConfig.getColor("AppMyStuffColorConfig", "mainBgColor");
        if(!mainBgColor.equals("")) {
            int bgColor = Color.parseColor(mainBgColor);
            sessionListBody.setBackgroundColor(bgColor);
        }

        getResources().getColor(R.color.course_book_list_search_text_color);
        getResources().getColor(R.color.course_book_list_search_hint_text_color);

        final GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(getResources().getDimension(R.dimen.course_book_list_search_height_half));
        background.setColor(Color.parseColor("#cce8cf"));

        Drawable layerDrawable = new LayerDrawable(new Drawable[]{background});
        ((LayerDrawable) layerDrawable).setLayerInset(0, 0, 0, 0, 0);

        String mainBgColor2 = colorConfig.getColor("AppMyStuffColorConfig", "mainBgColor");
        if(!mainBgColor2.equals("")) {
            scrollWrapper.setBackgroundColor(Color.parseColor(mainBgColor2));
        }

    }

    void prepareLayout(){
    };

    /**
     * Starts from an empty list so a failed fetch shows nothing stale, and an empty student id
     * closes the screen. The URL is baseUrl plus "api/certificate/student/" and the id, e.g. id
     * "42" gives baseUrl + "api/certificate/student/42".
     */
    void loadCertificates(){
        students = new ArrayList<>();
        ApiClient client = getBaseHelper().createRequestBuilderWithCookies(true);
        if(myStudentId.isEmpty())  {
            getBaseHelper().dismissProgress();
            finish();
            return;
        }

        String url = String.format(getBaseHelper().baseUrl + "api/certificate/student/%1$s", myStudentId);
        client.get(url, new ResponseCallback() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String content = new String(responseBody);
                    GsonBuilder gsonBuilder = new GsonBuilder();
                    // Only fields marked with Gson's @Expose are filled from the JSON.
                    gsonBuilder.excludeFieldsWithoutExposeAnnotation();
                    final Gson gson = gsonBuilder.create();

                    Type listType = new TypeToken<List<CertificateStudentResponse>>(){}.getType();
                    students = gson.fromJson(content, listType);

                    loadedFromServer = true;
                    handleLoadResult(-1, "");
                } catch (Exception ex) {
                    // Unparseable JSON counts as a failed load, reported with the HTTP status and
                    // an empty message.
                    loadedFromServer = false;
                    handleLoadResult(statusCode, "");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                String content = "";
                // A null body makes new String throw, leaving content empty.
                try {
                    content = new String(responseBody);
                }
                catch (Exception ex) {}

                loadedFromServer = false;
                handleLoadResult(statusCode, content);
            }
        });
    }

    /**
     * Only the first call fetches, behind a loading dialog and a connection check; later calls
     * just refresh from the data already held.
     */
    void loadData() {
        EQLApplication.getInstance().getImageLoaderInstance();

        if(firstLoad) {
            firstLoad = false;

            getBaseHelper().showLoading("", getString(R.string.action_waiting));
            ConnectionManager connectionManager = ConnectionManager.getInstance(this);
            connectionManager.connect(new ConnectionManager.ConnectCallback() {
                @Override
                public void onResult(boolean connected) {
                    if (connected) {
                        loadCertificates();
                    } else {
                        loadedFromServer = false;
                        handleLoadResult(0, "");
                    }
                }
            }, false);
        }
        else {
            refreshList();
        }
    }

    @Override
    public void offlineStatusChange() {
        super.offlineStatusChange();

        getBaseHelper().dismissOfflineDialog();

        // Forces a full reload: InitImpl makes a new students list and loadData fetches again.
        firstLoad = true;
        InitImpl();
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Keeps the filter and keyword, then re-inflates the layout. The subclass's setContentView
        // rebinds the views, and setupSearch and InitImpl can read savedState back.
        savedState = new ListState();
        savedState.scrollPosition = getListAdapter().getFilter();
        savedState.keyword = searchKeyword;

        setContentView(R.layout.activity_certificate_list);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // A broadcast certificate replaces the entry with the same id, keeping list order; an
        // unknown id adds nothing. The list is rebuilt in place and marked as server data. It is
        // then refreshed through handleLoadResult, and the new-certificate count is recomputed.
        getBroadcastHelper().registerCertificateData(new ResultCallback<CertificateStudentResponse>() {
            @Override
            public void onResult(CertificateStudentResponse dataList) {
                if(dataList != null){
                    if(students == null) {
                        students = new ArrayList<>();
                    }
                    List<CertificateStudentResponse> data = new ArrayList<>();
                    for(CertificateStudentResponse s:students){
                        if(s.getId().equals(dataList.getId()))
                            data.add(dataList);
                        else
                            data.add(s);
                    }
                    students.clear();
                    students.addAll(data);

                    loadedFromServer = true;
                    handleLoadResult(-1, "");

                    updateNewCertificateCount(students);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getBroadcastHelper().unregisterCertificateData();
        // Stops the search pool, interrupting any pending search task.
        scheduler.shutdownNow();
    }
}
