/*
 * Supplies ReportFragment's view lookup and lifecycle wiring. onCreateView keeps the root view,
 * inflating web_fragment_base when the base class returns none. onViewCreated then fires the
 * notifier, whose onViewChanged binds the refresh layout, web view, progress bar and header and
 * calls startActivityNow. onDestroyView clears the root and those fields so destroyed views are
 * not held. reloadIfStalled is re-posted to the UI thread before the base version runs.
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

import com.vallevel.standard.activity.sdk.R;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ReportFragment_ extends ReportFragment implements HasViews, OnViewChangedListener {

    private View rootView;

    private final OnViewChangedNotifier notifier = new OnViewChangedNotifier();

    private void registerViewListener(Bundle bundle) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    void reloadIfStalled(final PageWebClient client, final String url) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ReportFragment_.super.reloadIfStalled(client, url);
            }
        }, 0L);
    }

    @SuppressWarnings({
            "hiding",
            "unchecked"
    })
    public <T extends View> T internalFindViewById(int id) {
        // Returns null instead of throwing when called before onCreateView or after onDestroyView.
        return rootView == null ? null : (T) rootView.findViewById(id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(notifier);
        registerViewListener(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.web_fragment_base, container, false);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        notifier.notifyViewChanged(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rootView = null;
        refresh = null;
        mContent = null;
        webProgress = null;
        headLayout = null;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        refresh = (SwipeRefreshLayout) hasViews.internalFindViewById(R.id.refresh);
        mContent = (WebView) hasViews.internalFindViewById(R.id.mContent);
        webProgress = (ProgressBar) hasViews.internalFindViewById(R.id.webProgress);
        headLayout = (RelativeLayout) hasViews.internalFindViewById(R.id.headLayout);
        // Runs only after all four fields are assigned, so whatever it starts can use them.
        startActivityNow();
    }
}
