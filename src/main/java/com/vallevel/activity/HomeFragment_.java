/*
 * Binds HomeFragment's views from the web_fragment_base layout and routes two of its methods
 * through the UI thread. onCreate installs this fragment's notifier while super.onCreate registers
 * listeners. onViewCreated then fires onViewChanged, which looks up the refresh layout, web view,
 * progress bar and header. onDestroyView drops those references along with the root view.
 */
package com.vallevel.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.vallevel.domain.SchoolSettings;
import com.vallevel.standard.activity.sdk.R;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class HomeFragment_ extends HomeFragment implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Any registration during super.onCreate lands in this fragment's notifier; the previous
        // notifier is restored right after.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        registerViewListener(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // The parent may supply its own view, so the default layout is inflated only when it
        // returns null. It is not attached to the container, because the fragment manager adds it.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.web_fragment_base, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing these lets the old view tree be released while the fragment lives on, and makes
        // internalFindViewById return null until a new view exists.
        contentView_ = null;
        refresh = null;
        mContent = null;
        webProgress = null;
        headLayout = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    private void registerViewListener(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        refresh = ((SwipeRefreshLayout) hasViews.internalFindViewById(R.id.refresh));
        mContent = ((WebView) hasViews.internalFindViewById(R.id.mContent));
        webProgress = ((ProgressBar) hasViews.internalFindViewById(R.id.webProgress));
        headLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.headLayout));
        startActivityNow();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        if(contentView_ == null) {
            return null;
        }
        return (T) contentView_.findViewById(id);
    }

    @Override
    void reloadIfStalled(final PageWebClient client,final String url) {
        // Posts to the UI thread with no delay, so stall checks started from other threads can
        // still touch the web view.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                HomeFragment_.super.reloadIfStalled(client,url);
            }
        }, 0l);
	}

    @Override
	void showSchoolPage(final SchoolSettings settings) {
        // Called from the ServerConnector and ApiClient callbacks in reload; posting keeps the
        // progress dismissal and the page load on the UI thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                HomeFragment_.super.showSchoolPage(settings);
            }
        }, 0l);
	}

}
