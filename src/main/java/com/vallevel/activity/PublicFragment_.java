/*
 * Extends PublicFragment with AndroidAnnotations view binding and thread dispatch. onCreateView
 * inflates the session list layout when the parent supplies none, and onViewCreated fires the
 * notifier. onViewChanged then looks up the view fields from rootView, attaches click handlers to
 * those present and calls startActivityNow. Most overridden methods post the parent's version to
 * the UI thread, some after a fixed delay, while filterByType and applyFilters run it on a
 * background thread. onDestroyView drops rootView and every bound view so none points at a
 * destroyed layout.
 */
package com.vallevel.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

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

public final class PublicFragment_
        extends PublicFragment
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View rootView;

    private void registerViewListener(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this fragment's notifier only while the parent's onCreate runs, then restores
        // the previous one.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        registerViewListener(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent may build its own view; the default layout is inflated only when it returns
        // null.
        rootView = super.onCreateView(inflater, container, savedInstanceState);

        if (rootView == null) {
            rootView = inflater.inflate(R.layout.activity_session_list_new_v5, container, false);
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared after the parent's teardown so the fragment keeps no views from the destroyed
        // layout.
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

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding happens here, once the view exists, because internalFindViewById searches
        // rootView.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    void reloadAfterSync() {
        // Reaches the parent on the UI thread 300 ms after the call rather than at once.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                PublicFragment_.super.reloadAfterSync();
            }
        }, 300);
    }

    @Override
    void notifyAdapterChanged() {
        // Posted to the UI thread with no delay, the same dispatch used by updateAdapterData,
        // openSession, onSearchChanged, onDataLoaded, handleLinkCheck, removeSession and
        // showMessage.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                PublicFragment_.super.notifyAdapterChanged();
            }
        }, 0);
    }

    @Override
    void filterByType(final int type) {
        // Runs the parent's filter on a background thread; any throwable is handed to the default
        // uncaught exception handler so it is not lost with the task.
        BackgroundExecutor.execute(
                new BackgroundExecutor.Task("", 0L, "") {

                    @Override
                    public void execute() {
                        try {
                            PublicFragment_.super.filterByType(type);
                        } catch (Throwable e) {
                            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                        }
                    }
                });
    }

    @Override
    void updateAdapterData(final int flatSize, final Map<Integer, SessionListAdapter.SessionGroup> secondaryGroups, final List<SessionListAdapter.SessionItem> flatItems) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                PublicFragment_.super.updateAdapterData(flatSize, secondaryGroups, flatItems);
            }
        }, 0);
    }

    @Override
    public void openSession(final Session2 s) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                PublicFragment_.super.openSession(s);
            }
        }, 0);
    }

    @Override
    public void onSearchChanged(final String keyword) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                PublicFragment_.super.onSearchChanged(keyword);
            }
        }, 0);
    }

    @Override
    void pollDownloadStatus(final String id, final String sessionTitle) {
        // Each call reaches the parent on the UI thread one second later.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                PublicFragment_.super.pollDownloadStatus(id, sessionTitle);
            }
        }, 1000);
    }

    @Override
    void onDataLoaded(final List<Session2> sessions, final Map<Integer, SessionListAdapter.SessionGroup> secondaryGroups, final List<SessionListAdapter.SessionItem> flatItems) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                PublicFragment_.super.onDataLoaded(sessions, secondaryGroups, flatItems);
            }
        }, 0);
    }

    @Override
    void handleLinkCheck(final boolean canOpen, final Session2 s, final String url) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                PublicFragment_.super.handleLinkCheck(canOpen, s, url);
            }
        }, 0);
    }

    @Override
    void removeSession(final String id) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                PublicFragment_.super.removeSession(id);
            }
        }, 0);
    }

    @Override
    void applyFilters() {
        // Same background dispatch and error forwarding as filterByType.
        BackgroundExecutor.execute(
                new BackgroundExecutor.Task("", 0L, "") {

                    @Override
                    public void execute() {
                        try {
                            PublicFragment_.super.applyFilters();
                        } catch (Throwable e) {
                            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                        }
                    }
                });
    }

    @Override
    void showMessage(final String message) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                PublicFragment_.super.showMessage(message);
            }
        }, 0);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before the view is created and after onDestroyView, so lookups then give
        // null instead of failing.
        return (T)((rootView == null) ? null : rootView.findViewById(id));
    }

    /**
     * A view missing from the layout stays null and gets no click handler; startActivityNow runs
     * only after all lookups and handlers are done.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        refreshLayout = ((SwipeRefreshLayout) hasViews.internalFindViewById(R.id.refresh));
        mainRecycler = ((RecyclerView) hasViews.internalFindViewById(R.id.scroll));
        contentFrame = ((FrameLayout) hasViews.internalFindViewById(R.id.scroll_wrapper));
        toolbarLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.headLayout));
        LinearLayout linearLayout = (LinearLayout) hasViews.internalFindViewById(R.id.collapseLayout);
        backgroundLayout = (LinearLayout) hasViews.internalFindViewById(R.id.sessionListBody);
        overlayView = hasViews.internalFindViewById(R.id.myStuffSessionBody);
        placeholderView = hasViews.internalFindViewById(R.id.myStuffSessionBackBtn);
        countText = (TextView) hasViews.internalFindViewById(R.id.myStuffLessonCount);
        titleText = (TextView) hasViews.internalFindViewById(R.id.myStuffUserName);
        secondaryRecycler = (RecyclerView) hasViews.internalFindViewById(R.id.myStuffRecyclerView);
        arrowContainer = hasViews.internalFindViewById(R.id.floatScrollDown);
        upArrow = (ImageView) hasViews.internalFindViewById(R.id.scrollDownIcon);
        downArrow = (ImageView) hasViews.internalFindViewById(R.id.scrollUpIcon);

        sortAnchor = hasViews.internalFindViewById(R.id.sortLayout);
        if (upArrow!= null) {
            upArrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    scrollPageUp();
                }
            });
        }
        if (downArrow!= null) {
            downArrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    scrollPageDown();
                }
            });
        }
        if (overlayView!= null) {
            overlayView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onOperationHidden();
                }
            });
        }
        if (placeholderView!= null) {
            placeholderView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideAndAnimate();
                }
            });
        }
        startActivityNow();
    }

}
