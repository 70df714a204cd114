/*
 * Hosts a WebView page and exposes a JavaScript bridge named androidEQ to it. The page's URL,
 * host, port and identity JSON come from the launching Intent's extras. Through the bridge the
 * page can read identity fields, open local documents, show a QR code, launch session and
 * course-book screens, and close the activity. onCreate reads the extras, then initWebView
 * configures the view, installs RetryWebViewClient and a chrome client, and loads the URL once
 * cookie replacement completes; initPdfView runs afterwards and creates a PDFView only when
 * needOpenDocument was set. Bridge calls arrive on a background thread, so most of them post their
 * work to the activity's handler. Subclasses change behaviour by overriding the empty or
 * false-returning hooks, and closing goes through finishPage, which first contacts the host when
 * one is known.
 */
package com.vallevel.standard.service.activity;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.vallevel.standard.service.common.CookieUtils;
import com.vallevel.standard.service.common.Utils;
import com.vallevel.standard.service.common.sdcard.SdCardChecker;
import com.vallevel.standard.service.common.sdcard.SdCardManager;
import com.vallevel.standard.service.common.sdcard.SdCardPathStore;
import com.vallevel.standard.service.core.AppApplication;
import com.vallevel.standard.service.core.CustomSSLSocketFactory;
import com.vallevel.standard.service.core.DownloadFiles;
import com.vallevel.standard.service.core.HttpService;
import com.vallevel.standard.service.core.LaunchService;
import com.vallevel.standard.service.core.QrCodeGenerator;
import com.vallevel.standard.service.core.SoftKeyboardResizer;
import com.vallevel.standard.service.database.contract.UserExtraData;
import com.vallevel.standard.service.database.contract.ZoomInfo;
import com.vallevel.standard.service.sdk.R;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;
import com.google.zxing.WriterException;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.cookie.Cookie;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class WebPageActivity extends BaseActivity implements ZoomSupport, SoftKeyboardResizer.ResizeHost {

    /**
     * Intent extra keys read in onCreate; package-private access lets classes in this package use
     * them when building the launching Intent.
     */
    static final String qrCodeContentArgument = "qrCodeContent";
    static final String needOpenDocumentArgument = "needOpenDocument";

    protected View rootView;
    View qrCodeLayout;
    ImageView qrCodeImage;
    /**
     * Generated lazily on the first showQrCode call and reused on later calls, since qrCodeContent
     * is only read once, in onCreate.
     */
    Bitmap qrCodeBitmap;
    Button qrCloseButton;
    ImageView refreshButton;
    ImageView sdCardButton;
    WebView webView;

    /**
     * Stays empty unless the qrCodeContent extra is present; an empty or null value makes
     * showQrCode hide the overlay instead of generating a code.
     */
    String qrCodeContent = "";

    //是否支持openDocument
    boolean needOpenDocument = false;

    //PDFViewer
    private PDFView pdfView;
    /**
     * Full-screen PDF overlay: openPdf makes it visible after a successful load, and the close
     * button or initPdfView hide it.
     */
    private LinearLayout pdfLayout;
    private RelativeLayout pdfBody;
    private Button pdfCloseButton;
    AppApplication appApplication;

    /**
     * Raw identity JSON from the launching Intent; the bridge getters parse it again on every
     * call, so each of them returns "" when it is empty or malformed.
     */
    String identity = "";

    /**
     * Set from the needWakeLock extra; when true, onCreate acquires wakeLock and onDestroy
     * releases it.
     */
    boolean needWakeLock = false;
    /**
     * Computed in initWebView from the display height and exposed through getInitialScale for
     * ZoomSupport.
     */
    int initialScale = 0;
    PowerManager.WakeLock wakeLock = null;

    /**
     * Reloads a URL up to five times, one second apart, after a main-frame error, or after a page
     * finishes with sub-resource connection failures; both counters are kept as tags on the
     * WebView itself.
     */
    private class RetryWebViewClient extends WebViewClient {

        public void retryLoad(WebView view, final String url) {
            if (url == null || url.startsWith("http://null")) {
                return;
            }
            // The retry count lives on the view across loads and only loadPage(url, true) resets
            // it. Example: counts 0 to 4 each schedule one more reload, and the sixth failing call
            // sees 5 and does nothing.
            int retryCount = view.getTag(R.id.web_view_retry_count) == null ? 0 : (Integer) view.getTag(R.id.web_view_retry_count);
            if (retryCount < 5) {
                retryCount++;
                view.setTag(R.id.web_view_retry_count, retryCount);
                final WebView finalView = view;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finalView.loadUrl(url);
                    }
                }, 1000);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The error count is raised only by the newer onReceivedError for sub-resource
            // connection failures, so any such failure during this load reloads the finished URL.
            int errCount = view.getTag(R.id.web_view_err_count) == null ? 0 : (Integer) view.getTag(R.id.web_view_err_count);
            if (errCount > 0) {
                retryLoad(view, url);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Shows the progress dialog at every page start; onProgressChanged hides it again when
            // progress reaches 100.
            showProgressDialog("", "", true);
            super.onPageStarted(view, url, favicon);
            // Resets the error count per page, so failures from a previous page cannot trigger a
            // retry of this one.
            view.setTag(R.id.web_view_err_count, 0);
        }

        @SuppressWarnings("deprecation")
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Reports main-frame failures. It is called directly on older API levels and, through
            // the super call in the newer overload, on newer ones. Subclasses see it through
            // onWebError before the retry is scheduled.
            onWebError();
            retryLoad(view, failingUrl);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // Counts only sub-frame resources failing with ERROR_CONNECT on API 23 and later;
            // onPageFinished then turns a non-zero count into a retry.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !request.isForMainFrame() && error.getErrorCode() == ERROR_CONNECT) {
                int errCount = view.getTag(R.id.web_view_err_count) == null ? 0 : (Integer) view.getTag(R.id.web_view_err_count);
                view.setTag(R.id.web_view_err_count, errCount + 1);
            }
        }

        /**
         * Only delegates to the framework, so HTTP status errors never count toward a retry.
         */
        @Override
        public void onReceivedHttpError(
                WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url != null && !(url.toLowerCase().startsWith("http://") || url.toLowerCase().startsWith("https://"))) {
                return true;
            }
            // A host that fails isAllowedUrl is handed to an external ACTION_VIEW handler, and a
            // launch failure, such as having no handler, is silently ignored.
            if (!isAllowedUrl(url)) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception ex) {
                }
                return true;
            }
            // An allowed URL is loaded explicitly in this same view, and returning true stops the
            // framework from loading it a second time.
            view.loadUrl(url);
            return true;
        }
    }


    /**
     * html5方法
     */
    private final class AndroidEqBridge {

        /**
         * Posts to the UI thread; openDocument2 then returns at once unless needOpenDocument was
         * set from the Intent.
         */
        @JavascriptInterface
        public void openDocument(final String path) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    openDocument2(path);
                }
            });

        }

        @JavascriptInterface
        public void showQrCode() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        boolean visible = false;
                        Bitmap bitmap = null;
                        // The overlay is shown only for non-empty content, and any other state
                        // makes this call hide it. A WriterException from generation is caught and
                        // leaves the overlay as it was.
                        if (qrCodeContent != null && !"".equals(qrCodeContent)) {
                            visible = true;
                            if (qrCodeBitmap == null) {
                                // The qr_img_size dimension is rounded to whole pixels, so the
                                // bitmap matches the image view's intended size.
                                int size = Math.round(getResources().getDimension(R.dimen.qr_img_size));
                                qrCodeBitmap = QrCodeGenerator.createQrCode(qrCodeContent, size);
                            }
                            bitmap = qrCodeBitmap;
                        }
                        setQrCodeVisible(visible, bitmap);
                    } catch (WriterException e) {
                    }
                }
            });

        }

        @JavascriptInterface
        public void startSession(final String orientation, final String sessionId, final String sessionCode, final String sessionType, final boolean isMobile, final String identity) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The identity parameter shadows the activity field, so the value the page
                    // passes is forwarded, not the one from the launching Intent.
                    Intent intent = new Intent(WebPageActivity.this, QRDetailsActivity_v2.class);
                    intent.putExtra("sessionId", sessionId);
                    intent.putExtra("sessionCode", sessionCode);
                    intent.putExtra("sessionType", sessionType);
                    intent.putExtra("isMobile", isMobile);
                    intent.putExtra("identity", identity);
                    intent.putExtra("orientation", orientation);
                    startActivity(intent);
                }
            });
        }

        @JavascriptInterface
        public void startZoomSession(final String orientation, final String sessionId, final String sessionCode, final String sessionType, final boolean isMobile, final String identity, final String meetingId, final String password) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // meetingId, password and useZoom are always set. The remaining fields come
                    // from the identity JSON, and a parse failure keeps whatever was set before it
                    // while the activity is still started.
                    ZoomInfo zoomInfo = new ZoomInfo();
                    zoomInfo.setMeetingId(meetingId);
                    zoomInfo.setPassword(password);
                    zoomInfo.setUseZoom(true);
                    try {
                        JSONObject idObject = new JSONObject(identity);
                        // fullName, schoolId and role are only set when their key is present
                        // (fullName falls back to ""), whereas optString yields "" for a missing
                        // sdkKey, sdkSecret or userName.
                        String fullName = idObject.has("fullName") ? idObject.getString("fullName") : "";
                        zoomInfo.setFullName(fullName);
                        zoomInfo.setSdkKey(idObject.optString("sdkKey"));
                        zoomInfo.setSdkSecret(idObject.optString("sdkSecret"));
                        zoomInfo.setUserName(idObject.optString("userName"));
                        if (idObject.has("schoolId")) {
                            zoomInfo.setSchoolId(idObject.getString("schoolId"));
                        }
                        if (idObject.has("roles")) {
                            zoomInfo.setRole(idObject.getString("roles"));
                        }

                    } catch (Exception e) {
                    }
                    Intent intent = new Intent(WebPageActivity.this, QRDetailsActivity_v2.class);
                    intent.putExtra("sessionId", sessionId);
                    intent.putExtra("sessionCode", sessionCode);
                    intent.putExtra("sessionType", sessionType);
                    intent.putExtra("isMobile", isMobile);
                    intent.putExtra("identity", identity);
                    intent.putExtra("orientation", orientation);
                    intent.putExtra("zoomInfo", zoomInfo);
                    startActivity(intent);
                }
            });
        }

        /**
         * The getters run directly on the bridge thread without posting. Each parses the identity
         * field and returns "" when the key is absent, the JSON is malformed or identity is empty.
         */
        @JavascriptInterface
        public String getUserName() {
            try {
                JSONObject object = new JSONObject(identity);
                if (object.has("userName")) {
                    return object.getString("userName");
                }
            } catch (Exception e) {
            }
            return "";
        }

        @JavascriptInterface
        public String getPassword() {
            try {
                JSONObject object = new JSONObject(identity);
                if (object.has("password")) {
                    return object.getString("password");
                }
            } catch (Exception e) {
            }
            return "";
        }


        @JavascriptInterface
        public String getRoles() {
            try {
                JSONObject object = new JSONObject(identity);
                if (object.has("roles")) {
                    return object.getString("roles");
                }
            } catch (Exception e) {
            }
            return "";
        }

        @JavascriptInterface
        public String getSchoolId() {
            try {
                JSONObject object = new JSONObject(identity);
                if (object.has("schoolId")) {
                    return object.getString("schoolId");
                }
            } catch (Exception e) {
            }
            return "";

        }

        @JavascriptInterface
        public String getToken() {
            try {
                JSONObject object = new JSONObject(identity);
                if (object.has("access_token")) {
                    return object.getString("access_token");
                }
            } catch (Exception e) {
            }
            return "";
        }

        /**
         * Returns the unparsed identity string exactly as read from the Intent.
         */
        @JavascriptInterface
        public String getIdentity() {
            return identity;
        }

        /**
         * Parameters are copied into finals so the posted Runnable can capture them.
         */
        @JavascriptInterface
        public void startCourseBook(String identity, String password, boolean sdCard) {
            final String identityStr = identity;
            final String passwordStr = password;
            final boolean sdcardBoolean = sdCard;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // setIdentity runs only after the string parses, so a malformed identity
                    // leaves it unset while the password and SD-card flag are still passed on. The
                    // JSON "token" key becomes the local token, and "access_token" becomes the
                    // token.
                    UserExtraData userExtraData = new UserExtraData();
                    userExtraData.setPassword(passwordStr);
                    try {
                        JSONObject jsonObject = new JSONObject(identityStr);
                        userExtraData.setIdentity(identityStr);
                        if (jsonObject.has("access_token")) {
                            userExtraData.setToken(jsonObject.getString("access_token"));
                        }
                        if (jsonObject.has("userId")) {
                            userExtraData.setUserId(jsonObject.getString("userId"));
                        }
                        if (jsonObject.has("userName")) {
                            userExtraData.setUserName(jsonObject.getString("userName"));
                        }
                        if (jsonObject.has("token")) {
                            userExtraData.setLocalToken(jsonObject.getString("token"));
                        }
                    } catch (Exception ex) {
                    }
                    userExtraData.setSDCard(sdcardBoolean);

                    CourseBookListActivity_.intent(WebPageActivity.this)
                            .extra("userExtraData", userExtraData).start();
                }
            });
        }

        /**
         * Answers synchronously on the bridge thread with Utils.getBaseUrl().
         */
        @JavascriptInterface
        public String baseUrl() {
            return Utils.getBaseUrl();
        }

        /**
         * Closes the activity directly, whereas finishWithCheck goes through finishPage, which may
         * contact the host first.
         */
        @JavascriptInterface
        public void finish() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    WebPageActivity.this.finish();
                }
            });
        }

        @JavascriptInterface
        public void finishWithCheck() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    finishPage();
                }
            });
        }

        @JavascriptInterface
        public void setting() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onSettingClick();
                }
            });
        }

        /**
         * Queries SdCardManager on the UI thread, pushes its availability back to the page through
         * setSdCardCoursebookLibVisible, then releases the manager.
         */
        @JavascriptInterface
        public void checkSDCardCoursebookLibVisible() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    SdCardManager sdCardManager = new SdCardManager(WebPageActivity.this);
                    setSdCardCoursebookLibVisible(sdCardManager.isAvailable());
                    sdCardManager.release();
                }
            });
        }

        /**
         * Runs directly on the bridge thread rather than through the handler.
         */
        @JavascriptInterface
        public void hideInputKeyboard() {
            Utils.hideSoftKeyboard(WebPageActivity.this);
        }
    }

    /**
     * Hiding also clears the image view's bitmap; the cached qrCodeBitmap is kept for the next
     * showQrCode.
     */
    private void setQrCodeVisible(boolean visible, Bitmap bitmap) {
        if (visible) {
            qrCodeLayout.setVisibility(View.VISIBLE);
            qrCodeImage.setImageBitmap(bitmap);
        } else {
            qrCodeLayout.setVisibility(View.GONE);
            qrCodeImage.setImageBitmap(null);
        }
    }

    /**
     * A URL without a parseable host is rejected. Otherwise its host is compared
     * case-insensitively with the local IP, the host of the url extra and the host field.
     */
    private boolean isAllowedUrl(String url) {
        String urlHost = url == null ? null : Uri.parse(url).getHost();
        if (urlHost == null) {
            return false;
        }
        String startUrl = getIntent().getStringExtra("url");
        String startHost = startUrl == null ? null : Uri.parse(startUrl).getHost();
        // equalsIgnoreCase with a null startHost is simply false, so a missing url extra only
        // removes that one match.
        return urlHost.equalsIgnoreCase(Utils.getLocalIp()) || urlHost.equalsIgnoreCase(startHost)
                || urlHost.equalsIgnoreCase(host);
    }

    /**
     * Returns true exactly when getPackageInfo finds the package; NameNotFoundException is logged
     * and gives false.
     */
    private boolean isPackageInstalled(Context context, String packagename) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packagename, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (packageInfo == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Filled from extras in initWebView. An empty host makes finishPage close immediately;
     * otherwise host and port are formatted into the connect URL.
     */
    String host = "";
    String port = "";

    private void initWebView() {
        // Enables hardware acceleration for the whole window before the WebView is configured.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // A fixed 100% text zoom keeps the page layout independent of the system font scale.
        webSettings.setTextZoom(100);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setDomStorageEnabled(true);
        // Zoom is enabled here and switched off again below unless the isInitScale extra is true.
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        webSettings.setDisplayZoomControls(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.setAllowUniversalAccessFromFileURLs(true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webSettings.setMediaPlaybackRequiresUserGesture(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote content debugging follows Utils.isDebugMode.
            WebView.setWebContentsDebuggingEnabled(Utils.isDebugMode(this));
        }
        // With false, only the in-memory cache is cleared; the disk cache is kept.
        webView.clearCache(false);
        webView.setWebViewClient(new RetryWebViewClient());
        // Returning true from onConsoleMessage consumes page console output, so it is not logged
        // by default.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                return true;
            }

            // Shows a non-cancelable dialog whose buttons confirm or cancel the JsResult;
            // returning true makes the page wait for that answer.
            @Override
            public boolean onJsBeforeUnload(WebView view, final String url, String message, final JsResult result) {
                try {
                    AlertDialog.Builder localBuilder = new SizedAlertDialogBuilder(WebPageActivity.this);
                    localBuilder.setTitle("Warning");
                    localBuilder.setMessage(message);
                    localBuilder.setPositiveButton(R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        DialogInterface dialog,
                                        int which) {
                                    result.confirm();
                                }
                            });
                    localBuilder.setNegativeButton(R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        DialogInterface dialog,
                                        int which) {
                                    result.cancel();
                                }
                            });
                    localBuilder.setCancelable(false);
                    localBuilder.create().show();
                } catch (Exception e) {
                }
                return true;
            }

            // Hides the dialog shown in onPageStarted once loading completes.
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress >= 100) {
                    hideProgressOnUiThread();
                }
                super.onProgressChanged(view, newProgress);
            }
        });
        // Page script reaches the bridge as window.androidEQ; finishPage relies on that name as a
        // fallback.
        webView.addJavascriptInterface(new AndroidEqBridge(), "androidEQ");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

        // Each extra that is present but null is normalised to "", so later code can call string
        // methods on it safely.
        Intent intent = getIntent();
        String url = "";
        if (intent.hasExtra("url")) {
            url = intent.getStringExtra("url");
            if (url == null) {
                url = "";
            }
        }
        if (intent.hasExtra("host")) {
            host = intent.getStringExtra("host");
            if (host == null) {
                host = "";
            }
        }
        if (intent.hasExtra("port")) {
            port = intent.getStringExtra("port");
            if (port == null) {
                port = "";
            }
        }
        if (intent.hasExtra("identity")) {
            identity = intent.getStringExtra("identity");
            if (identity == null) {
                identity = "";
            }
        }
        final String urlPath = url;
        boolean isInitScale = false;
        if (intent.hasExtra("isInitScale")) {
            isInitScale = intent.getBooleanExtra("isInitScale", false);
        }
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        // Example: heightPixels 1518 gives 1518 / 759 = 2.0, times 0.92 times 100 = 184; 1280
        // gives about 155.15, which the cast truncates to 155. The value is a percentage for
        // setInitialScale.
        initialScale = (int) (dm.heightPixels * 1.0 / 759 * 0.92 * 100);
        webView.setInitialScale(initialScale);
        // The scale is always applied. Without isInitScale the keyboard resizer is attached and
        // zoom is disabled; with it, pinch zoom stays available.
        if (!isInitScale) {
            SoftKeyboardResizer.attach(this);
            webSettings.setBuiltInZoomControls(false);
            webSettings.setSupportZoom(false);
        }
        // Holds one EQ_Cookie carrying the identity's token, scoped to the local IP. The list
        // stays empty when identity is empty, malformed or has no token, so any previous cookies
        // are simply replaced by none.
        List<Cookie> cookies = new ArrayList<>();
        if (!TextUtils.isEmpty(identity)) {
            try {
                JSONObject jsonObject = new JSONObject(identity);
                if (jsonObject.has("token")) {
                    String token = jsonObject.getString("token");
                    CookieUtils.ExposedCookie cookie = new CookieUtils.ExposedCookie();
                    cookie.setName("EQ_Cookie");
                    cookie.setValue(token);
                    cookie.setDomain(Utils.getLocalIp());
                    cookies.add(cookie);
                }
            } catch (Exception ex) {

            }
        }
        // The URL is loaded only in the completion callback, so the first request is made after
        // the cookie store has been updated.
        CookieUtils.replaceCookies(this, cookies, new CookieUtils.CookieCallback() {
            @Override
            public void onComplete() {
                webView.loadUrl(urlPath);
            }
        });
    }

    /**
     * Subclasses may supply another layout, but it must contain every view id looked up in
     * onCreate and initPdfView.
     */
    protected int getLayoutId() {
        return R.layout.activity_web_page;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        // If the app is not ready, the activity finishes before any view field is assigned;
        // onResume and onDestroy repeat this check before touching them.
        if (!Utils.isAppReady(this)) {
            this.finish();
            return;
        }
        // Kept for showToast calls from the PDF listeners and onActivityResult.
        appApplication = (AppApplication) getApplicationContext();
        rootView = findViewById(R.id.mWebPageMain);
        webView = findViewById(R.id.mWebPage);
        sdCardButton = findViewById(R.id.mWebPageSDCard);
        initSdCardButton();
        refreshButton = findViewById(R.id.mWebPageRef);
        refreshButton.setVisibility(isRefreshEnabled() ? View.VISIBLE : View.GONE);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRefresh();
            }
        });
        qrCodeLayout = findViewById(R.id.qrCodeLayout);
        qrCodeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setQrCodeVisible(false, null);
            }
        });
        qrCloseButton = findViewById(R.id.mQRCodeBtnClose);
        qrCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setQrCodeVisible(false, null);
            }
        });
        qrCodeImage = findViewById(R.id.qrCodeImg);
        qrCodeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setQrCodeVisible(false, null);
            }
        });
        Intent intent = getIntent();
        // These extras must be read before initWebView and initPdfView, because needOpenDocument
        // decides whether a PDFView is created.
        if (intent.hasExtra(qrCodeContentArgument)) {
            qrCodeContent = intent.getStringExtra(qrCodeContentArgument);
        }
        needOpenDocument = false;
        if (intent.hasExtra(needOpenDocumentArgument)) {
            needOpenDocument = intent.getBooleanExtra(needOpenDocumentArgument, false);
        }
        needWakeLock = false;
        if (intent.hasExtra("needWakeLock")) {
            needWakeLock = intent.getBooleanExtra("needWakeLock", false);
        }
        // Starts with the QR overlay hidden and its image cleared.
        setQrCodeVisible(false, null);

        initWebView();

        hasTitleBarHidden();
        initPdfView();
        // The lock has no timeout and is held until onDestroy. SCREEN_BRIGHT_WAKE_LOCK keeps the
        // screen bright, and ON_AFTER_RELEASE resets the user-activity timer when the lock is
        // released.
        if (needWakeLock) {
            PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE,
                    "SampleService:WebPageWakeLock");
            wakeLock.acquire();
        }
    }

    protected boolean hasTitleBarHidden() {
        return false;
    }

    @Override
    public int getInitialScale() {
        return initialScale;
    }

    @Override
    public boolean isZoomEnabled() {
        return true;
    }

    @Override
    protected void onDestroy() {
        // Mirrors the onCreate guard: when the app was not ready, webView and the wake lock were
        // never set up.
        if (!Utils.isAppReady(this)) {
            super.onDestroy();
            return;
        }
        // Loads an empty URL so the current page is replaced before the activity is destroyed.
        webView.loadUrl("");
        hasTitleBarHidden();
        // Nulling the field after release keeps a second pass from releasing the lock twice.
        if (needWakeLock && wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!Utils.isAppReady(this)) {
            return;
        }
        // Registers this activity as the application's current one on every resume.
        AppApplication appApplication = (AppApplication) getApplicationContext();
        appApplication.currentActivity = this;
        Intent intent = new Intent(this, HttpService.class);
        try {
            // The check looks for LaunchService, but the service restarted is HttpService; any
            // exception from stopping or starting it is ignored.
            if (!Utils.isServiceRunning(this, LaunchService.class.getName().toString())) {
                stopService(intent);
                startService(intent);
            }
        } catch (Exception ex) {
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes a visible QR overlay, and only otherwise goes through finishPage.
        if (qrCodeLayout != null && qrCodeLayout.getVisibility() == View.VISIBLE) {
            setQrCodeVisible(false, null);
        } else {
            finishPage();
        }
    }

    /**
     * The type comes from the SD-card button's tag. Type 1 requests file-access permission; any
     * other value opens the directory picker with request code 101, which onActivityResult
     * handles.
     */
    protected void showPermissionDialog(final int type) {
        AlertDialog.Builder localBuilder = new SizedAlertDialogBuilder(WebPageActivity.this);
        localBuilder.setTitle("Info");
        String message;
        if (type == 1) {
            message = "Enable file access permission to device/SD card. Enable ZIP related functions. Do you want to continue?";
        } else {
            message = "Select [EQLSDCard] directory in device/SD card. Enable ZIP related functions. Do you want to continue?";
        }
        localBuilder.setMessage(message);
        localBuilder.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(
                            DialogInterface dialog,
                            int which) {
                        if (type == 1) {
                            Utils.checkFileAccessPermission();
                        } else {
                            SdCardPathStore.pickZipDir(WebPageActivity.this, 101);
                        }
                    }
                });
        localBuilder.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(
                            DialogInterface dialog,
                            int which) {

                    }
                });
        localBuilder.show();
    }

    /**
     * Null becomes "". reset clears the retry count, so RetryWebViewClient can again make up to
     * five attempts. Nothing happens before webView exists.
     */
    protected void loadPage(String url, boolean reset) {
        url = url == null ? "" : url;
        if (webView != null) {
            if (reset) {
                webView.setTag(R.id.web_view_retry_count, 0);
            }
            webView.loadUrl(url);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful directory pick (101 or 103) saves the path, refreshes the button and the
        // page's course-book flag, and shows a toast.
        if (resultCode == RESULT_OK && (requestCode == 101 || requestCode == 103)) {
            SdCardPathStore.saveZipPath(this, data, true);
            refreshSdCardState();
            appApplication.showToast("Select directory successfully", Toast.LENGTH_SHORT);
        }
        // Code 102 re-checks the state whatever the result code, since permission can be granted
        // in settings without an OK result.
        if (requestCode == 102) {
            refreshSdCardState();
            if (Utils.usesFileAccessPermission(this)) {
                if (Utils.checkFileAccessPermission()) {
                    appApplication.showToast("Enable file access permission successfully", Toast.LENGTH_SHORT);
                } else {
                    appApplication.showToast("Enable file access permission failed", Toast.LENGTH_SHORT);
                }
            }
        }
        // onDirectoryGranted runs for 103 even when the pick was cancelled.
        if (requestCode == 103) {
            onDirectoryGranted();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Hooks below are no-ops or return false here; subclasses override them to add a refresh
     * button, SD-card support, settings and error handling.
     */
    protected void onRefresh() {

    }

    protected boolean isRefreshEnabled() {
        return false;
    }

    protected boolean isSdCardSupported() {
        return false;
    }

    protected void onDirectoryGranted() {

    }

    protected void onSettingClick() {

    }

    /**
     * The script calls the page function only when it exists, and the boolean is concatenated as
     * "true" or "false".
     */
    protected void setSdCardCoursebookLibVisible(boolean visible) {
        String script = "javascript:(window.changeSDCardCoursebookLibVisible) && window.changeSDCardCoursebookLibVisible(" + visible + ")";
        webView.loadUrl(script);
    }

    protected void onWebError() {

    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public View getParentView() {
        return rootView;
    }

    @Override
    public WebView getWebView() {
        return webView;
    }

    /**
     * getOriginalUrl may be null before any load, so "" is returned instead; isExternalUrl treats
     * that as external.
     */
    protected String getCurrentUrl() {
        String currentUrl = webView != null ? webView.getOriginalUrl() : null;
        return currentUrl == null ? "" : currentUrl;
    }

    /**
     * Without a host, it clears the page and finishes. With one, it sends a GET to the host's
     * connect endpoint: on failure the activity closes, and on success the page is asked to close
     * itself.
     */
    public void finishPage() {
        if (TextUtils.isEmpty(host)) {
            webView.loadUrl("");
            finish();
        } else {
            showProgress("", "");
            String url = String.format("http://%1$s:%2$s/api/client/connect", host, port);
            final String finalUrl = url;
            AsyncHttpClient httpClient = new AsyncHttpClient();
            httpClient.setSSLSocketFactory(CustomSSLSocketFactory.getSocketFactory());
            // Zero retries, so the connect probe is attempted only once.
            httpClient.setMaxRetriesAndTimeout(0, 0);
            httpClient.get(Utils.appContext, finalUrl, null, new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(
                        int statusCode,
                        Header[] headers,
                        byte[] responseBody,
                        Throwable error) {
                    hideProgressOnUiThread();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            webView.loadUrl("");
                            WebPageActivity.this.finish();
                        }
                    });
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    hideProgressOnUiThread();
                    // Calls window.finish when the page defines it, and otherwise the bridge's
                    // finish, which closes the activity.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            webView.loadUrl("javascript:window.finish ?  window.finish() : window.androidEQ.finish()");
                        }
                    });
                }
            });
        }
    }


    /**
     * Tag 1 means file-access permission is used and not yet granted. Tag 2 means tree mode is on
     * or an EQLSDCard folder exists. Otherwise the button is hidden with a null tag, so clicks do
     * nothing.
     */
    void initSdCardButton() {
        sdCardButton.setVisibility(View.GONE);
        sdCardButton.setTag(null);
        if (isSdCardSupported()) {
            if (Utils.usesFileAccessPermission(this)) {
                if (!Utils.checkFileAccessPermission()) {
                    sdCardButton.setVisibility(View.VISIBLE);
                    sdCardButton.setTag(1);
                }
            } else if (Utils.isSdCardTreeMode() || SdCardChecker.hasFolder(this, "EQLSDCard")) {
                sdCardButton.setVisibility(View.VISIBLE);
                sdCardButton.setTag(2);
            }
        }
        // The click handler reads the tag at click time, so refreshSdCardState can change the
        // dialog type without rebinding.
        sdCardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object tag = sdCardButton.getTag();
                if (tag != null) {
                    int type = (Integer) tag;
                    showPermissionDialog(type);
                }
            }
        });
    }

    /**
     * Re-evaluates the button after a permission or directory change, then tells the page whether
     * the SD-card course-book library is available.
     */
    void refreshSdCardState() {
        initSdCardButton();
        SdCardManager sdCardManager = new SdCardManager(this);
        setSdCardCoursebookLibVisible(sdCardManager.isAvailable());
        sdCardManager.release();
    }

    /**
     * Ignored unless needOpenDocument is set, and for null or empty paths.
     */
    public void openDocument2(String path) {
        if (!needOpenDocument) {
            return;
        }
        if (path == null || "".equals(path)) {
            return;
        }
        String sdcardPath = Utils.getSdCardPath();
        String dowanloadPath;
        // Example: with SD path "/sd/" and path "/sd/a/b.pdf", the result is the download root
        // plus "/a/b.pdf". Paths outside the SD root are used unchanged.
        if (path.startsWith(Utils.getSdCardPath())) {
            dowanloadPath = Utils.getDownloadRoot() + "/" + path.substring(sdcardPath.length());
        } else {
            dowanloadPath = path;
        }

        // The case-insensitive ".pdf" test uses the original path; PDFs open in the in-app viewer,
        // and any other file goes to the external app.
        if (path.toLowerCase().endsWith(".pdf")) {
            openPdf(dowanloadPath);
        } else {
            openWithThirdPartyApp(dowanloadPath);
        }
    }

    /**
     * Acts only on an existing, non-empty local file, and asks for confirmation before leaving the
     * app.
     */
    public void openWithThirdPartyApp(final String dowanloadPath) {
        final File file = Utils.getLocalFile(dowanloadPath);
        if (file != null && file.exists()) {
            if (file.length() <= 0) {
                return;
            }
            AlertDialog.Builder localBuilder = new SizedAlertDialogBuilder(WebPageActivity.this);
            localBuilder.setTitle("Warning");
            localBuilder.setCancelable(false);
            String message = "You are leaving Sample App and opening this document with third-party software. do you want to continue?";
            localBuilder.setMessage(message);
            localBuilder.setPositiveButton("Yes",
                    new DialogInterface.OnClickListener() {
                        public void onClick(
                                DialogInterface dialog,
                                int which) {
                            dialog.dismiss();
                            // Before launching, it tries to kill the fixed package's background
                            // processes; a failure, such as lacking the permission, is logged and
                            // the launch continues.
                            String packageName = "cn.wps.moffice_eng";
                            try {
                                ActivityManager am = (ActivityManager) getSystemService(WebPageActivity.this.ACTIVITY_SERVICE);
                                am.killBackgroundProcesses(packageName);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            Intent intent = new Intent();
                            Bundle mBundle = new Bundle();
                            mBundle.putString("OpenMode", "ReadOnly"); // 打开模式
                            mBundle.putBoolean("SendCloseBroad", true); // 关闭时是否发送广播
                            mBundle.putString("ThirdPackage", getPackageName()); // 第三方应用的包名
                            mBundle.putBoolean("ClearBuffer", true); // 清除打开记录
                            mBundle.putBoolean("ClearTrace", true);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setAction(Intent.ACTION_VIEW); // 设置Action
                            //指定跳转activity
                            intent.setClassName(packageName, "cn.wps.moffice.documentmanager.PreStartActivity2");
                            Uri uri = null;
                            // URI choice: tree mode uses DownloadFiles; API 24 and later use a
                            // FileProvider URI with the authority packageName + ".fileprovider"
                            // and a read grant; older versions use a plain file URI.
                            if (Utils.isSdCardTreeMode()) {
                                uri = DownloadFiles.getOrCreateDownload(WebPageActivity.this, dowanloadPath, SdCardPathStore.getExternalPath(), true);
                            } else if (Build.VERSION.SDK_INT >= 24) {
                                uri = FileProvider.getUriForFile(WebPageActivity.this, getPackageName() + ".fileprovider", file);
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            } else {
                                uri = Uri.fromFile(file);
                            }
                            intent.setData(uri); // uri打开文档路径
                            intent.putExtras(mBundle); // 设置打开模式，mBundle为上面代码中设置的打开模式
                            // If the package is missing, a browser download page is opened
                            // instead, and launch failures on either branch are swallowed.
                            boolean installed = isPackageInstalled(WebPageActivity.this, packageName); // 判断WPS是否安装
                            if (installed) {
                                try {
                                    startActivity(intent);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            } else {
                                try {
                                    Uri downloadUri = Uri.parse("https://downloads.example/pub/download/wpsoffice_android.apk");
                                    Intent downloadIntent = new Intent(Intent.ACTION_VIEW, downloadUri);
                                    startActivity(downloadIntent);
                                } catch (Exception ex) {
                                }
                            }
                        }
                    });
            localBuilder.setNegativeButton("No",
                    new DialogInterface.OnClickListener() {
                        public void onClick(
                                DialogInterface dialog,
                                int which) {
                            dialog.dismiss();
                        }
                    });
            localBuilder.show();
        }
    }

    /**
     * Acts only on an existing, non-empty file. The overlay is shown only when both building the
     * configurator and loading succeed.
     */
    public void openPdf(String dowanloadPath) {
        File file = Utils.getLocalFile(dowanloadPath);
        if (file != null && file.exists()) {
            if (file.length() <= 0) {
                return;
            }
            boolean result = true;
            PDFView.Configurator configurator = null;
            try {
                // Without needOpenDocument, pdfView is null and fromFile throws; configurator then
                // stays null, load throws as well, and both exceptions are caught.
                configurator = pdfView.fromFile(file).defaultPage(0)
                        .onPageChange(new OnPageChangeListener() {
                            @Override
                            public void onPageChanged(int page, int pageCount) {
                                // page is zero-based, so the first page of five is toasted as
                                // "1/5".
                                String content = (page + 1) + "/" + pageCount;
                                appApplication.showToast(content, Toast.LENGTH_SHORT);
                            }
                        })
                        .enableAnnotationRendering(true)
                        .onLoad(new OnLoadCompleteListener() {
                            @Override
                            public void loadComplete(int nbPages) {
                            }
                        })
                        .scrollHandle(null)
                        .spacing(10)
                        .onPageError(new OnPageErrorListener() {
                            @Override
                            public void onPageError(int page, Throwable t) {
                                appApplication.showToast(getResources().getString(R.string.doc_load_failed), Toast.LENGTH_SHORT);
                            }
                        });
            } catch (Exception e) {
                Log.d("eqatag", "error");
                result = false;
            }
            try {
                configurator.load();
            } catch (Exception e) {
                result = false;
            }
            if (result) {
                pdfLayout.setVisibility(View.VISIBLE);
            }
        }
    }


    public boolean isExternalUrl() {
        String intrUrl = String.format("http://%1$s:%2$s/", Utils.getLocalIp(), String.valueOf(Utils.getLocalPort()));
        String currentUrl = getCurrentUrl();
        return currentUrl.equals("") || !currentUrl.startsWith(intrUrl);
    }


    /**
     * Must run after needOpenDocument is read; otherwise the PDFView is never added and openPdf
     * cannot display anything.
     */
    public void initPdfView() {
        pdfLayout = findViewById(R.id.mPdfLayout);
        pdfBody = findViewById(R.id.mPdfBody);
        pdfCloseButton = findViewById(R.id.mPdfBtnClose);
        pdfCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pdfLayout.setVisibility(View.GONE);
            }
        });
        // The PDFView is created in code and made to fill pdfBody only when documents are
        // supported.
        if (needOpenDocument) {
            pdfView = new PDFView(this, null);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            pdfView.setLayoutParams(params);
            pdfBody.addView(pdfView);
        }
        pdfLayout.setVisibility(View.GONE);
    }

}
