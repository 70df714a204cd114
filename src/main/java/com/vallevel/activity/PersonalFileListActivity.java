/*
 * Fetches the files in the server's personal-files folder, keeps them in files, and shows them
 * through FileListAdapter, filtered by a search keyword. Typing in the search box schedules a
 * delayed SearchTask on a thread pool. That task calls setSearchKeyword, which trims and
 * lowercases the text and calls applyFilter to hand the matching subset to the adapter.
 * Viewed-state broadcasts update both the list and the shared unviewed-file count. After a
 * configuration change, savedState keeps the query and the existing adapter is reused, while
 * firstLoad limits the network load to the first init.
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.vallevel.certificate.FileListAdapter;
import com.vallevel.api.ActivityStart;
import com.vallevel.core.BaseActivity;
import com.vallevel.core.EQLApplication;
import com.vallevel.core.ResponseCallback;
import com.vallevel.core.SpacingItemDecoration;
import com.vallevel.core.UnViewCountManager;
import com.vallevel.core.AppUtils;
import com.vallevel.core.broadcast.BroadcastHelper;
import com.vallevel.core.broadcast.ResultCallback;
import com.vallevel.domain.ColorPalette;
import com.vallevel.domain.FileResource;
import com.vallevel.domain.UnViewFileStatus;
import com.vallevel.standard.activity.sdk.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * The view fields are not set in this class; they must be bound from activity_personal_file_list
 * before setupViews runs, or it throws a NullPointerException.
 */
public class PersonalFileListActivity extends BaseActivity {

    TextView backButton;
    View headerLayout;
    LinearLayout sessionListBody;
    View bodyLayout;
    SwipeRefreshLayout refreshLayout;
    RecyclerView recyclerView;

    FileListAdapter adapter;

    /**
     * Non-null only after a configuration change; its presence tells setupViews to keep the
     * current adapter and setupSearch to restore the query.
     */
    SearchState savedState;

    /**
     * Full unfiltered list from the server; applyFilter never changes it, it only copies matching
     * entries into a new list.
     */
    List<FileResource> files;
    /**
     * True until loadOrFilter runs once; InitImpl also checks it so only the first init creates an
     * empty list and later inits keep the loaded files.
     */
    boolean firstLoad = true;
    /**
     * Set only after a successful parse, so updateUnviewCount never reports a count built from a
     * failed or unfinished load.
     */
    boolean dataLoaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and released in onDestroy; each broadcast status is matched against the
        // loaded files by updateViewStatus.
        getBroadcastHelper().registerUnViewStatus(new ResultCallback<UnViewFileStatus>() {
            @Override
            public void onResult(UnViewFileStatus result) {
                updateViewStatus(result);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getBroadcastHelper().unregisterUnViewStatus();
        // shutdownNow interrupts any pending or running SearchTask so none fires after the
        // activity is destroyed.
        scheduler.shutdownNow();
        try {
            // Removes the temp file at the path from AppUtils; any exception is ignored so
            // teardown always finishes.
            AppUtils.deleteFile(new File(AppUtils.getTempFilePath(this)));
        } catch (Exception ex) {
        }
    }

    @Override
    public void InitImpl() {
        // A repeat init keeps the files already loaded, so loadOrFilter can just refilter them
        // instead of reloading.
        if (firstLoad) {
            files = new ArrayList<>();
        }
        setupViews();
        loadOrFilter();
    }

    @Override
    public void offlineStatusChange() {
        super.offlineStatusChange();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Stores the already trimmed and lowercased keyword so the search survives the layout
        // reload; a non-null savedState also makes setupViews reuse the current adapter.
        savedState = new SearchState();
        savedState.query = searchKeyword;
        // Reloads the layout for the new configuration; the view fields then have to be bound
        // again from it.
        setContentView(R.layout.activity_personal_file_list);
    }

    EditText listSearchText;
    LinearLayout listSearchLayout;

    /**
     * Latest text seen by the watcher; a SearchTask applies its keyword only if it still equals
     * this value, which drops stale searches.
     */
    private String lastTypedText;
    TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            lastTypedText = s.toString();
            // Each keystroke restarts a one-second wait; for example, typing "a" and then "ab"
            // within a second cancels the "a" task, so only "ab" is searched.
            pendingSearch = scheduleSearch(new SearchTask(s.toString()), 1000);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private InputMethodManager inputMethodManager;
    private String searchKeyword = "";

    private ScheduledFuture pendingSearch = null;
    /**
     * Runs the delayed SearchTasks off the UI thread.
     */
    private ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(10);

    /**
     * Cancels the previous pending search, interrupting it if it is running, before scheduling the
     * new one, so at most one search waits at a time.
     */
    public ScheduledFuture<?> scheduleSearch(Runnable runnable, long delay) {
        // Cancel any pending search
        if (this.pendingSearch != null) {
            this.pendingSearch.cancel(true);
        }
        this.pendingSearch = scheduler.schedule(runnable, delay, TimeUnit.MILLISECONDS);
        return this.pendingSearch;
    }

    class SearchTask implements Runnable {
        String keyword;

        public SearchTask(String k) {
            this.keyword = k;
        }

        /**
         * Runs on a scheduler thread; the equality check also stops a task that escaped
         * cancellation, because lastTypedText will already hold newer text.
         */
        @Override
        public void run() {
            // Only search if the text has not changed since this task was scheduled
            if (keyword != null && keyword.equals(lastTypedText))
                setSearchKeyword(this.keyword);
        }
    }

    /**
     * Null becomes empty, then the keyword is trimmed and lowercased, for example "  Report "
     * becomes "report", and the list is refiltered at once.
     */
    public void setSearchKeyword(String searchKeyword) {
        this.searchKeyword = searchKeyword;
        if (this.searchKeyword == null) this.searchKeyword = "";
        this.searchKeyword = this.searchKeyword.trim().toLowerCase();
        applyFilter();
    }

    /**
     * An empty keyword keeps every file; otherwise a file stays only if its lowercased name
     * contains the keyword, so "report" keeps "Annual_Report" and drops any file with a null name.
     * A null or empty files list gives the adapter an empty list.
     */
    private synchronized void applyFilter() {
        List<FileResource> filteredList = new ArrayList<>();
        if (files != null) {
            if (files.size() > 0) {
                for (FileResource s : files) {
                    if (!searchKeyword.equals("")) {
                        if (s.getFileName() != null) {
                            if (s.getFileName().toLowerCase().indexOf(searchKeyword) >= 0) {
                                filteredList.add(s);
                            }
                        }
                    } else
                        filteredList.add(s);
                }
            }
        }
        // The adapter must already exist, so this cannot run before setupViews.
        this.adapter.setItems(filteredList);
    }

    /**
     * Creates the helper lazily so that registering and unregistering use the same instance.
     */
    private BroadcastHelper getBroadcastHelper() {
        if (broadcastHelper == null)
            broadcastHelper = new BroadcastHelper(this);
        return broadcastHelper;
    }

    BroadcastHelper broadcastHelper;

    /**
     * Needs inputMethodManager, which setupSearch sets. Does nothing when no view has focus;
     * otherwise hides the keyboard and clears focus from the search box.
     */
    private void hideKeyboard() {
        if (inputMethodManager != null) {
            // Check if no view has focus:
            View view = this.getCurrentFocus();
            if (view == null) {
                return;
            }

            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            listSearchText.clearFocus();
        }
    }


    /**
     * Carries the search query across a configuration change.
     */
    private class SearchState {
        public String query = "";
    }

    /**
     * Resets the keyword, then restores it from savedState if a query was saved. The text is
     * restored before the watcher is attached, so restoring it does not schedule a new search.
     */
    private void setupSearch() {
        Typeface typeface = Typeface.createFromAsset(getAssets(), "website/fonts/Lato-Web.ttf");
        listSearchText.setTypeface(typeface);
        searchKeyword = "";
        inputMethodManager = (InputMethodManager)
                this.getSystemService(Context.INPUT_METHOD_SERVICE);

        listSearchLayout.setVisibility(View.VISIBLE);

        if (savedState != null && !TextUtils.isEmpty(savedState.query)) {
            listSearchText.setText(savedState.query);
            searchKeyword = savedState.query;
            lastTypedText = savedState.query;
        }

        listSearchText.addTextChangedListener(searchWatcher);
        listSearchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's search action applies the text at once, skipping the one-second
                // wait; returning false leaves the default editor handling in place.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    setSearchKeyword(listSearchText.getText().toString().trim());
                    hideKeyboard();
                }
                return false;
            }
        });
        hideKeyboard();
    }

    /**
     * Wires the back button and pull-to-refresh, attaches the adapter, then applies the configured
     * colors and sets up the search box.
     */
    void setupViews() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe spinner stops at once because loadFiles shows its own loading dialog.
                refreshLayout.setRefreshing(false);
                loadFiles();
            }
        });

        // Only a fresh start creates the adapter; after a configuration change the existing
        // adapter, with its current items, is attached to the new RecyclerView.
        if (savedState == null)
            adapter = new FileListAdapter(this, files);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        recyclerView.addItemDecoration(new SpacingItemDecoration(getResources().getDimensionPixelSize(R.dimen.session_list_item_session_download_margin)));

        applyColors();
        setupSearch();
    }

    /**
     * Each color is read from the AppMyStuffColorConfig section of the domain palette, and an
     * empty value leaves the layout's own color in place. Color.parseColor throws on any non-empty
     * value it cannot parse.
     */
    void applyColors() {
        ColorPalette cp = EQLApplication.getInstance().getDomainCache();
        String headColorConfig = "headerBgColor";
        String config = cp.getColor("AppMyStuffColorConfig", headColorConfig);
        if (!config.equals("")) {
            headerLayout.setBackgroundColor(Color.parseColor(config));
        }

        String config2 = cp.getColor("AppMyStuffColorConfig", "schoolTextColor");
        if (!config2.equals(""))
            backButton.setTextColor(Color.parseColor(config2));

        String bodyColorConfig = "mainBgColor";
        config = cp.getColor("AppMyStuffColorConfig", bodyColorConfig);
        if (!config.equals("")) {
            sessionListBody.setBackgroundColor(Color.parseColor(config));
        }

        getResources().getColor(R.color.course_book_list_search_hint_text_color);
        GradientDrawable gd = new GradientDrawable();
        gd.setCornerRadius(getResources().getDimension(R.dimen.course_book_list_search_height_half));
        gd.setColor(Color.parseColor("#cce8cf"));
        Drawable[] layers = new Drawable[1];
        layers[0] = gd;

        LayerDrawable layerDrawable = new LayerDrawable(layers);
        layerDrawable.setLayerInset(0, 0, 0, 0, 0);

        String bodyBgColor = "mainBgColor";
        String colorConfig = cp.getColor("AppMyStuffColorConfig", bodyBgColor);
        if (!colorConfig.equals(""))
            bodyLayout.setBackgroundColor(Color.parseColor(colorConfig));
    }

    /**
     * Clears the list and shows a loading dialog, then requests the files; both the success and
     * the failure path end in onFilesLoaded, which dismisses the dialog.
     */
    void loadFiles() {
        dataLoaded = false;

        getBaseHelper().showLoading("", getString(R.string.action_waiting));
        this.files = new ArrayList<>();

        // OData-style filter that asks the server only for files whose lowercased folder name
        // contains "personal files"; the plus signs encode spaces.
        String url11 = EQLApplication.getInstance().getCloudUrl() + "api/file?$filter=indexof(tolower(Folder/FolderName),'personal+files')+gt+-1";
        getBaseHelper().createRequestBuilderWithCookies(true).get(url11, new ResponseCallback() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A missing or unreadable body leaves json empty, which onFilesLoaded treats as
                // having no server message.
                String json = "";
                try {
                    json = new String(responseBody);
                } catch (Exception ex) {
                }
                onFilesLoaded(false, statusCode, json);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String json = new String(responseBody);
                    GsonBuilder builder = new GsonBuilder();
                    // Only FileResource fields marked with @Expose are read from the JSON.
                    builder.excludeFieldsWithoutExposeAnnotation();
                    Gson gson = builder.create();
                    PersonalFileListActivity.this.files = gson.fromJson(json, new TypeToken<List<FileResource>>() {
                    }.getType());
                    // dataLoaded must be set before updateUnviewCount, which reports nothing until
                    // a load has succeeded.
                    PersonalFileListActivity.this.dataLoaded = true;
                    updateUnviewCount();
                    PersonalFileListActivity.this.onFilesLoaded(true, -1, "");
                } catch (Exception ex) {
                    // A parse failure passes the status code but no body, so onFilesLoaded falls
                    // back to the generic request error.
                    PersonalFileListActivity.this.onFilesLoaded(false, statusCode, "");
                }
            }
        });
    }

    /**
     * A null list, as Gson returns for a JSON null body, is replaced by an empty one. An error
     * appears only when the load failed and nothing is listed: the server's "message" field if the
     * body parses as JSON with one, otherwise the quiet request error for the status code. The
     * filter is always reapplied so the adapter matches files.
     */
    void onFilesLoaded(boolean success, int statusCode, String json) {
        getBaseHelper().dismissProgress();
        if (files == null) files = new ArrayList<>();
        if (files.size() == 0) {
            if (!success) {
                try {
                    JSONObject jb = new JSONObject(json);
                    String msg = jb.getString("message");
                    getBaseHelper().showAlert(getString(R.string.dialog_sorry), msg);
                } catch (Exception ex) {
                    getBaseHelper().showRequestErrorQuietly(statusCode);
                }
            }
        }
        applyFilter();
    }

    /**
     * Only the first call goes to the network; later calls refilter the list already held.
     */
    void loadOrFilter() {
        if (firstLoad) {
            firstLoad = false;
            loadFiles();
        } else applyFilter();
    }

    /**
     * Ids are compared ignoring case, and only a real change counts. For example, if file "A1" is
     * unviewed and the status says viewed, the file is flipped and both the adapter and the
     * unviewed count are updated; a status equal to the current one changes nothing.
     */
    void updateViewStatus(UnViewFileStatus unViewStatus) {
        if (unViewStatus != null) {
            boolean isFound = false;
            for (FileResource fr : files) {
                if (fr.getId().equalsIgnoreCase(unViewStatus.getDataId())) {
                    if (fr.isView() != unViewStatus.isView()) {
                        isFound = true;
                        fr.setView(unViewStatus.isView());
                    }
                }
            }

            if (isFound) {
                adapter.setViewStatus(unViewStatus.getDataId(), unViewStatus.isView());
                updateUnviewCount();
            }
        }
    }

    /**
     * pos indexes the adapter's filtered items, not files.
     */
    public void openFileAt(int pos) {
        FileResource file = adapter.getItem(pos);
        openFile(file);
    }

    /**
     * Builds the asset URL from the blob id and picks a viewer by extension, compared ignoring
     * case so "PDF" and "pdf" both open the PDF viewer. EPUB goes to the EPUB reader and any other
     * extension to the preview screen. The PDF and EPUB viewers also receive the file's id and
     * current viewed state.
     */
    void openFile(FileResource fr) {
        if (fr != null) {
            String path = String.format("api/asset/%1$s", fr.getBlobFileId());
            String url = EQLApplication.getInstance().getCloudUrl() + path;

            if (fr.getFileExtension().equalsIgnoreCase("pdf")) {
                ViewPdfActivity_.PdfIntentBuilder builder = ViewPdfActivity_.intent(this)
                        .extra("fileName", fr.getFileNameWithExtension())
                        .extra("fileUrl", url)
                        .extra("unViewFileStatus", new UnViewFileStatus(fr.getId(), fr.isView()));
                builder.start();
            } else if (fr.getFileExtension().equalsIgnoreCase("epub")) {
                EPubAutoActivity_.IntentBuilder_ builder = EPubAutoActivity_.intent(this)
                        .extra("url", url)
                        .extra("fileName", fr.getFileNameWithExtension())
                        .extra("fileNamePrefix", "")
                        .extra("isPersonalFile", true)
                        .extra("unViewFileStatus", new UnViewFileStatus(fr.getId(), fr.isView()));
                builder.start();
            } else {
                ActivityStart.StartPreviewFileActivity(this, url, fr);
            }

            // The chosen viewer opens without a transition animation.
            overridePendingTransition(0, 0);
        }
    }

    /**
     * Counts files not yet viewed and passes the count to UnViewCountManager; for example, 5 files
     * with 2 viewed gives 3. Nothing is sent before a successful load.
     */
    void updateUnviewCount() {
        if (dataLoaded)
            if (files != null) {
                int count = 0;
                for (FileResource fr : files) {
                    if (!fr.isView()) count++;
                }
                UnViewCountManager.getInstance(this).updateUnViewCount(
                        new BroadcastHelper.UnViewCountObj(1, count));
            }
    }
}
