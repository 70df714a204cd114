/*
 * Subclass of WebFragmentBase that inflates web_fragment_base when the base supplies no view. Once
 * the view is created it binds the refresh layout, WebView, progress bar and header container,
 * then calls startActivityNow(). It also moves stall checks onto the UI thread and drops its view
 * references when the view is destroyed.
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

@SuppressWarnings("unused")
public final class WebFragmentBase_ extends WebFragmentBase implements HasViews, OnViewChangedListener {

    private View rootView;

    private final OnViewChangedNotifier notifier = new OnViewChangedNotifier();

    private void setupNotifier(Bundle bundle) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    void reloadIfStalled(final PageWebClient webViewClient, final String url) {
        // The watchdog fires on the Timer's thread; posting with zero delay runs the check and the
        // error-page load on the UI thread that the WebView needs.
        UiThreadExecutor.runTask("", new Runnable() {
            public void run() {
                WebFragmentBase_.super.reloadIfStalled(webViewClient, url);
            }
        }, 0L);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, when no root view is held.
        return (T) (this.rootView == null ? null : this.rootView.findViewById(id));
    }

    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.notifier);
        this.setupNotifier(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        this.rootView = view;
        // A view from the base onCreateView takes precedence; otherwise web_fragment_base is
        // inflated without attaching it to the container.
        if (this.rootView == null) {
            this.rootView = inflater.inflate(R.layout.web_fragment_base, container, false);
        }

        return this.rootView;
    }

    public void onDestroyView() {
        super.onDestroyView();
        this.rootView = null;
        // Clears each bound view so a destroyed layout is not kept; the next onViewCreated binds
        // the new views.
        this.refresh = null;
        this.mContent = null;
        this.webProgress = null;
        this.headLayout = null;
    }

    public void onViewChanged(HasViews view) {
        this.refresh = view.internalFindViewById(R.id.refresh);
        this.mContent = view.internalFindViewById(R.id.mContent);
        this.webProgress = view.internalFindViewById(R.id.webProgress);
        this.headLayout = view.internalFindViewById(R.id.headLayout);
        // Called only after all four views are bound.
        this.startActivityNow();
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged through the notifier registered in onCreate.
        this.notifier.notifyViewChanged(this);
    }
}
