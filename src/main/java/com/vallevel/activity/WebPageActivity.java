/*
 * Shows the URL from the starting Intent in a WebView with JavaScript, DOM storage and cookies
 * enabled, and checks whether that page finished loading without an error so a UnViewFileStatus
 * can be reported as viewed. InitImpl configures the WebView from the Intent extras, optionally
 * copies stored cookies, and loads the page only from a cookie callback. The WebPageClient
 * callbacks record an error flag for each URL in viewedPages. When the start URL finishes cleanly,
 * markFileViewed sets the status once and broadcasts it. webView and both close buttons must be
 * bound before InitImpl runs.
 */
package com.vallevel.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.vallevel.core.AppUtils;
import com.vallevel.core.BaseActivity;
import com.vallevel.core.EQLApplication;
import com.vallevel.core.broadcast.BroadcastHelper;
import com.vallevel.domain.UnViewFileStatus;
import com.vallevel.standard.activity.sdk.R;

import cz.msebera.android.httpclient.cookie.Cookie;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WebPageActivity extends BaseActivity {

    WebView webView;

    /**
     * Start URL taken from the 'url' extra; it stays empty when the extra is absent or null.
     * isCurrentPage rewrites this field in place to its normalized form.
     */
    String url = "";

    /**
     * When null, no page marking and no viewed broadcast happen at all.
     */
    UnViewFileStatus unViewFileStatus;

    /**
     * Maps a lowercased URL to its load-error flag: false when a load starts or the page is
     * navigated away from, true once an error is reported for it.
     */
    HashMap<String,Boolean> viewedPages =new HashMap<>();

    ImageButton closeButton;

    ImageButton closeButton2;

    @Override
    public void InitImpl() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        WebSettings webSettings = webView.getSettings();

        webSettings.setJavaScriptEnabled(true);
        webSettings.setTextZoom(100);
        //disable cache
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setDomStorageEnabled(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.setAllowUniversalAccessFromFileURLs(false);
        }
        // Auto playback
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webSettings.setMediaPlaybackRequiresUserGesture(false);
        }
        //允许 http 和 https 混合内容
        if (Build.VERSION.SDK_INT >= 21) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        //调试
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote debugging of page content is on only when AppUtils.isDebuggable reports this
            // app as debuggable.
            WebView.setWebContentsDebuggingEnabled(AppUtils.isDebuggable(this));
        }
        //清除缓存
        webView.clearCache(false);
        webView.setWebViewClient(new WebPageClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // Sends page console output to logcat; returning true tells WebView the message
                // has been handled.
                Log.d("MyApplication", "Main:" + consoleMessage.message() + " -- From line "
                        + consoleMessage.lineNumber() + " of "
                        + consoleMessage.sourceId());
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int progress) {
                // Closes the progress dialog that onPageStarted opened, once loading reaches 100.
                if (progress >= 100) {
                    getBaseHelper().dismissProgress();
                }
                super.onProgressChanged(view, progress);
            }
        });
        // Exposes JsBridge to page scripts under the global name androidEQ, so a page can call
        // androidEQ.closePage().
        webView.addJavascriptInterface(new JsBridge(), "androidEQ");
        CookieManager.getInstance().setAcceptCookie(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

        // The primary close button is shown unless the mShowClose extra is false.
        Boolean mShowClose = true;
        Intent data = getIntent();
        if (data.hasExtra("mShowClose")) {
            mShowClose = data.getBooleanExtra("mShowClose", true);
        }
        closeButton.setVisibility(mShowClose ? View.VISIBLE : View.INVISIBLE);
        Boolean mShowClose2 = false;
        // The second button can appear only when the first is hidden; with both extras true, only
        // closeButton shows.
        if (!mShowClose && data.hasExtra("mShowClose2")) {
            mShowClose2 = data.getBooleanExtra("mShowClose2", false);
        }
        closeButton2.setVisibility(mShowClose2 ? View.VISIBLE : View.INVISIBLE);

        if (data.hasExtra("url")) {
            String _tmpUrl = data.getStringExtra("url");
            if (_tmpUrl != null) {
                url = _tmpUrl;
            }
        }
        // Final copy for the callbacks below; it keeps the raw value even after isCurrentPage
        // rewrites url.
        final String pageUrl = url;
        boolean mUseCookie = false;
        if (data.hasExtra("mUseCookie")) {
            mUseCookie = data.getBooleanExtra("mUseCookie", false);
        }
        List<Cookie> cookies = new ArrayList<>();
        // Cookies are copied only when the caller opted in with mUseCookie and the shared store
        // exists; otherwise the list stays empty and the else branch runs.
        if (mUseCookie && EQLApplication.getInstance().getCookieStore()!=null) {
            cookies = EQLApplication.getInstance().getCookieStore().getCookies();
        }
        if (cookies.size() > 0) {
            // Pinch zoom without on-screen controls, set only on the cookie path.
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setSupportZoom(true);
            webView.getSettings().setDisplayZoomControls(false);
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            // The page loads only from onComplete, after AppUtils.syncCookies has been given the
            // list.
            AppUtils.syncCookies(this,  cookies, new AppUtils.Callback() {
                @Override
                public void onComplete() {
                    webView.loadUrl(pageUrl);
                }
            });
        } else {
            // With no cookies to copy, AppUtils.prepareCookies runs instead, and the load again
            // waits for its completion.
            AppUtils.prepareCookies(this, new AppUtils.Callback() {
                @Override
                public void onComplete() {
                    webView.loadUrl(pageUrl);
                }
            });
        }

    }

    @Override
    public boolean NeedCheckCookie() {
        return false;
    }

    private class WebPageClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Shown at every page start, including redirects and in-page navigation, and dismissed
            // by onProgressChanged at 100.
            getBaseHelper().showProgress("", getString(R.string.action_waiting),true);
            if(null != unViewFileStatus){
                // Clears any earlier error flag, so a reload after a failure can still count as
                // viewed.
                markPage(url, false);
            }
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            if(null != unViewFileStatus){
                // Flags the failing URL so onPageFinished will not count it as viewed.
                markPage(failingUrl, true);
            }
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if(null != unViewFileStatus){
                // Marks the page being left, keyed by the WebView's current URL rather than by the
                // target.
                markPage(view.getUrl(), false);
            }
            // Only http and https targets are loaded here. Other schemes are dropped, because the
            // method returns true in every case.
            if (url.toLowerCase().startsWith("http://") || url.toLowerCase().startsWith("https://")) {
                view.loadUrl(url);
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Counts as viewed only when the finished URL has no error flag and matches the start
            // URL after normalization.
            if(null != unViewFileStatus && !isPageMarked(url) && isCurrentPage(url)){
                markFileViewed();
            }
        }
    }

    /**
     * Null or empty keys are ignored. Keys are lowercased, so lookups in isPageMarked match
     * regardless of case.
     */
    void markPage(String key,boolean status){
        if(!TextUtils.isEmpty(key)){
            viewedPages.put(key.toLowerCase(),status);
        }
    }

    boolean isCurrentPage(String key){
        // Strips one trailing slash and the ":443" and ":80" strings, then compares ignoring case.
        // For example, "host:443/p/" becomes "host/p" on both sides.
        key = key.endsWith("/") ? key.substring(0,key.lastIndexOf("/")) : key;
        key = key.replace(":443","").replace(":80","");
        url = url.endsWith("/") ? url.substring(0,url.lastIndexOf("/")) : url;
        url = url.replace(":443","").replace(":80","");
        return key.equalsIgnoreCase(url);
    }

    boolean isPageMarked(String key){
        // Unknown or empty keys read as false, meaning no error has been recorded.
        if(!TextUtils.isEmpty(key) && viewedPages.containsKey(key.toLowerCase())){
            return viewedPages.get(key.toLowerCase());
        }else{
            return false;
        }
    }

    void markFileViewed(){
        // The isView check limits the broadcast to at most once for a given status object.
        if(null != unViewFileStatus && !unViewFileStatus.isView()){
            unViewFileStatus.setView(true);
            // Broadcasts a new status with the same data id and viewed set to true, rather than
            // the local object.
            BroadcastHelper.sendUnViewStatus(this,  new UnViewFileStatus(unViewFileStatus.getDataId(),true));

        }
    }

    /**
     * Called from closeButton and from page JavaScript through JsBridge.closePage.
     */
    void closeWebPage() {
        finish();
    }

    /**
     * Called from closeButton2; it finishes the activity the same way.
     */
    void finishPage() {
        finish();
    }

    private final class JsBridge {
        @JavascriptInterface
        public void closePage() {
            closeWebPage();
        }


    }

    /**
     * Hands this activity to EQLApplication.addActivity; the underscore subclasses call it from
     * initComponents before the parent onCreate.
     */
    void AddActivity() {
        EQLApplication.getInstance().addActivity(this);
    }
}
