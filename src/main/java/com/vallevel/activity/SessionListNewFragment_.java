/*
 * Adds view binding and thread dispatch to SessionListNewFragment. Most list, search, download and
 * message hooks are re-posted to the main thread, two of them with a delay, while filterByType and
 * applyFilters run on a background executor. Views are looked up in the root view returned by
 * onCreateView, bound in onViewChanged when onViewCreated fires, and released in onDestroyView.
 * Because these overrides wrap the base methods, a call from base code to any of them also goes
 * through this dispatch.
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

public final class SessionListNewFragment_ extends SessionListNewFragment implements HasViews, OnViewChangedListener {

    /**
     * Root of the current view hierarchy. It is null before onCreateView and after onDestroyView.
     */
    private View rootView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    private void init_(Bundle savedInstanceState) {
        // Registers with whichever notifier is current, and onCreate makes that this fragment's
        // own notifier.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    void reloadAfterSync() {
        // Posted to the main thread with a 300 ms delay, so the base method runs later than the
        // call and not inside it.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SessionListNewFragment_.super.reloadAfterSync();
            }
        }, 300L);
    }

    @Override
    void notifyAdapterChanged() {
        // Posted to the main thread, so adapter updates touch views only there, whichever thread
        // makes the call.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SessionListNewFragment_.super.notifyAdapterChanged();
            }
        }, 0L);
    }

    @Override
    void filterByType(final int type) {
        // Runs off the main thread. An exception is not swallowed; it is handed to the default
        // uncaught-exception handler together with the worker thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    SessionListNewFragment_.super.filterByType(type);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void updateAdapterData(final int sortType, final Map<Integer, SessionListAdapter.SessionGroup> sessionTypeGroups, final List<SessionListAdapter.SessionItem> sessionByDateList) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SessionListNewFragment_.super.updateAdapterData(sortType, sessionTypeGroups, sessionByDateList);
            }
        }, 0L);
    }

    @Override
    public void openSession(final Session2 currentSession) {
        // Public entry point, so callers outside the fragment also get main-thread execution.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SessionListNewFragment_.super.openSession(currentSession);
            }
        }, 0L);
    }

    @Override
    public void onSearchChanged(final String text) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SessionListNewFragment_.super.onSearchChanged(text);
            }
        }, 0L);
    }

    @Override
    void pollDownloadStatus(final String sessionId, final String folder) {
        // Delayed by 1000 ms: a call at time t starts the base status check at about t + 1 s on
        // the main thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SessionListNewFragment_.super.pollDownloadStatus(sessionId, folder);
            }
        }, 1000L);
    }

    @Override
    void onDataLoaded(final List<Session2> sessionList, final Map<Integer, SessionListAdapter.SessionGroup> groupedSessions, final List<SessionListAdapter.SessionItem> sessionByDateList) {
        // Delivers the loaded data to the base handler on the main thread, passing sessionList,
        // groupedSessions and sessionByDateList through as the same objects.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SessionListNewFragment_.super.onDataLoaded(sessionList, groupedSessions, sessionByDateList);
            }
        }, 0L);
    }

    @Override
    void handleLinkCheck(final boolean expired, final Session2 session, final String folderName) {
        // The expiry flag, session and folder name are forwarded as received, and only the thread
        // changes.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SessionListNewFragment_.super.handleLinkCheck(expired, session, folderName);
            }
        }, 0L);
    }

    @Override
    void removeSession(final String sessionId) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SessionListNewFragment_.super.removeSession(sessionId);
            }
        }, 0L);
    }

    @Override
    void applyFilters() {
        // Uses the same background path as filterByType, so filtering work stays off the main
        // thread and its failures reach the default handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    SessionListNewFragment_.super.applyFilters();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void showMessage(final String message) {
        // Showing a message is moved to the main thread so that it can touch views.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SessionListNewFragment_.super.showMessage(message);
            }
        }, 0L);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Lookups made before the view exists or after it is destroyed return null instead of
        // throwing, so callers must check the result.
        if (rootView_ == null) {
            return null;
        }
        return (T) rootView_.findViewById(id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A layout from the base class takes precedence. Only when it returns null is the default
        // list layout inflated, with attachToRoot set to false because the fragment manager adds
        // the view itself.
        rootView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView_ == null) {
            rootView_ = inflater.inflate(R.layout.activity_session_list_new_v5, container, false);
        }
        return rootView_;
    }

    @Override
    public void onDestroyView() {
        // After the base teardown, every cached view reference is cleared. The fragment then holds
        // no views of the destroyed hierarchy, and lookups return null until a new view is
        // created.
        super.onDestroyView();
        rootView_ = null;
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
    public void onViewChanged(HasViews hasViews) {
        // Fields are bound before any listener or initViews runs, so both see the views of the
        // current hierarchy. Any id missing from the layout leaves its field null.
        refreshLayout = (SwipeRefreshLayout) hasViews.internalFindViewById(R.id.refresh);
        mainRecycler = (RecyclerView) hasViews.internalFindViewById(R.id.scroll);
        contentFrame = (FrameLayout) hasViews.internalFindViewById(R.id.scroll_wrapper);
        toolbarLayout = (RelativeLayout) hasViews.internalFindViewById(R.id.headLayout);
        LinearLayout bottomBar = (LinearLayout) hasViews.internalFindViewById(R.id.collapseLayout);
        backgroundLayout = (LinearLayout) hasViews.internalFindViewById(R.id.sessionListBody);
        overlayView = hasViews.internalFindViewById(R.id.myStuffSessionBody);
        placeholderView = hasViews.internalFindViewById(R.id.myStuffSessionBackBtn);
        countText = (TextView) hasViews.internalFindViewById(R.id.myStuffLessonCount);
        titleText = (TextView) hasViews.internalFindViewById(R.id.myStuffUserName);
        secondaryRecycler = (RecyclerView) hasViews.internalFindViewById(R.id.myStuffRecyclerView);
        arrowContainer = (View) hasViews.internalFindViewById(R.id.floatScrollDown);
        upArrow = (ImageView) hasViews.internalFindViewById(R.id.scrollDownIcon);
        downArrow = (ImageView) hasViews.internalFindViewById(R.id.scrollUpIcon);
        sortAnchor = (View) hasViews.internalFindViewById(R.id.sortLayout);
        // Listeners are set only on views that were found.
        if (upArrow != null) {
            upArrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SessionListNewFragment_.this.scrollPageUp();
                }
            });
        }
        if (downArrow != null) {
            downArrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SessionListNewFragment_.this.scrollPageDown();
                }
            });
        }
        if (overlayView != null) {
            overlayView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SessionListNewFragment_.this.onOperationHidden();
                }
            });
        }
        if (placeholderView != null) {
            placeholderView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SessionListNewFragment_.this.hideAndAnimate();
                }
            });
        }
        // Called last, once every field above has been bound.
        initViews();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Notifying after super.onViewCreated means rootView_ is already set, so
        // internalFindViewById can resolve ids.
        onViewChangedNotifier_.notifyViewChanged(this);
    }
}
