/*
 * Subclass that binds MyStuffFragment's views and routes its methods to threads in the
 * AndroidAnnotations style. onCreateView keeps the root view, inflating a fallback layout if the
 * superclass returns none. onViewCreated then fires onViewChanged, which looks up every view
 * field, attaches the click handlers and calls startActivityNow() last. onDestroyView clears the
 * root and all bound fields. Filtering runs on BackgroundExecutor; adapter, message, session and
 * reload calls are posted to the UI thread, some with a delay.
 */
package com.vallevel.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.vallevel.certificate.SessionListAdapter;
import com.vallevel.domain.Session2;
import com.vallevel.standard.activity.sdk.R;

import java.util.List;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MyStuffFragment_ extends MyStuffFragment
        implements HasViews, OnViewChangedListener {

    /**
     * The view that lookups search. It is null before onCreateView and after onDestroyView, when
     * lookups return null.
     */
    private View rootView;
    private final OnViewChangedNotifier changeNotifier = new OnViewChangedNotifier();

    private void registerViewListener(Bundle bundle) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        if (rootView == null) {
            return null;
        }
        return rootView.findViewById(id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is installed only during super.onCreate, so listener registrations made
        // then land here; the previous one is restored after.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(changeNotifier);
        registerViewListener(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass view wins. activity_session_list_new_v5 is inflated only when it returns
        // null, and it is not attached to the container, as Fragment requires.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.activity_session_list_new_v5, container, false);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding waits until the view exists, so it runs once per view creation rather than in
        // onCreate.
        changeNotifier.notifyViewChanged(this);
    }

    @Override
    public void onDestroyView() {
        // Every bound field is nulled so no reference to the destroyed view hierarchy outlives it;
        // they are set again on the next onViewCreated.
        super.onDestroyView();
        rootView = null;
        refreshLayout = null;
        mainRecycler = null;
        contentFrame = null;
        toolbarLayout = null;
        backgroundLayout = null;
        overlayView = null;
        placeholderView = null;
        countText = null;
        titleText = null;
        secondaryRecycler = null;
        arrowContainer = null;
        upArrow = null;
        downArrow = null;
        sortAnchor = null;
    }

    /**
     * Each lookup reads from rootView. Listeners are attached only to views that were found.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        refreshLayout = hasViews.internalFindViewById(R.id.refresh);
        mainRecycler = hasViews.internalFindViewById(R.id.scroll);
        contentFrame = hasViews.internalFindViewById(R.id.scroll_wrapper);
        toolbarLayout = hasViews.internalFindViewById(R.id.headLayout);
        LinearLayout _id_collapseLayout = hasViews.internalFindViewById(R.id.collapseLayout);
        backgroundLayout = hasViews.internalFindViewById(R.id.sessionListBody);
        overlayView = hasViews.internalFindViewById(R.id.myStuffSessionBody);
        placeholderView = hasViews.internalFindViewById(R.id.myStuffSessionBackBtn);
        countText = hasViews.internalFindViewById(R.id.myStuffLessonCount);
        titleText = hasViews.internalFindViewById(R.id.myStuffUserName);
        secondaryRecycler = hasViews.internalFindViewById(R.id.myStuffRecyclerView);
        arrowContainer = hasViews.internalFindViewById(R.id.floatScrollDown);
        upArrow = hasViews.internalFindViewById(R.id.scrollDownIcon);
        downArrow = hasViews.internalFindViewById(R.id.scrollUpIcon);
        sortAnchor = hasViews.internalFindViewById(R.id.sortLayout);
        if (upArrow != null) {
            upArrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MyStuffFragment_.this.scrollPageUp();
                }
            });
        }
        if (downArrow != null) {
            downArrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MyStuffFragment_.this.scrollPageDown();
                }
            });
        }
        if (overlayView != null) {
            overlayView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MyStuffFragment_.this.onOperationHidden();
                }
            });
        }
        if (placeholderView != null) {
            placeholderView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MyStuffFragment_.this.hideAndAnimate();
                }
            });
        }
        // Called after all fields and listeners are set.
        startActivityNow();
    }

    /**
     * Runs on the UI thread after a 300 ms delay rather than at once.
     */
    @Override
    void reloadAfterSync() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                MyStuffFragment_.super.reloadAfterSync();
            }
        }, 300);
    }

    /**
     * Posted to the UI thread with no delay, so background filtering can call it safely.
     */
    @Override
    void notifyAdapterChanged() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                MyStuffFragment_.super.notifyAdapterChanged();
            }
        }, 0);
    }

    /**
     * Filtering runs on a background thread; any throwable goes to the default uncaught handler.
     */
    @Override
    void filterByType(final int filterType) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    MyStuffFragment_.super.filterByType(filterType);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Adapter data is replaced only on the UI thread; the maps and lists passed in are handed over
     * unchanged.
     */
    @Override
    void updateAdapterData(final int filterType, final Map<Integer, SessionListAdapter.SessionGroup> groups, final List<SessionListAdapter.SessionItem> items) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                MyStuffFragment_.super.updateAdapterData(filterType, groups, items);
            }
        }, 0);
    }

    /**
     * Posted to the UI thread, so a session can be opened from any thread.
     */
    @Override
    public void openSession(final Session2 session) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                MyStuffFragment_.super.openSession(session);
            }
        }, 0);
    }

    /**
     * Posted to the UI thread with no delay; the handler runs after the current UI task ends.
     */
    @Override
    public void onSearchChanged(final String query) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                MyStuffFragment_.super.onSearchChanged(query);
            }
        }, 0);
    }

    /**
     * Each call is posted with a 1000 ms delay, spacing out checks on a download.
     */
    @Override
    void pollDownloadStatus(final String courseId, final String downloadPath) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                MyStuffFragment_.super.pollDownloadStatus(courseId, downloadPath);
            }
        }, 1000);
    }

    /**
     * The results are handed to the UI thread in one post, keeping the sessions, groups and flat
     * items applied together.
     */
    @Override
    void onDataLoaded(final List<Session2> loadedSessions, final Map<Integer, SessionListAdapter.SessionGroup> groups, final List<SessionListAdapter.SessionItem> flatItems) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                MyStuffFragment_.super.onDataLoaded(loadedSessions, groups, flatItems);
            }
        }, 0);
    }

    /**
     * Posted to the UI thread with the check result, the session and its course id.
     */
    @Override
    void handleLinkCheck(final boolean hasApps, final Session2 session, final String courseId) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                MyStuffFragment_.super.handleLinkCheck(hasApps, session, courseId);
            }
        }, 0);
    }

    /**
     * Removal is applied on the UI thread.
     */
    @Override
    void removeSession(final String courseId) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                MyStuffFragment_.super.removeSession(courseId);
            }
        }, 0);
    }

    /**
     * Runs on a background thread; any throwable goes to the default uncaught handler.
     */
    @Override
    void applyFilters() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    MyStuffFragment_.super.applyFilters();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Posted to the UI thread so text can be shown from the background paths.
     */
    @Override
    void showMessage(final String text) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                MyStuffFragment_.super.showMessage(text);
            }
        }, 0);
    }

}
