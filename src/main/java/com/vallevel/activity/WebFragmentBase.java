/*
 * Base fragment that hosts a WebView with pull-to-refresh, a progress bar, a school header and a
 * stall watchdog, and leaves the content to load to subclasses through the reload hook. InitImpl
 * sets up the refresh gesture and header and configures the WebView through initWebView. It then
 * copies the app's stored HTTP cookies into the WebView and reloads once they are synced.
 * PageWebClient starts a timer on each non-blank page start; if the page is below 100 percent
 * progress a minute later, reloadIfStalled loads a local error page instead. Pull-to-refresh and
 * offline changes also go through reloadPage.
 */
package com.vallevel.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.vallevel.certificate.ResourceHelper;
import com.vallevel.core.AppUtils;
import com.vallevel.core.BaseFragment;
import com.vallevel.core.EQLApplication;
import com.vallevel.core.SchoolHeaderView;
import com.vallevel.standard.activity.sdk.R;
import com.loopj.android.http.PersistentCookieStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class WebFragmentBase extends BaseFragment {

    WebView mContent;

    SwipeRefreshLayout refresh;

    ProgressBar webProgress;

    RelativeLayout headLayout;

    SchoolHeaderView webHelper;

    private PageWebClient pageWebClient;

    private boolean isBlankUrl(String url) {
        if (url == null || url.isEmpty() || url.equals("file:///android_asset/loading/loading.html") || url.equals("about:blank") || url.startsWith("file:///android_asset/loading/"))
            return true;

        return false;
    }

    /**
     * Created on first use and reused, so the receivers registered in onCreate are the same ones
     * unregistered in onDestroy.
     */
    private SchoolHeaderView getWebHelper() {
        if (webHelper == null) {
            webHelper = new SchoolHeaderView(getActivity(), false);
            webHelper.setSearchListener(null);
        }

        return webHelper;
    }

    @Override
    public void InitImpl() {

        // A detached fragment has no context for the header, cookies or WebView settings, so setup
        // is skipped.
        if (getActivity() == null) return;
        refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The pull spinner stops at once; the WebView's own progress bar shows the reload
                // instead.
                refresh.setRefreshing(false);
                reloadPage();
            }
        });

        getWebHelper().bind(headLayout, "");

        initWebView();
        // Keeps the bar hidden until a page actually reports progress.
        updateProgress(webProgress, 100);

        List<cz.msebera.android.httpclient.cookie.Cookie> cookies = new ArrayList<>();
        PersistentCookieStore cookieStore = EQLApplication.getInstance().getCookieStore();
        if (null != cookieStore) {
            // With no store the list stays empty, but the sync still runs, so its completion
            // callback still loads the page.
            cookies = cookieStore.getCookies();
        }
        AppUtils.syncCookies(getActivity(), cookies, new AppUtils.Callback() {
            @Override
            public void onComplete() {
                reloadPage();
            }
        });
    }

    private void reloadPage() {
        reload();
    }

    /**
     * Empty here: pull-to-refresh, cookie sync and offline changes load content only once a
     * subclass overrides this.
     */
    protected void reload() {
    }

    protected void loadErrorPage(WebView webView, String url) {
        if (getActivity() == null) return;
        // With language suffix S, the WebView opens home-errorS.html?url= followed by the failing
        // url as is, so the error page can offer to load it again.
        webView.loadUrl(String.format("file:///android_asset/loading/home-error%1$s.html?url=", EQLApplication.getInstance().getLanguageSuffix(getActivity())) + url);
    }

    void updateProgress(ProgressBar progressBar, int progress) {
        if (progressBar == null) return;
        try {
            // A value of 100 or more hides the bar; 42 shows the bar at 42.
            if (progress >= 100) {
                progressBar.setProgress(100);
                progressBar.setVisibility(View.GONE);
            } else {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(progress);
            }
        } catch (Exception ex) {
        }
    }

    public class PageWebClient extends WebViewClient {

        private WebView webView;
        /**
         * Watchdog for the current page; replaced on each page start and cleared on finish or
         * error.
         */
        private Timer timer;
        /**
         * Delay before the first stall check, and also the interval between later checks.
         */
        private int timeout = 60 * 1000; //in milliseconds
        /**
         * Set to false by reloadIfStalled when a page is given up.
         */
        public boolean loading;
        /**
         * Started with each watched page and stopped whenever the timer is reset.
         */
        private ResourceHelper helper;

        public PageWebClient(WebView webView) {
            this.webView = webView;
            helper = new ResourceHelper(WebFragmentBase.this.getActivity(), this.webView);
        }

        public WebView getWebView() {
            return this.webView;
        }

        public void onPageLoaded(WebView webView) {
            cancelTimer();//reset counter
        }

        public void resetTimer(boolean create) {
            try {
                // Timer cleanup and helper.stop() sit in separate try blocks, so a failure in one
                // does not skip the other.
                if (timer != null) {
                    timer.cancel();
                    timer.purge();
                }
            } catch (Exception ex) {

            }
            try {
                helper.stop();
            } catch (Exception ex) {

            }
            // true leaves a fresh timer for onPageStarted to schedule on; false leaves none.
            timer = create ? new Timer() : null;
        }

        public void cancelTimer() {
            resetTimer(false);
        }

        @Override
        public void onPageFinished(final WebView view, final String url) {
            // Only the page the WebView is actually showing counts as loaded. A finished redirect
            // step or a blank page leaves the watchdog running.
            if (url.equals(view.getUrl()) && !isBlankUrl(url))
                onPageLoaded(view);
            super.onPageFinished(view, url);

        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if (!isBlankUrl(url)) {
                // Any earlier timer is cancelled first, so only the latest non-blank page is
                // watched.
                resetTimer(true);
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        reloadIfStalled(PageWebClient.this, url);//this will run on the UI Thread
                    }
                };
                // Fires first after 60000 ms and then every 60000 ms until cancelled. A stalled
                // page cancels it on the first run, while a page at 100 percent whose finish was
                // never matched keeps being checked.
                this.timer.schedule(task, timeout, timeout);
                helper.start();
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            cancelTimer();
            // The error page counts as blank for isBlankUrl, so showing it does not restart the
            // watchdog.
            loadErrorPage(view, failingUrl);
        }

        @Override
        public void onScaleChanged(WebView view, float oldScale, float newScale) {
            super.onScaleChanged(view, oldScale, newScale);
            // Stored as a percent: a scale of 1.5 is saved as 150.0.
            webView.setTag(R.id.tag_cur_scale, newScale * 100);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Blank, http and https urls load in this WebView. Because true is returned for every
            // url, any other scheme is not opened at all.
            if (isBlankUrl(url) || url.toLowerCase().startsWith("http://") || url.toLowerCase().startsWith("https://"))
                view.loadUrl(url);
            return true;
        }
    }

    void reloadIfStalled(PageWebClient webViewClient, String url) {
        // Progress below 100 after the timeout counts as stalled; a finished page is left alone.
        if (webViewClient.getWebView().getProgress() < 100) {
            webViewClient.loading = false;
            // Stops the timer so the error page is shown once, not every minute.
            webViewClient.resetTimer(false);
            loadErrorPage(webViewClient.getWebView(), url);//show error so the user can reload
        }
    }

    protected void loadPage(String url) {
        loadUrl(url);
    }

    protected void loadUrl(String url) {
        mContent.loadUrl(url);
    }

    void initWebView() {

        // Remote debugging of web contents is on only when the app is debuggable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            WebView.setWebContentsDebuggingEnabled(AppUtils.isDebuggable(getActivity()));//allow debug

        mContent.getSettings().setJavaScriptEnabled(true);
        mContent.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        mContent.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        mContent.getSettings().setDomStorageEnabled(true);
        mContent.getSettings().setTextZoom(100);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Value 0 is WebSettings.MIXED_CONTENT_ALWAYS_ALLOW, which lets https pages load http
            // resources.
            mContent.getSettings().setMixedContentMode(0);
        }
        // Kept in a field so onDestroy can cancel its timer.
        WebViewClient webViewClient = pageWebClient = new PageWebClient(mContent);

        mContent.setWebViewClient(webViewClient);

        mContent.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onConsoleMessage(ConsoleMessage cmsg) {
                Log.d("MyApplication", cmsg.message() + " -- From line "
                        + cmsg.lineNumber() + " of "
                        + cmsg.sourceId());
                // Returning true marks each console message as handled once it is logged.
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int progress) {
                try {
                    Log.d("webprogress", String.valueOf(progress));
                    //update the progressbar
                    if (isBlankUrl(view.getUrl()))
                        updateProgress(webProgress, 100);
                    else
                        updateProgress(webProgress, progress);

                    super.onProgressChanged(view, progress);
                } catch (Exception ex) {

                }
            }
        });

        // Exposes JsBridge to page scripts under the name androidEQ.
        mContent.addJavascriptInterface(new JsBridge(mContent), "androidEQ");

        mContent.setBackgroundResource(R.drawable.transparent);
        mContent.setBackgroundColor(Color.TRANSPARENT);
        // These three steps together let what lies behind the WebView show through before the page
        // paints.
        mContent.getBackground().setAlpha(0);

        WebSettings webSettings = mContent.getSettings();
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        // Pinch zoom works, but the on-screen zoom buttons stay hidden.
        webSettings.setDisplayZoomControls(false);

        // Configure video settings
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            webSettings.setMediaPlaybackRequiresUserGesture(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(mContent, true);
        }

        mContent.setHorizontalScrollBarEnabled(false);
        mContent.setVerticalScrollBarEnabled(false);

    }

    private class JsBridge {
        JsBridge(WebView webView) {

        }

        @JavascriptInterface
        public void test() {


        }

    }

    @Override
    public void offlineStatusChange() {
        super.offlineStatusChange();
        // A change in offline status reloads the content through the subclass hook.
        reloadPage();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWebHelper().registerReceivers();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the watchdog so no stall check runs against a destroyed fragment.
        if (pageWebClient != null)
            pageWebClient.cancelTimer();
        // Skipped when the view was already torn down and mContent cleared.
        if (mContent != null)
            mContent.loadUrl("");
        getWebHelper().unregisterReceivers();
    }

}
