/*
 * Hosts a WebView page on top of the zoom base activity. onCreate finds the views, wires a hidden
 * QR overlay and an SD-card prompt button, then calls configureWebView, which sets up JavaScript,
 * zoom, cookies and a starting scale taken from the screen height. onSessionUrlReady loads
 * whatever URL it is handed. A retrying WebViewClient reloads failed pages after a delay, and a
 * JavaScript bridge named androidEQ lets the page read credentials, close the page, open settings,
 * show the QR code or start a session screen. Protected hooks that do nothing or return false here
 * let subclasses add behaviour.
 */
package com.vallevel.standard.service.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.vallevel.standard.service.activity.zoom.ZoomBaseActivity;
import com.vallevel.standard.service.common.Utils;
import com.vallevel.standard.service.common.sdcard.SdCardPathStore;
import com.vallevel.standard.service.core.AppApplication;
import com.vallevel.standard.service.core.HttpService;
import com.vallevel.standard.service.core.LaunchService;
import com.vallevel.standard.service.core.QrCodeGenerator;
import com.vallevel.standard.service.core.SoftKeyboardResizer;
import com.vallevel.standard.service.sdk.R;
import com.google.zxing.WriterException;

import org.json.JSONObject;

public class WebPageWithZoomActivity extends ZoomBaseActivity implements ZoomSupport,
        SoftKeyboardResizer.ResizeHost {
    protected View mainView;
    WebView webView;
    ImageView refImage;
    ImageView sdCardImage;
    View qrCodeLayout;
    ImageView qrCodeImage;
    Bitmap qrBitmap;
    Button qrCloseButton;
    /**
     * JSON text that getIdentity returns as is and getToken parses. While it is empty, getToken's
     * parse throws and the token comes back as an empty string.
     */
    String authJson = "";
    AppApplication application;
    /**
     * onCreate sets this to true just before its check, so each create acquires the wake lock.
     * onDestroy releases the lock only when this flag is set and the lock exists.
     */
    boolean useWakeLock = false;
    /**
     * Starting zoom in percent, computed in configureWebView and reported through getInitialScale.
     * It is 0 until then.
     */
    int initialScale = 0;
    PowerManager.WakeLock wakeLock = null;

    /**
     * Hiding also clears the image view's bitmap. The generated code stays cached in qrBitmap for
     * the next showQrCode.
     */
    private void setQrVisibility(boolean visible, Bitmap bitmap) {
        if (visible) {
            qrCodeLayout.setVisibility(View.VISIBLE);
            qrCodeImage.setImageBitmap(bitmap);
        } else {
            qrCodeLayout.setVisibility(View.GONE);
            qrCodeImage.setImageBitmap(null);
        }
    }

    private void configureWebView() {
        // hardware acceleration
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // Pins text zoom at 100 percent, so the page's text size does not follow the system font
        // scale.
        settings.setTextZoom(100);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAllowFileAccess(true);

        settings.setDomStorageEnabled(true);

        // Pinch zoom is turned on while the on-screen zoom buttons stay hidden.
        settings.setBuiltInZoomControls(true);
        settings.setSupportZoom(true);
        settings.setDisplayZoomControls(false);

        // A fixed user agent string replaces the WebView default, so the server sees the same
        // agent whatever the device or WebView version.
        settings.setUserAgentString("Mozilla/5.0 (Windows NT 10.0; Win64; x64) " +
                "AppleWebKit/537.36 (KHTML, like Gecko) Chrome/75.0.3770.142 Safari/537.36/EQLA");

        // Each of these settings is guarded by the API level that first provides its method.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            settings.setAllowUniversalAccessFromFileURLs(true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            settings.setMediaPlaybackRequiresUserGesture(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote debugging of the page is on only when Utils.isDebugMode reports debug mode.
            WebView.setWebContentsDebuggingEnabled(Utils.isDebugMode(this));
        }

        // Passing false clears only the in-memory cache and keeps disk files. LOAD_NO_CACHE above
        // keeps pages from being served from cache.
        webView.clearCache(false);
        webView.setWebViewClient(new RetryWebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            // console messages are swallowed
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMsg) {
                // Returning true marks the message as handled, so the WebView does not log it.
                return true;
            }

            // Shows the page's leave-page message in a sized dialog. OK confirms leaving and
            // Cancel keeps the page. Returning true tells the WebView that the app answers the
            // JsResult.
            @Override
            public boolean onJsBeforeUnload(WebView view, String url, String message,
                    final JsResult result) {
                try {
                    SizedAlertDialogBuilder aler = new SizedAlertDialogBuilder(WebPageWithZoomActivity.this);
                    aler.setTitle("Warning");
                    aler.setMessage(message);
                    aler.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            result.confirm();
                        }
                    });
                    aler.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            result.cancel();
                        }
                    });
                    // The dialog cannot be dismissed without a button, so the JsResult is always
                    // answered by confirm or cancel.
                    aler.setCancelable(false);
                    // Show the Alert Dialog box
                    aler.create().show();
                } catch (Exception e) {
                }

                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Pairs with showLoading in onPageStarted and hides the loading view once progress
                // reaches 100.
                if (newProgress >= 100) {
                    hideLoading();
                }
                super.onProgressChanged(view, newProgress);
            }
        });
        // Exposes the bridge to page scripts as window.androidEQ. Only its @JavascriptInterface
        // methods are callable from the page.
        webView.addJavascriptInterface(new JsBridge(), "androidEQ");

        // Every configure, and so every onCreate, wipes all cookies before cookies are accepted
        // again, so each page session starts with an empty cookie store.
        clearCookies();
        CookieManager.getInstance().setAcceptCookie(true);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21+ third-party cookies are also accepted for this WebView.
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
        
        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        // Example: heightPixels 1518 gives heightRate 2.0 and initialScale (int)(2.0 * 0.92 * 100)
        // = 184 percent.
        double heightRate = outMetrics.heightPixels * 1.0 / 759.0;
        initialScale = (int)(heightRate * 0.92 * 100.0);
        webView.setInitialScale(initialScale);
    }

    /**
     * Type 1 asks for file access permission when OK is pressed. Any other type opens the
     * directory picker with request code 101, whose result arrives in onActivityResult. Cancel
     * only closes the dialog.
     */
    protected void showPermissionDialog(final int permissionType) {
        AlertDialog.Builder builder = (new SizedAlertDialogBuilder(WebPageWithZoomActivity.this));
        builder.setTitle("Info");
        String tiptxt = "";
        if (permissionType == 1) {
            tiptxt = "Enable file access permission to device/SD card. Enable ZIP related functions. Do you want to continue?";
        } else {
            tiptxt = "Select [EQLSDCard] directory in device/SD card. Enable ZIP related functions. Do you want to continue?";
        }
        builder.setMessage(tiptxt);

        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (permissionType == 1) {
                    Utils.checkFileAccessPermission();
                } else {
                    SdCardPathStore.pickZipDir(WebPageWithZoomActivity.this, 101);
                }
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    @Override
    protected void onSessionUrlReady(String serviceUrl) {
        // Loads the session URL handed over by the base activity into the WebView.
        webView.loadUrl(serviceUrl);
    }

    @Override
    public boolean isZoomEnabled() {
        return true;
    }

    @Override
    public WebView getWebView() {
        return webView;
    }

    @Override
    public View getParentView() {
        return mainView;
    }

    /**
     * Callers of ZoomSupport and ResizeHost get this activity as their context.
     */
    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public int getInitialScale() {
        return initialScale;
    }

    /**
     * Returning false here hides refImage in onCreate. An override returning true shows it and its
     * onRefClicked action.
     */
    protected boolean onLayoutReset() {
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful result from request 101 or 103 stores the picked directory through
        // SdCardPathStore.saveZipPath, refreshes the SD-card button and shows a toast.
        if (resultCode == Activity.RESULT_OK
                && (requestCode == 101
                || requestCode == 103)) {
            SdCardPathStore.saveZipPath(this, data, true);
            refresh();
            application.showToast("Select directory successfully", Toast.LENGTH_SHORT);
        }

        // permission
        if (requestCode == 102) {
            // Request 102 is handled whatever the result code. It refreshes the button and, when
            // the file-access permission path applies, toasts whether permission is now granted.
            refresh();
            if (Utils.usesFileAccessPermission(this)) {
                if (Utils.checkFileAccessPermission()) {
                    application.showToast("Enable file access permission successfully",
                            Toast.LENGTH_SHORT);
                } else {
                    application.showToast("Enable file access permission failed",
                            Toast.LENGTH_SHORT);
                }
            }
        }

        // Request 103 calls onDirectorySelected even when the pick was cancelled, after any save
        // above.
        if (requestCode == 103) {
            onDirectorySelected();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // When the QR overlay is showing, back only hides it. Otherwise the page closes through
        // closePage.
        if (qrCodeLayout != null && qrCodeLayout.getVisibility() == View.VISIBLE) {
            setQrVisibility(false, null); // close QR Code view
        } else {
            closePage();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cast requires the app's Application class to be AppApplication, and a
        // ClassCastException is thrown otherwise.
        AppApplication appFactory = (AppApplication) WebPageWithZoomActivity.this.getApplicationContext();
        application = appFactory;

        mainView = findViewById(R.id.mWebPageMain);
        webView = ((WebView) findViewById(R.id.mWebPage));
        sdCardImage = ((ImageView) findViewById(R.id.mWebPageSDCard));
        // Runs right after sdCardImage is found, since refreshSdCardButton reads that field.
        refreshSdCardButton();
        refImage = ((ImageView) findViewById(R.id.mWebPageRef));
        refImage.setVisibility(onLayoutReset() ? View.VISIBLE : View.GONE);
        refImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRefClicked();
            }
        });

        // QR Code Data initialization
        qrCodeLayout = findViewById(R.id.qrCodeLayout);
        // A tap on the overlay background, its close button or the image hides the QR view.
        qrCodeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setQrVisibility(false, null);
            }
        });
        qrCloseButton = findViewById(R.id.mQRCodeBtnClose);
        qrCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setQrVisibility(false, null);
            }
        });
        qrCodeImage = findViewById(R.id.qrCodeImg);
        qrCodeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setQrVisibility(false, null);
            }
        });
        // qrCodeContent is reset to empty, so showQrCode keeps the overlay hidden until some
        // content is set.
        qrCodeContent = "";
        useWakeLock = true;
        setQrVisibility(false, null);

        findViewById(R.id.mPdfLayout).setVisibility(View.GONE);

        // Must follow the findViewById calls because configureWebView uses webView.
        configureWebView();

        shouldKeepAwake();

        // set keep awake
        if (useWakeLock) {
            // SCREEN_BRIGHT_WAKE_LOCK keeps the screen on and bright, and ON_AFTER_RELEASE keeps
            // it on briefly after release. The lock has no timeout and is held until onDestroy.
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                    | PowerManager.ON_AFTER_RELEASE, "VallevelService:WebPageWakeLock");
            wakeLock.acquire();
        }
    }

    @Override
    public void onDestroy() {
        webView.loadUrl("");

        shouldKeepAwake();

        // release wake lock
        if (useWakeLock && wakeLock != null) {
            // Nulling the field after release stops a second release of the same lock.
            wakeLock.release();
            wakeLock = null;
        }

        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ((AppApplication) getApplicationContext()).currentActivity = this;
        // When no LaunchService is found running by class name, HttpService is stopped and started
        // again. Any exception is swallowed so that resume still completes.
        try {
            if (!Utils.isServiceRunning(this, LaunchService.class.getName().toString())) {
                Intent intent = new Intent(this, HttpService.class);
                this.stopService(intent);
                this.startService(intent);
            }
        } catch (Exception e) {
        }
    }

    /**
     * With false here, refreshSdCardButton keeps the SD-card button hidden.
     */
    protected boolean hasSdCardButton() {
        return false;
    }

    protected void onDirectorySelected() {
    }

    protected void onPageError() {
    }

    /**
     * Posting through the handler lets page scripts and other threads call this. The WebView is
     * blanked before the activity finishes.
     */
    public void closePage() {
        handler.post(
                new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl("");
                        finish();
                    }
                }
        );
    }

    protected boolean shouldKeepAwake() {
        return false;
    }

    protected void onRefClicked() {
    }

    public void clearCookies() {
        // remove cookies
        CookieSyncManager.createInstance(this);
        // CookieSyncManager.createInstance must run before getInstance, which otherwise throws
        // IllegalStateException. sync then flushes the removal.
        CookieManager.getInstance().removeAllCookie();
        CookieSyncManager.getInstance().sync();
    }

    protected void openSettings() {
    }

    /**
     * for show sdcard permission button
     */
    void refreshSdCardButton() {
        // The button starts hidden with a null tag. It shows with tag 1 when file permission is
        // used but not granted, or with tag 2 when an SD-card directory is still needed. A click
        // with a null tag does nothing.
        sdCardImage.setVisibility(View.GONE);
        sdCardImage.setTag(null);
        if (hasSdCardButton()) {
            if (Utils.usesFileAccessPermission(this)) {
                if (!Utils.checkFileAccessPermission()) {
                    // tip that Required to grant read and write permissions
                    sdCardImage.setVisibility(View.VISIBLE);
                    sdCardImage.setTag(Integer.valueOf(1));
                }
            } else {
                if (Utils.needsSdCardDirectory()) {
                    // Show button to select the "EQLSDCard" sdcard folder to enable zip management functions
                    sdCardImage.setVisibility(View.VISIBLE);
                    sdCardImage.setTag(Integer.valueOf(2));
                }
            }
        }
        sdCardImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object tag =sdCardImage.getTag();
                if (tag == null) {
                    return;
                }
                // The tag carries the permission type (1 or 2) into showPermissionDialog.
                int permissionType = ((Integer) tag).intValue();
                showPermissionDialog(permissionType);
            }
        });
    }

    /**
     * for refresh
     */
    void refresh() {
        refreshSdCardButton();
    }

    /**
     * Retries failed loads; counters are kept in web view tags.
     */
    private class RetryWebViewClient extends WebViewClient {
        // maximum amount of retries
        private static final int maxRetryCount = 5;
        // Tag keys
        private final int web_view_err_count = R.id.web_view_err_count;
        /**
         * Tag keys are resource ids because View.setTag(int, Object) rejects keys that are not
         * from resources.
         */
        private final int web_view_retry_count = R.id.web_view_retry_count;

        /**
         * Flow: onPageStarted shows the loading view and zeroes the error count. Sub-resource
         * connect errors raise that count. onPageFinished retries the page when the count is above
         * zero. Main-frame errors call onPageError and retry. The retry count only grows, so each
         * WebView gets at most five delayed reloads in total.
         */
        public void retryLoad(final WebView view, final String retryUrl) {
            if (retryUrl == null || retryUrl.startsWith("http://null")) {
                return; // nothing to retry here
            }

            // Example: with no tag the count is 0, it becomes 1 and the URL reloads after 1000 ms.
            // Once the count reaches 5, further calls do nothing.
            int retryCount = view.getTag(web_view_retry_count) == null ? 0 : (int)view.getTag(web_view_retry_count);
            if (retryCount < maxRetryCount) {
                // retry with one second delay
                retryCount++;
                view.setTag(web_view_retry_count, retryCount); // update the values
                handler.postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                view.loadUrl(retryUrl);
                            }
                        }
                        , 1000);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Any counted sub-resource connect error triggers a retry of the just-finished URL.
            if((view.getTag(web_view_err_count) == null ? 0 : (int)view.getTag(web_view_err_count)) > 0) {
                retryLoad(view, url);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            showLoading("", "", true); // show the loading view
            super.onPageStarted(view, url, favicon);
            // Zeroing at page start keeps errors from an earlier page from triggering a retry of
            // this one.
            view.setTag(web_view_err_count,0);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                String failingUrl) {
            // This older callback also receives main-frame errors on API 23+, because the default
            // newer onReceivedError forwards them here.
            onPageError();
            // line up for retry
            retryLoad(view, failingUrl);
        }

        /**
         * For resources loaded after page load
         */
        @Override
        public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
            // The super call forwards main-frame errors to the older onReceivedError above. The
            // code below counts only sub-resource connect failures.
            super.onReceivedError(view, req, rerr);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    && !req.isForMainFrame()
                    && rerr.getErrorCode() == ERROR_CONNECT) {
                view.setTag(web_view_err_count,
                        (view.getTag(web_view_err_count) == null ? 0 : (int)view.getTag(web_view_err_count)) + 1
                );
            }
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            // HTTP error responses are not counted or retried.
            super.onReceivedHttpError(view, request, errorResponse);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webview, String url) {
            // Links with schemes other than http or https are swallowed by returning true. http
            // and https links load in this same WebView.
            if (url != null && !url.toLowerCase().startsWith("http://") && !url.toLowerCase().startsWith("https://")) {
                // other schemes are ignored
                return true;
            } else {
                webview.loadUrl(url);
                return true;
            }
        }
    }

    // bridge exposed to the page as window.androidEQ
    private final class JsBridge {
        /**
         * Page scripts call these methods on a WebView background thread, so those that touch
         * views or the activity post their work to the handler.
         */
        @JavascriptInterface
        public void hideInputKeyboard() {
            Utils.hideSoftKeyboard(WebPageWithZoomActivity.this);
        }

        /**
         * read service base
         *
         * @return String
         */
        @JavascriptInterface
        public String baseUrl() {
            // Returns serviceUrl, which is held by the base activity.
            return serviceUrl;
        }

        /**
         * close page back to service
         */
        @JavascriptInterface
        public void finish() {
            // Ends the activity directly, without the blank load that closePage performs.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    WebPageWithZoomActivity.this.finish();
                }
            });
        }

        @JavascriptInterface
        public void finishWithCheck() {
            // Goes through closePage, which posts once more before loading a blank page and
            // finishing.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    closePage();
                }
            });
        }

        @JavascriptInterface
        public void setting() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    openSettings();
                }
            });
        }

        @JavascriptInterface
        public void openDocument(String path) {
        }

        /*
         * show qr code
         */
        @JavascriptInterface
        public void showQrCode() {
            // Empty or null content hides the overlay. Otherwise the code bitmap is built once at
            // the qr_img_size dimension, rounded to pixels, then cached in qrBitmap and reused. A
            // WriterException leaves the overlay unchanged.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        Bitmap img = null;
                        boolean visible = true;

                        if (qrCodeContent == null || "".equals(qrCodeContent)) {
                            visible = false; // do not show the view
                        } else {
                            if (qrBitmap == null) {
                                qrBitmap = QrCodeGenerator.createQrCode(qrCodeContent,
                                        Math.round(getResources().getDimension(R.dimen.qr_img_size)));
                            }
                            img = qrBitmap;
                        }

                        setQrVisibility(visible, img);
                    } catch (WriterException e) {
                    }
                }
            });
        }

        /**
         * open the session details page
         */
        @JavascriptInterface
        public void startSession(
                final String orientation,
                final String sessionId,
                final String sessionCode,
                final String sessionType,
                final boolean isMobile,
                final String identity) {
            // Starts QRDetailsActivity_v2 with the six arguments as extras, each keyed by its
            // parameter name.
            handler.post(
                            new Runnable() {
                                @Override
                                public void run() {
                                    Intent i =
                                            new Intent(
                                                    WebPageWithZoomActivity.this,
                                                    QRDetailsActivity_v2.class);

                                    // sign in session
                                    i.putExtra("sessionId", sessionId);
                                    i.putExtra("sessionCode", sessionCode);
                                    i.putExtra("sessionType", sessionType);
                                    i.putExtra("isMobile", isMobile);
                                    i.putExtra("identity", identity);
                                    i.putExtra("orientation", orientation);

                                    startActivity(i);
                                }
                            });
        }

        /**
         * to get token
         *
         * @return String
         */
        @JavascriptInterface
        public String getToken() {
            // Example: authJson {"access_token":"abc"} returns "abc". JSON without that key, empty
            // text or invalid JSON returns an empty string.
            String r = "";
            try {
                JSONObject jo = new JSONObject(authJson);
                if (jo.has("access_token")) {
                    r = jo.getString("access_token");
                }
            } catch (Exception e) {
            }

            return r;
        }

        /**
         * get identity
         *
         * @return String
         */
        @JavascriptInterface
        public String getIdentity() {
            return authJson;
        }

        @JavascriptInterface
        public String getRoles() {
            // These getters read zoomInfo from the base activity and return an empty string while
            // it is null.
            return (zoomInfo != null ? zoomInfo.getRole() : "");
        }

        @JavascriptInterface
        public String getUserName() {
            return (zoomInfo != null ? zoomInfo.getUserName() : "");
        }

        @JavascriptInterface
        public String getPassword() {
            return (zoomInfo != null ? zoomInfo.getPassword() : "");
        }

        @JavascriptInterface
        public String getSchoolId() {
            return (zoomInfo != null ? zoomInfo.getSchoolId() : "");
        }
    }
}
