/*
 * Wraps CourseBookListFragment so that its views are bound from the fragment's own view, its UI
 * methods run on the main thread and its loading methods run on a background thread. onCreate
 * registers the fragment with its notifier, onCreateView keeps the content view, and onViewCreated
 * fires onViewChanged, which casts and binds the views, wires the go button and calls
 * startActivityNow. onDestroyView clears contentView_ and every bound field, so lookups return
 * null until a new view is created. Most overridden methods post the parent's version to the main
 * thread, fetchDownloadData waits one second, and refreshItems, loadCollection and
 * regroupCollections run through BackgroundExecutor.
 */
package com.vallevel.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.vallevel.domain.CourseBookSimpleResponse;
import com.vallevel.domain.CourseBookTag;
import com.vallevel.domain.Deck2;
import com.vallevel.domain.DownloadStatus;
import com.vallevel.standard.activity.sdk.R;

import java.util.HashMap;
import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CourseBookListFragment_ extends CourseBookListFragment implements HasViews, OnViewChangedListener {

    /**
     * The root view used by internalFindViewById. It is set in onCreateView and cleared in
     * onDestroyView, so it is non-null only while a view exists.
     */
    private View contentView_;
    private final OnViewChangedNotifier viewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped only around init_ and super.onCreate, so the listener
        // registration made in init_ goes to this fragment's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * Registration happens once per fragment instance, so the same listener serves every later
     * view creation.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent's view is used when it returns one. Otherwise the fixed layout is inflated
        // with attachToRoot false, because the fragment's container attaches the returned view
        // itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.activity_course_book_list, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Clearing contentView_ and every bound field stops the fragment from keeping the old
        // hierarchy after its view is gone. Posted tasks can still run after this point and then
        // find these fields null.
        super.onDestroyView();
        contentView_ = null;
        swipeRefresh = null;
        optionsAnchor = null;
        backgroundImage = null;
        listContainer = null;
        loadingLayout = null;
        gridContainer = null;
        filterButton = null;
        closeButton = null;
        touchBlocker = null;
        dropdownList = null;
        coverImage = null;
        titleText = null;
        headerTitleText = null;
        subtitleText = null;
        leftTabText = null;
        rightTabText = null;
        sortButton = null;
        scrollView = null;
        headerLayout = null;
        anchorView = null;
    }

    @Override
    void updateDownloadIndex(final int fromPosition, final int total) {
        // Posts the parent's method to the main thread's queue regardless of the calling thread,
        // so it always runs after the current main-thread task.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                _super_updateDownloadIndex(fromPosition, total);
            }
        }, 0L);
    }

    /**
     * Gives the Runnable access to the parent's implementation, which super inside the anonymous
     * class cannot reach.
     */
    private void _super_updateDownloadIndex(int fromPosition, int total) {
        super.updateDownloadIndex(fromPosition, total);
    }

    @Override
    void applyCollections(final int itemRes, final HashMap<CourseBookTag, List<CourseBookSimpleResponse>> collectionMap, final List<CourseBookTag> selectedTags) {
        // The map and tag list are passed by reference when the task runs, not copied, so changes
        // made to them before then are what the parent sees.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                _super_applyCollections(itemRes, collectionMap, selectedTags);
            }
        }, 0L);
    }

    private void _super_applyCollections(int itemRes, HashMap<CourseBookTag, List<CourseBookSimpleResponse>> collectionMap, List<CourseBookTag> selectedTags) {
        super.applyCollections(itemRes, collectionMap, selectedTags);
    }

    @Override
    void startDownload(final CourseBookSimpleResponse courseBook, final String chosenFileId, final List<Deck2> decks) {
        // Posted like the others. The deck list and chosen file id reach the parent unchanged, on
        // the main thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                _super_startDownload(courseBook, chosenFileId, decks);
            }
        }, 0L);
    }

    private void _super_startDownload(CourseBookSimpleResponse courseBook, String chosenFileId, List<Deck2> decks) {
        super.startDownload(courseBook, chosenFileId, decks);
    }

    @Override
    void updateProgress(final DownloadStatus serverResponse) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                _super_updateProgress(serverResponse);
            }
        }, 0L);
    }

    private void _super_updateProgress(DownloadStatus serverResponse) {
        super.updateProgress(serverResponse);
    }

    @Override
    void selectTag(final String tagName) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                _super_selectTag(tagName);
            }
        }, 0L);
    }

    private void _super_selectTag(String tagName) {
        super.selectTag(tagName);
    }

    @Override
    void fetchDownloadData(final String courseId, final String lessonId) {
        // Delayed by 1000 ms, so the parent's fetch runs about a second later on the main thread.
        // Separate calls each post their own task.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                _super_fetchDownloadData(courseId, lessonId);
            }
        }, 1000);
    }

    private void _super_fetchDownloadData(String courseId, String lessonId) {
        super.fetchDownloadData(courseId, lessonId);
    }

    @Override
    void refreshAdapter(final HashMap<CourseBookTag, List<CourseBookSimpleResponse>> collectionMap, final List<CourseBookTag> collections) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                _super_refreshAdapter(collectionMap, collections);
            }
        }, 0L);
    }

    private void _super_refreshAdapter(HashMap<CourseBookTag, List<CourseBookSimpleResponse>> collectionMap, List<CourseBookTag> collections) {
        super.refreshAdapter(collectionMap, collections);
    }

    @Override
    public void onItemsLoaded(final List<View> items) {
        // A public override posted to the main thread, so whatever thread delivers the loaded
        // views, the parent handles them on the main thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                _super_onItemsLoaded(items);
            }
        }, 0L);
    }

    private void _super_onItemsLoaded(List<View> items) {
        super.onItemsLoaded(items);
    }

    @Override
    void refreshItems(final List<CourseBookSimpleResponse> items, final List<CourseBookTag> tagList) {
        // Runs the parent's refreshItems on a background thread, so it must not touch views
        // directly. The main-thread wrappers in this class can be called from there to update the
        // UI.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    _super_refreshItems(items, tagList);
                } catch (Throwable e) {
                    // Any Throwable from the background work is handed to the default uncaught
                    // exception handler on the worker thread, instead of vanishing inside the
                    // executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Gives the background task a route to the parent's implementation.
     */
    private void _super_refreshItems(List<CourseBookSimpleResponse> items, List<CourseBookTag> tagList) {
        super.refreshItems(items, tagList);
    }

    @Override
    void applyItems(final List<CourseBookSimpleResponse> items, final List<CourseBookTag> tagList, final HashMap<CourseBookTag, List<CourseBookSimpleResponse>> collectionMap, final List<CourseBookTag> selectedTags) {
        // All four arguments are captured as finals and applied together in one main-thread task,
        // so the parent sees them as a single update.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                _super_applyItems(items, tagList, collectionMap, selectedTags);
            }
        }, 0L);
    }

    private void _super_applyItems(List<CourseBookSimpleResponse> items, List<CourseBookTag> tagList, HashMap<CourseBookTag, List<CourseBookSimpleResponse>> collectionMap, List<CourseBookTag> selectedTags) {
        super.applyItems(items, tagList, collectionMap, selectedTags);
    }

    @Override
    void showOverwriteConfirm(final boolean refreshOnly, final CourseBookSimpleResponse courseBook, final String chosenFileId, final View anchor) {
        // refreshOnly and the anchor view are handed on unchanged. The parent shows the
        // confirmation on the main thread after the current task finishes.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                _super_showOverwriteConfirm(refreshOnly, courseBook, chosenFileId, anchor);
            }
        }, 0L);
    }

    private void _super_showOverwriteConfirm(boolean refreshOnly, CourseBookSimpleResponse courseBook, String chosenFileId, View anchor) {
        super.showOverwriteConfirm(refreshOnly, courseBook, chosenFileId, anchor);
    }

    @Override
    void showMessage(final String message) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                _super_showMessage(message);
            }
        }, 0L);
    }

    private void _super_showMessage(String message) {
        super.showMessage(message);
    }

    @Override
    void loadCollection(final int itemRes) {
        // The parent's loadCollection runs off the main thread. itemRes is carried to it
        // unchanged, and failures go to the default uncaught exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    _super_loadCollection(itemRes);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    private void _super_loadCollection(int itemRes) {
        super.loadCollection(itemRes);
    }

    @Override
    void refreshAll() {
        // Each call queues one refreshAll, so several calls made together refresh once per call,
        // in order.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                _super_refreshAll();
            }
        }, 0L);
    }

    private void _super_refreshAll() {
        super.refreshAll();
    }

    @SuppressWarnings("unchecked")
    @Override
    public<T extends View> T internalFindViewById(int id) {
        // Returns null once onDestroyView has run or before onCreateView, which is why every field
        // bound in onViewChanged can be null.
        View view = contentView_;
        if (view == null) {
            return null;
        } else {
            return ((T) view.findViewById(id));
        }
    }

    @Override
    void regroupCollections() {
        // Regrouping runs on a background thread. Its results should be shown through the
        // main-thread wrappers, since views cannot be touched from here.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    _super_regroupCollections();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    private void _super_regroupCollections() {
        super.regroupCollections();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // These casts run through the unchecked generic in internalFindViewById, so a view of
        // another type under one of these ids throws ClassCastException here, and a missing id
        // leaves the field null.
        swipeRefresh = ((SwipeRefreshLayout) hasViews.internalFindViewById(R.id.refresh));
        optionsAnchor = ((RelativeLayout) hasViews.internalFindViewById(R.id.courseBookBody));
        backgroundImage = ((ImageView) hasViews.internalFindViewById(R.id.courseBookBodyBg));
        listContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.navigateCollections));
        loadingLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.collectionLayout));
        gridContainer = ((RelativeLayout) hasViews.internalFindViewById(R.id.courseBookContent));
        filterButton = hasViews.internalFindViewById(R.id.collectionsFilterImage);
        closeButton = hasViews.internalFindViewById(R.id.collectionLayoutRight);
        touchBlocker = hasViews.internalFindViewById(R.id.courseBookTop);
        dropdownList = ((ListView) hasViews.internalFindViewById(R.id.switchCollectionListView));
        coverImage = ((ImageView) hasViews.internalFindViewById(R.id.navigateCollectionsBg));
        titleText = ((TextView) hasViews.internalFindViewById(R.id.mTitleSwitchCollections));
        headerTitleText = ((TextView) hasViews.internalFindViewById(R.id.currentCollectionTitle));
        subtitleText = ((TextView) hasViews.internalFindViewById(R.id.currentCollectionContent));
        leftTabText = ((TextView) hasViews.internalFindViewById(R.id.collectionPublish));
        rightTabText = ((TextView) hasViews.internalFindViewById(R.id.collectionFilterPublish));
        sortButton = ((TextView) hasViews.internalFindViewById(R.id.collectionFilterClose));
        scrollView = ((ScrollView) hasViews.internalFindViewById(R.id.leftScrollView));
        headerLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.headLayout));
        anchorView = hasViews.internalFindViewById(R.id.sortLayout);
        // The go button is held only by this local. Its null check means a layout without it gets
        // no reloadWithKeyword handler instead of crashing.
        View goButton = hasViews.internalFindViewById(R.id.courseBookListGoBtn);
        if (goButton!= null) {
            goButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    reloadWithKeyword();
                }
            });
        }
        // Runs after all views are bound, and again each time the fragment's view is recreated.
        startActivityNow();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Notifying after super.onViewCreated means contentView_ is already set, so the lookups in
        // onViewChanged search this view's hierarchy.
        super.onViewCreated(view, savedInstanceState);
        viewChangedNotifier_.notifyViewChanged(this);
    }

}
