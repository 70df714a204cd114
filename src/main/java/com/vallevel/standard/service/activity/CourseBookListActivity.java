/*
 * Shows the user's assigned course books, grouped by collection tags, with a delayed text search
 * and a collection filter panel. setupViews builds or reuses the list and its adapters, then calls
 * startLoading. On the first pass, startLoading clears SD-card course books, fetches the books,
 * then the tags. onLoadComplete passes the tags to the filter adapter and calls updateList, which
 * resets the working list and reapplies the selected collection through selectCollection and
 * refreshCourseBookList. The flags firstLoad, loaded and dataValid are shared across these
 * callbacks and onResume. isTablet tests whether the layout contains leftScrollView, and that
 * result changes how panels, scrolling and collection images behave.
 */
package com.vallevel.standard.service.activity;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jaltedor.service.download.CollectionListAdapter;
import com.jaltedor.service.download.CourseBookAdapter;
import com.jaltedor.service.download.FilterAdapter;
import com.vallevel.standard.service.activity.view.ListViewWithNoScroll;
import com.vallevel.standard.service.api.EQLServiceUtils;
import com.vallevel.standard.service.common.UrlBuilder;
import com.vallevel.standard.service.common.Utils;
import com.vallevel.standard.service.database.contract.CollectionItem;
import com.vallevel.standard.service.database.contract.CollectionListResponse;
import com.vallevel.standard.service.database.contract.ColorConfigs;
import com.vallevel.standard.service.database.contract.CourseBookBaseResponse;
import com.vallevel.standard.service.database.contract.CourseBookListResponse;
import com.vallevel.standard.service.database.contract.CourseBookSimpleResponse;
import com.vallevel.standard.service.database.contract.UserExtraData;
import com.vallevel.standard.service.sdk.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class CourseBookListActivity extends BaseActivity {
    UserExtraData userExtraData;
    EQLServiceUtils serviceUtils;

    /**
     * True until the first startLoading; after that, setupViews keeps the cached lists and
     * startLoading skips the network and goes straight to onLoadComplete.
     */
    boolean firstLoad = true;

    /**
     * Set true in setupViews and back to false in onLoadComplete, so onResume does not start an
     * SD-card clear while a load is still running.
     */
    boolean loaded = false;

    /**
     * True only when both the course book response and the tag response parsed: loadCourseBooks
     * sets it from its own result and fetchTags ANDs in its result, so either failure leaves it
     * false. It is passed to the adapter through setCompact.
     */
    boolean dataValid = false;

    List<CourseBookSimpleResponse> allCourseBooks;

    LinearLayout collectionLayout;

    RelativeLayout contentLayout;

    View collectionRightLayout;

    ListViewWithNoScroll courseBookListView;

    ListView collectionListView;

    EditText searchText;

    TextView goButton;
    TextView menuView;

    TextView switchTitleView;
    TextView currentCollectionTitleView;
    TextView currentCollectionContentView;
    TextView publishView;
    ScrollView bodyScrollView;
    ImageView navigateBgImage;

    LinearLayout navigateCollectionsLayout;

    View filterImage;
    LinearLayout filterLayout;
    TextView filterPublishView;
    TextView filterCloseView;
    ListView filterListView;
    FilterAdapter filterAdapter;

    List<CollectionItem> collections;

    ImageLoader imageLoader;

    private void applyFilter(String key) {
        courseBookAdapter.getFilter().filter(key);
    }

    /**
     * Every load path ends here, from both fetchTags callbacks and from the non-first branch of
     * startLoading. It gives the tag list to the filter panel before updateList redraws with it.
     */
    private void onLoadComplete() {
        loaded = false;

        filterAdapter.setItems(collections);

        updateList();
    }

    InputMethodManager inputMethodManager;

    /**
     * Does nothing before setupViews has fetched the input method service, or when no view has
     * focus.
     */
    private void hideKeyboard() {
        if (inputMethodManager == null) {
            return;
        }

        View view = this.getCurrentFocus();

        if (view == null) {
            return;
        }

        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        searchText.clearFocus();
    }

    /**
     * Tablet mode is inferred from whether the inflated layout contains leftScrollView; the answer
     * can change after each setContentView because the field is rebound then.
     */
    private boolean isTablet() {
        return leftScrollView != null;
    }

    private void fetchTags() {
        collections = new ArrayList<>();

        // Requests up to 1000 CourseBook tags in a single page (skip 0, top 1000); tags beyond
        // that are not fetched.
        final String url = UrlBuilder.build(getBaseUrl(userExtraData.isSDCard()) + "api/tag/paging?$format=json&$skip=0&$top=1000&$filter=Type+eq +'CourseBook'", userExtraData.isSDCard());

        AsyncHttpClient client = createClient(userExtraData.getToken());

        // SD-card sources get a five-minute timeout (5 * 60 * 1000 = 300000 ms).
        if (userExtraData.isSDCard()) {
            client.setTimeout(5 * 60 * 1000);
        }

        client.addHeader("userId", userExtraData.getUserId());

        client.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                boolean valid = false;

                try {
                    String str = new String(responseBody);

                    Gson gson = new Gson();

                    CollectionListResponse response = gson.fromJson(str, CollectionListResponse.class);

                    // collections was replaced with a new list at the start of this call, so a
                    // failed or unparsable response leaves it empty rather than holding old tags.
                    collections.addAll(response.getItems());

                    valid = true;
                } catch (Exception ex) {
                }

                // ANDed with the course book result: a tag failure marks the data invalid, but tag
                // success cannot undo an earlier course book failure.
                dataValid = valid && dataValid;

                onLoadComplete();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A failed request still finishes the load, so the list is rebuilt with no tags.
                dataValid = false;

                onLoadComplete();
            }
        });
    }

    /**
     * Cancels any pending search before scheduling the new one, so only the last request survives.
     * For example, typing a, ab, abc within one second runs only the search for abc, 1000 ms after
     * the last keystroke. cancel(true) may also interrupt a search that has already started.
     */
    public ScheduledFuture<?> scheduleSearch(Runnable command, long delayMillis) {
        if (pendingSearch != null) {
            pendingSearch.cancel(true);
        }

        pendingSearch = scheduler.schedule(command, delayMillis, TimeUnit.MILLISECONDS);

        return pendingSearch;
    }

    /**
     * 搜索处理
     */
    class SearchRunnable implements Runnable {
        String key;

        public SearchRunnable(String key) {
            this.key = key;
        }

        /**
         * Runs on a scheduler thread. performSearch reads the search field when it runs, so the
         * text at that moment is what gets filtered, and CourseBookListActivity_ moves that work
         * to the UI thread.
         */
        @Override
        public void run() {
            performSearch();
        }
    }

    /**
     * Scrolls bodyScrollView so the given list child lines up with the top of
     * navigateCollectionsLayout on phones, or of contentLayout on tablets, using on-screen
     * positions. For example, a child at y=900 with the reference view at y=300 scrolls to 600. An
     * index outside the current children scrolls to 0.
     */
    void scrollToItem(int index) {
        int factor = 0;

        if (index >= 0 && courseBookListView.getChildCount() > 0 && index < courseBookListView.getChildCount()) {
            View view = courseBookListView.getChildAt(index);

            int[] viewLocation = new int[2];
            view.getLocationOnScreen(viewLocation);

            int[] parentLocation = new int[2];

            if (!isTablet()) {
                navigateCollectionsLayout.getLocationOnScreen(parentLocation);
            } else {
                contentLayout.getLocationOnScreen(parentLocation);
            }

            factor = viewLocation[1] - parentLocation[1];
        }

        bodyScrollView.scrollTo(0, factor);
    }

    public void openCourseBook(CourseBookSimpleResponse courseBook) {
        // The two extra fields are passed empty, and the result comes back under request code 11.
        CourseBookBaseResponse courseBookBase = new CourseBookBaseResponse(courseBook, "", "");
        CourseBookInfoActivity_.intent(this)
                .extra("courseBookInfo", courseBookBase)
                .extra("userExtraData", userExtraData)
                .startForResult(11);
    }

    /**
     * Reached through the adapter's onBooksChanged callback. It hides the progress shown by search
     * or startLoading, closes the phone collection panel, gives the collection list the adapter's
     * current named tags and scrolls back to the top.
     */
    public void onCollectionsChanged(List<View> collectionViews) {
        hideProgressOnUiThread();

        showCollectionPanel(false);

        collectionListAdapter.setTags(courseBookAdapter.getNamedTags());

        bodyScrollView.scrollTo(0, 0);
    }

    // region search

    ScheduledFuture pendingSearch = null;
    /**
     * Only the delayed search tasks use these ten threads; shutdownNow in onDestroy drops any that
     * are still pending.
     */
    ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(10);

    TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            // Every text change, including changes made in code, reschedules a search one second
            // later, which is why selectCollection detaches this watcher while it clears the
            // field.
            pendingSearch = scheduleSearch(new SearchRunnable(charSequence.toString()), 1000);
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    };

    // endregion

    // region collections

    void selectCollection(int index) {
        // 设置文本搜索后清空，直接设置ListView选中不会调用 listen
        searchText.removeTextChangedListener(searchWatcher);

        toggleFilterPanel(false);

        // The selection is set before the refresh so refreshCourseBookList reads the new one. Its
        // clearing of the search field happens while the watcher is detached, so no delayed search
        // follows.
        filterAdapter.setSelected(index);

        refreshCourseBookList();

        searchText.addTextChangedListener(searchWatcher);
    }

    /**
     * Always closes the filter panel; on tablets the collection panel stays visible whatever show
     * is.
     */
    void showCollectionPanel(boolean show) {
        filterLayout.setVisibility(View.GONE);
        if (isTablet()) {
            collectionLayout.setVisibility(View.VISIBLE);
        } else {
            collectionLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * On phones, opening or closing the filter panel also hides the collection panel.
     */
    void toggleFilterPanel(boolean show) {
        if (!isTablet()) {
            collectionLayout.setVisibility(View.GONE);
        }

        filterLayout.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Runs after every setContentView through onViewChanged, both at creation and after rotation,
     * so it must handle newly bound views alongside data cached by an earlier pass.
     */
    protected void setupViews() {
        loaded = true;

        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        Typeface lato = Typeface.createFromAsset(getAssets(), "website/fonts/Lato-Regular.ttf");
        Typeface helvetica = Typeface.createFromAsset(getAssets(), "website/fonts/Lato-Web.ttf");

        menuView.setTypeface(lato);
        publishView.setTypeface(lato);
        filterPublishView.setTypeface(lato);
        switchTitleView.setTypeface(lato);
        currentCollectionTitleView.setTypeface(lato);
        currentCollectionContentView.setTypeface(lato);

        searchText.setTypeface(helvetica);
        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action runs a search; returning false leaves the
                // event to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();

                    hideKeyboard();
                }

                return false;
            }
        });

        menuView.setVisibility(View.VISIBLE);

        imageLoader = Utils.getImageLoader(this);

        applyColorConfigs();

        showDefaultTitle();

        // region course book list

        // 已有 ListView 时复用，先从原来的父布局中移除
        if (courseBookListView == null) {
            courseBookAdapter = new CourseBookAdapter(this, new CourseBookAdapter.CourseBookListener() {
                @Override
                public void onTagClick(String tagName) {
                    collectionListAdapter.filterByTag(tagName);

                    showCollectionPanel(true);
                }

                @Override
                public void onBooksChanged(List<View> collectionViews) {
                    onCollectionsChanged(collectionViews);
                }
            });

            courseBookListView = createListView();
            courseBookListView.setAdapter(courseBookAdapter);
        } else if (courseBookListView.getParent() != null) {
            ((ViewGroup) courseBookListView.getParent()).removeView(courseBookListView);
        }

        // After rotation the layout is new, so the reused list, which keeps its adapter, is
        // attached to the new contentLayout here.
        contentLayout.addView(courseBookListView);

        // endregion

        // region collection

        collectionListAdapter = new CollectionListAdapter(this, isTablet());
        // Unlike the course book adapter, the collection and filter adapters are rebuilt on every
        // pass, so their state starts fresh after rotation.
        collectionListView.setAdapter(collectionListAdapter);
        collectionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                collectionListAdapter.setSelected(position);

                showCollectionPanel(false);

                // Maps the tapped collection to a list row through its tag id, then scrolls there;
                // a negative or out-of-range index scrolls to the top.
                int index = courseBookAdapter.indexOfTag(collectionListAdapter.getItem(position).getId());

                scrollToItem(index);
            }
        });

        filterImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleFilterPanel(true);
            }
        });

        filterCloseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleFilterPanel(false);
            }
        });

        filterAdapter = new FilterAdapter(this);
        filterListView.setAdapter(filterAdapter);
        filterListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectCollection(position);
            }
        });

        collectionRightLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCollectionPanel(false);
            }
        });

        // endregion

        if (firstLoad) {
            // Only the first pass starts with empty lists; later passes keep the fetched data for
            // onLoadComplete to reuse.
            allCourseBooks = new ArrayList<>();
            filteredCourseBooks = new ArrayList<>();

            collections = new ArrayList<>();
        }

        startLoading();
    }

    // endregion

    void closeActivity() {
        finish();
    }

    // 拿到数据后，手动触发List刷新
    void updateList() {
        if (filteredCourseBooks == null) {
            filteredCourseBooks = new ArrayList<>();
        }

        // An out-of-range selection falls back to 0: for example, 5 when the adapter holds 3 tags,
        // or any index when it holds none.
        int selected = filterAdapter.getSelectedIndex();

        if (selected < 0 || selected >= filterAdapter.getCount()) {
            selected = 0;
        }

        // Resets the working list to every loaded book before refreshCourseBookList applies the
        // collection filter.
        filteredCourseBooks.clear();
        filteredCourseBooks.addAll(allCourseBooks);

        selectCollection(selected);

        // For SD-card sources, an empty list after loading triggers the device registration
        // warning.
        if (userExtraData.isSDCard() && filteredCourseBooks.size() == 0) {
            showAlert("Warning", "Please register your device first to open this content", null);
        }
    }

    /**
     * The progress shown here is hidden in onCollectionsChanged. The query is trimmed, so leading
     * and trailing spaces do not affect matching.
     */
    void search() {
        showProgress("", "");

        String key = searchText.getText().toString().trim();

        applyFilter(key);
    }

    // 由 SearchRunnable 调用，子类会切换到 UI 线程执行
    void performSearch() {
        search();
    }

    /**
     * Rebuilds the rows for the selected collection. The header shows the collection's title and
     * content (or a default text when the content is empty), plus its image on phones, and the
     * search text is cleared. Books come from filteredCourseBooks: all of them when there is no
     * selection or the all-collection id is selected, otherwise those whose status for that tag is
     * not 20.
     */
    void refreshCourseBookList() {
        CollectionItem collection = filterAdapter.getSelectedItem();

        List<CollectionItem> collectionList = filterAdapter.getItems();

        List<CourseBookSimpleResponse> books = new ArrayList<>();

        if (collection != null) {
            if (!isTablet()) {
                String url = collection.getImageUrl();

                // Clearing the image first keeps the previous collection's picture from staying
                // when the new collection has no URL.
                imageLoader.displayImage("", navigateBgImage);

                if ((url != null) && (!"".equals(url))) {
                    imageLoader.displayImage(Utils.getUrlWithToken(url, userExtraData.getTokenWithCheckLocal()), navigateBgImage);
                }
            }

            currentCollectionTitleView.setText(collection.getTitle());

            String content = collection.getContent();

            if (content.equals("")) {
                content = getString(R.string.course_book_collection_tag_info);
            }

            currentCollectionContentView.setText(content);
        } else {
            showDefaultTitle();
        }

        searchText.setText("");

        if (collection == null || collection.getId().equals(CourseBookSimpleResponse.Id_All_Collection)) {
            books.addAll(filteredCourseBooks);
        } else {
            for (CourseBookSimpleResponse book : filteredCourseBooks) {
                if (book.getCourseBookStatusByTag(collection) != 20) {
                    books.add(book);
                }
            }
        }

        // Compact mode follows dataValid, which the two network responses set.
        courseBookAdapter.setCompact(dataValid);
        courseBookAdapter.setData(books, collectionList);
    }

    // region   adapter

    CourseBookAdapter courseBookAdapter;
    CollectionListAdapter collectionListAdapter;

    // endregion

    ListViewWithNoScroll createListView() {
        ListViewWithNoScroll result = new ListViewWithNoScroll(this);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        // The list fills the width, wraps its height and sits below a top margin taken from
        // dimens.
        params.setMargins(0, getResources().getDimensionPixelSize(R.dimen.course_book_list_grid_view_margin_top), 0, 0);

        result.setLayoutParams(params);
        result.setPadding(0, 0, 0, 0);
        result.setBackground(null);
        result.setDivider(null);
        // A fully transparent selector hides the row press highlight.
        result.setSelector(new ColorDrawable(Color.parseColor("#00000000")));

        return result;
    }

    EQLServiceUtils getServiceUtils() {
        if (serviceUtils == null) {
            serviceUtils = new EQLServiceUtils(this);
        }

        return serviceUtils;
    }

    /**
     * Inflating the layout again makes CourseBookListActivity_ rebind every view and rerun
     * setupViews. Because firstLoad is already false, that pass reuses the list view and cached
     * books instead of reloading.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // 旋转后重新 setContentView
        setContentView(R.layout.activity_server_course_book_list);
    }

    /**
     * Clears SD-card course books again when the screen returns with loading finished, for example
     * from the course book info activity. A resume while the initial load is still running is
     * skipped because loaded is still true.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (!firstLoad && !loaded) {
            showProgress("", "");

            getServiceUtils().ClearSDCardCourseBookAsync(new EQLServiceUtils.CommonListener<Boolean>() {
                @Override
                public void onResult(Boolean result) {
                    hideProgressOnUiThread();
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        // Stopping the scheduler first drops pending searches before the activity is torn down.
        scheduler.shutdownNow();

        super.onDestroy();
    }

    List<CourseBookSimpleResponse> filteredCourseBooks;

    public UserExtraData getUserExtraData() {
        return userExtraData;
    }

    /**
     * Used when no collection is selected; it also clears the collection image.
     */
    void showDefaultTitle() {
        imageLoader.displayImage("", navigateBgImage);

        currentCollectionTitleView.setText(Utils.getLocalizedString(R.string.course_book_collection_tag_info_all_full_title, this));

        currentCollectionContentView.setText(getString(R.string.course_book_collection_tag_info_all));
    }

    int headerBgColor;

    /**
     * Each CourseColorConfig key overrides the layout's color only when it is non-empty.
     * headerBgColor always gets a value, falling back to the course_book_list_header resource.
     */
    void applyColorConfigs()
    {
        ColorConfigs cfg = userExtraData.getColorConfigs();

        String color = cfg.getColorByKey("CourseColorConfig", "menuTextColor");

        if (!color.equals("")) {
            menuView.setTextColor(Color.parseColor(color));
        }

        color = cfg.getColorByKey("CourseColorConfig", "menuBgColor");

        if (!color.equals("")) {
            headerBgColor = Color.parseColor(color);
            barBgView.setBackgroundColor(headerBgColor);
        } else {
            headerBgColor = getResources().getColor(R.color.course_book_list_header);
        }

        color = cfg.getColorByKey("CourseColorConfig", "shadowColor");

        if (!color.equals("")) {
            shadowView.setBackgroundColor(Color.parseColor(color));
        }

        color = cfg.getColorByKey("CourseColorConfig", "courseBgColor");

        if (!color.equals("")) {
            bodyBgImage.setBackgroundColor(Color.parseColor(color));
        }

        applyBackground();
    }

    // region course book list

    View shadowView;
    ScrollView leftScrollView;
    View barBgView;
    ImageView bodyBgImage;

    /**
     * First of two chained requests: it fetches up to 1000 course books, keeps only those with
     * status assigned (ignoring case), and then calls fetchTags on both success and failure.
     */
    void loadCourseBooks() {
        filteredCourseBooks = new ArrayList<>();
        allCourseBooks = new ArrayList<>();

        String url = UrlBuilder.build(getBaseUrl(userExtraData.isSDCard()) + "api/coursebook/paging?$format=json&$skip=0&$top=1000", userExtraData.isSDCard());

        AsyncHttpClient client = createClient(userExtraData.getToken());

        if (userExtraData.isSDCard()) {
            client.setTimeout(5 * 60 * 1000);
        }

        client.addHeader("userId", userExtraData.getUserId());

        client.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                boolean valid = false;

                try {
                    String str = new String(responseBody);
                    GsonBuilder gsonBuilder = new GsonBuilder();
                    gsonBuilder.excludeFieldsWithoutExposeAnnotation();
                    Gson gson = gsonBuilder.create();

                    CourseBookListResponse response = gson.fromJson(str, CourseBookListResponse.class);

                    for (CourseBookSimpleResponse coursebook : response.getItems()) {
                        // 只拿分配给自己的课本
                        if (!"assigned".equalsIgnoreCase(coursebook.getStatus())) {
                            continue;
                        }

                        String id = coursebook.getOwnerId();

                        // Books with a null, empty or all-zero owner id get the current user's id
                        // as owner.
                        if (id == null || id.equals("") || id.equalsIgnoreCase("00000000-0000-0000-0000-000000000000")) {
                            coursebook.setOwnerId(userExtraData.getUserId());
                        }

                        allCourseBooks.add(coursebook);
                    }

                    valid = true;
                } catch (Exception ex) {
                }

                // Books parsed before an exception stay in the lists, even though dataValid is
                // then false.
                if (allCourseBooks != null) {
                    filteredCourseBooks.addAll(allCourseBooks);
                }

                dataValid = valid;

                // 获取到课本列表后，先不调用 onLoadComplete
                // 继续获取tag列表，获取完毕之后，再进行后续处理
                fetchTags();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                dataValid = false;

                fetchTags();
            }
        });
    }

    /**
     * The first pass shows progress and clears SD-card course books, fetching only once the clear
     * reports back; later passes finish at once with cached data.
     */
    void startLoading() {
        if (firstLoad) {
            firstLoad = false;

            showProgress("", "");

            getServiceUtils().ClearSDCardCourseBookAsync(new EQLServiceUtils.CommonListener<Boolean>() {
                @Override
                public void onResult(Boolean result) {
                    loadCourseBooks();
                }
            });
        } else {
            onLoadComplete();
        }
    }

    /**
     * Picks the background by orientation, with a fallback. Portrait prefers courseVBgImg and
     * falls back to courseHBgImg, and landscape does the reverse. For example, in portrait with an
     * empty vertical key and a set horizontal key, the horizontal image is used. When both keys
     * are empty the image is left as it is.
     */
    void applyBackground() {
        ColorConfigs cfg = userExtraData.getColorConfigs();

        int orientation = Utils.getScreenOrientation(this);

        String hBg = cfg.getColorByKey("CourseColorConfig", "courseHBgImg");
        String VBg = cfg.getColorByKey("CourseColorConfig", "courseVBgImg");
        String bg = hBg;

        // 非横屏时优先使用竖屏背景
        if (orientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE && orientation != ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
            bg = VBg;

            if (bg.equals("")) {
                bg = hBg;
            }
        } else if (hBg.equals("")) {
            bg = VBg;
        }

        if (!bg.equals("")) {
            imageLoader.displayImage("", bodyBgImage);

            imageLoader.displayImage(Utils.getUrlWithToken(bg, userExtraData.getTokenWithCheckLocal()), bodyBgImage);
        }
    }

    // endregion
}
