/*
 * Runs a live session screen in which a WebView shows the session page while a SignalR hub
 * connection to the app's base URL carries the student's questions. Startup goes InitImpl, then
 * initViews (fonts, wake lock, empty question list), then initSession. initSession configures the
 * WebView and copies the app's HTTP cookies into the web cookie store and the hub credentials. It
 * then calls loadPage, which loads the page, opens the hub and fetches the existing questions over
 * REST. The questions list and questionAdapter are updated together by the hub-backed add and
 * delete calls. A numeric viewState chooses which of three panels is visible, and onDestroy stops
 * the hub, the load timer and the wake lock.
 */
package com.vallevel.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.vallevel.certificate.ResourceHelper;
import com.vallevel.certificate.SessionAdapter;
import com.vallevel.core.BaseActivity;
import com.vallevel.core.EQLApplication;
import com.vallevel.core.ResponseCallback;
import com.vallevel.core.AppUtils;
import com.vallevel.domain.UserInfo;
import com.vallevel.domain.StudentNote;
import com.vallevel.domain.NoteRecord;
import com.vallevel.standard.activity.sdk.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.cookie.Cookie;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import microsoft.aspnet.signalr.client.Action;
import microsoft.aspnet.signalr.client.ErrorCallback;
import microsoft.aspnet.signalr.client.InvalidStateException;
import microsoft.aspnet.signalr.client.Platform;
import microsoft.aspnet.signalr.client.SignalRFuture;
import microsoft.aspnet.signalr.client.http.CookieCredentials;
import microsoft.aspnet.signalr.client.http.android.AndroidPlatformComponent;
import microsoft.aspnet.signalr.client.hubs.HubConnection;
import microsoft.aspnet.signalr.client.hubs.HubProxy;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveSessionContentActivity extends BaseActivity  {

    /**
     * Watches each real page load with a repeating timer and swaps in the error page if the page
     * is still under 100% progress when the timer fires. Blank pages and bundled loading pages
     * never arm the timer.
     */
    public class PageLoadClient extends WebViewClient {
        private WebView webView;
        private Timer timer;
        private ResourceHelper progressTracker;
        public boolean timedOut;
        /**
         * Used as both delay and period, so the first check runs 60 seconds after a page starts
         * and then once a minute until the timer is cancelled.
         */
        private int timeoutMillis = 60000;

        public PageLoadClient(WebView view) {
            this.webView = view;
            this.progressTracker = new ResourceHelper(LiveSessionContentActivity.this, view);
        }

        public WebView getWebView() {
            return webView;
        }

        /**
         * The old timer is cancelled and the tracker stopped first, so a new page start never
         * leaves two timers checking at once. A cancelled Timer cannot take new tasks, so enabling
         * creates a fresh one, and the caller schedules its task.
         */
        public void setTimerEnabled(boolean enabled) {
            if (timer != null) {
                timer.cancel();
                timer.purge();
            }

            progressTracker.stop();
            timer = enabled ? new Timer() : null;
        }

        public void stopTimer() {
            setTimerEnabled(false);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Finish events for a URL other than the view's current one do not stop the timer;
            // only the current real page finishing does.
            if (url.equals(view.getUrl()) && !isBlankPage(url)) {
                stopTimer();
            }
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if (!isBlankPage(url)) {
                setTimerEnabled(true);
                final String pageUrl = url;
                // The task runs on the Timer's own thread. If progress has reached 100 it does
                // nothing and fires again a minute later until stopTimer cancels it.
                timer.schedule(new java.util.TimerTask() {
                    @Override
                    public void run() {
                        onLoadTimeout(PageLoadClient.this, pageUrl);
                    }
                }, timeoutMillis, timeoutMillis);
                // Paired with the stop() call in setTimerEnabled, so tracking ends whenever the
                // timer is cancelled or replaced.
                progressTracker.start();
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // The timer is cancelled before the error page is loaded so the timeout cannot load it
            // a second time.
            setTimerEnabled(false);
            showLoadError(view, failingUrl);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true means the WebView never navigates on its own. Only http and https
            // links (checked case-insensitively) and blank or loading pages are reloaded here, and
            // any other scheme is dropped without action.
            if (isBlankPage(url) || url.toLowerCase().startsWith("http://") || url.toLowerCase().startsWith("https://")) {
                view.loadUrl(url);
            }

            return true;
        }

    }

    /**
     * Returns the client so the activity can stop its timer later. The tag prefixes this view's
     * console and progress log lines.
     */
    private PageLoadClient configureWebView(WebView theWebView, WebAppInterface appInterface, final String tag, final ProgressBar pgBar) {
        theWebView.getSettings().setJavaScriptEnabled(true);
        theWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        theWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        theWebView.getSettings().setDomStorageEnabled(true);
        theWebView.getSettings().setTextZoom(100);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lets an https page pull http subresources, which Lollipop and later block by
            // default.
            theWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        PageLoadClient wvClient = new PageLoadClient(theWebView);
        theWebView.setWebViewClient(wvClient);

        theWebView.setWebChromeClient(new WebChromeClient() {
            public boolean onConsoleMessage(ConsoleMessage cm) {
                Log.d("MyApplication", tag + ":" + cm.message() + " -- From line "
                        + cm.lineNumber() + " of "
                        + cm.sourceId());
                return true;
            }
            public void onProgressChanged(WebView view, int progress)
            {
                Log.d("webprogress", tag + "_" + progress);
                // While a blank or loading page is shown, the bar is forced to 100, which hides
                // it.
                if(isBlankPage(view.getUrl())) {
                    updateProgress(pgBar, 100);
                } else {
                    updateProgress(pgBar, progress);
                }
                super.onProgressChanged(view, progress);
            }
        });
		
		// Page scripts reach the interface as window.androidEQ, and only its @JavascriptInterface
		// methods are callable.
		theWebView.addJavascriptInterface(appInterface, "androidEQ");
		
		// All three calls make the WebView see-through so the layout behind it shows while the
		// page is empty or transparent.
		theWebView.setBackgroundResource(R.drawable.transparent);
		theWebView.setBackgroundColor(0x00000000);
		theWebView.getBackground().setAlpha(0);
		
		WebSettings webSettings = theWebView.getSettings();
		webSettings.setBuiltInZoomControls(true);
		webSettings.setSupportZoom(true);
		webSettings.setDisplayZoomControls(false);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Lets session media start playing without a tap.
            webSettings.setMediaPlaybackRequiresUserGesture(false);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Third-party cookies are off by default from Lollipop on, and this turns them on for
            // this view.
            CookieManager.getInstance().setAcceptThirdPartyCookies(theWebView, true);
        }

		theWebView.setHorizontalScrollBarEnabled(false);
        theWebView.setVerticalScrollBarEnabled(false);

        return wvClient;
	}

    /**
     * The prefix test also matches the error pages built by showLoadError, so loading an error
     * page never starts a timer of its own.
     */
    private boolean isBlankPage(String url) {
        return (url == null ||
                url.isEmpty() ||
                url.equals("file:///android_asset/loading/loading.html") ||
                url.equals("about:blank") ||
                url.startsWith("file:///android_asset/loading/"));
    }

    @Override
	public void onBackPressed()
	{
        // Back first returns any panel state to state 1, and only a back press from state 1 leaves
        // the screen.
        if(viewState != 1) {
            showStateOne();
        }
        else {
            super.onBackPressed();
        }
	}

    String title;
    TextView titleView;

    String subtitle;
    TextView subtitleView;

    TextView typeLabel;
    Button leaveButton;

    TextView headerView;
    ImageButton backButton;
    /**
     * 1 is the default with no panel shown. Values 2, 3 and 4 show the waiting, question and reply
     * panels.
     */
    private int viewState = 1;
    Button firstButton;
    View waitingView, questionView, replyView;
    Button questionCountButton;
    ListView questionList;
    EditText questionInput;

    String sessionId;
    WebView webView;
	ProgressBar progressBar;
	String url;
    UserInfo student;
    List<StudentNote> questions;
    SessionAdapter questionAdapter;

    /**
     * Must run before initSession, because the session callbacks use the question list, the
     * adapter and the views set up here.
     */
    void initViews() {
        Typeface tf = Typeface.createFromAsset(getAssets(),
                "website/fonts/Lato-Black.ttf");

        typeLabel.setTypeface(tf);
        leaveButton.setTypeface(tf);
        headerView.setTypeface(tf);

		destroyed = false;
		final PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// Keeps the screen on and bright for the whole session. It is acquired without a timeout
		// and released in onDestroy.
		wakeLock = pm.newWakeLock(
				PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE,
				"MyActivity");
		wakeLock.acquire();

        student = EQLApplication.getInstance().getUserData();
        questions = new ArrayList<>();
        questionAdapter = new SessionAdapter(this);
        questionList.setAdapter(questionAdapter);
        updateQuestionCount();

        // Only an empty string hides the title. A null title leaves the view visible with no text,
        // and the subtitle works the same way.
        titleView.setVisibility(("".equals(title))?View.GONE:View.VISIBLE);
        titleView.setText(title);
        subtitleView.setVisibility(("".equals(subtitle))?View.GONE:View.VISIBLE);
        subtitleView.setText(subtitle);
        questionInput.setText("");
    }

    void loadUrl(WebView theWebView, String url) {
        // A null URL is loaded as an empty string instead.
        theWebView.loadUrl(((url == null) ? "" : url));
    }

    HubConnection hubConnection = null;
    HubProxy hubProxy = null;

    SignalRFuture<Void> connectionFuture;
    /**
     * One shared object: syncCookies keeps adding to it, and startHubConnection attaches it before
     * every start, reconnects included.
     */
    final CookieCredentials credentials = new CookieCredentials();

    /**
     * connectionFuture is settled by whichever comes first: the connected callback, a finished
     * start, or an error. Once it is done, later hub errors take the reconnect path instead.
     */
    void startHubConnection() {
        hubConnection.setCredentials(credentials);

        SignalRFuture<Void> future = hubConnection.start();

        hubConnection.connected(new Runnable() {
            @Override
            public void run() {
                connectionFuture.setResult(null);
            }
        });
        hubConnection.error(new ErrorCallback() {
            @Override
            public void onError(final Throwable err) {
                // An error before the connection is settled rejects connectionFuture. After that,
                // and only while the activity lives, a toast is shown and the same connection
                // restarts. The first drop shows connect_fail, failures during a reconnect show
                // connect_fail_reconnect, and a successful start clears the flag.
                if(!connectionFuture.isDone()) {
                    connectionFuture.triggerError(err);
                } else if(isActive()) {
                    showMessage((!reconnecting) ? getString(R.string.connect_fail) : getString(R.string.connect_fail_reconnect));
                    reconnecting = true;
                    reconnect();
                }
            }
        });

        future.done(new Action<Void>() {
            @Override
            public void run(Void arg0) throws Exception {
                connectionFuture.setResult(null);
                reconnecting = false;
            }
        });
        future.onError(new ErrorCallback() {
            @Override
            public void onError(final Throwable err) {
                connectionFuture.triggerError(err);
            }
        });
    }

    /**
     * hubProxy is cleared first so submit and delete see null and report an error. Exceptions from
     * stop are swallowed.
     */
    void disconnectHub() {
        if(hubConnection != null && hubProxy != null) {
            hubProxy = null;
            try {
                hubConnection.stop();
            }
            catch (Exception ignored) {}
        }
    }

    /**
     * The Android platform component is loaded before the connection is built. Each call creates a
     * fresh connectionFuture. If the proxy for "LiveSessionHub" cannot be created, the future is
     * rejected, but the start is still attempted.
     */
    void createHubConnection() {
        Platform.loadPlatformComponent(new AndroidPlatformComponent());
        connectionFuture = new SignalRFuture<>();
        
        String assetUrl = getBaseHelper().baseUrl;
        hubConnection = new HubConnection(assetUrl);

        try {
            hubProxy = hubConnection.createHubProxy("LiveSessionHub");
        } catch (InvalidStateException err) {
            connectionFuture.triggerError(err);
        }

        startHubConnection();
    }

    /**
     * Exposes a single no-op test() method to page scripts.
     */
    private class WebAppInterface {
        WebAppInterface(WebView webView) {
        	
        }

        @android.webkit.JavascriptInterface
        public void test() {
        	
        }

    }

    /**
     * The page load and the hub start wait for the cookie sync callback, so both the WebView and
     * the hub credentials carry the app's session cookies.
     */
    void initSession() {
        setupWebView();
    
    	final List<Cookie> cookies = EQLApplication.getInstance().getCookieStore().getCookies();
        AppUtils.syncWebCookies(this, cookies, new AppUtils.Callback () {
            @Override
            public void onComplete() {
            	syncCookies(cookies);
                loadPage();
            }
        });
    }

    void setupWebView() {	  	  
        LiveSessionContentActivity.this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        pageLoadClient = configureWebView(webView, new WebAppInterface(webView), "main", progressBar);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        	// Remote WebView debugging is on only in debuggable builds.
        	WebView.setWebContentsDebuggingEnabled(AppUtils.isDebuggable(this));
        }
    }

    /**
     * Any value of 100 or more hides the bar, and lower values show it with that progress.
     */
    void updateProgress(ProgressBar progressBar, int progress) {
        if(progress >= 100) {
            progressBar.setProgress(100);
            progressBar.setVisibility(View.GONE);
        } else {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(progress);
        }
    }

    void showLoadError(WebView webView, String url) {
        // The language suffix picks a localized error page inside the loading folder, and the
        // failed URL is appended as is after "url=".
        loadUrl(webView, String.format("file:///android_asset/loading/error%1$s.html?url=", EQLApplication.getInstance().getLanguageSuffix(this)) + url);
    }

    /**
     * Runs on the Timer thread. If progress is, say, 70 when it fires, the timer is cancelled and
     * the error page shown once; at 100 nothing happens.
     */
    void onLoadTimeout(PageLoadClient client, String url) {
        if(client.getWebView().getProgress() < 100) {
            client.timedOut = false;
            client.setTimerEnabled(false);
            showLoadError(client.getWebView(), url);
        }
    }

    private boolean destroyed = false;
    private boolean reconnecting = false;
    private PageLoadClient pageLoadClient;
    PowerManager.WakeLock wakeLock = null;

    /**
     * The loading dialog opened here is closed by the question-list callbacks, while the hub
     * connection starts alongside.
     */
    void loadPage() {
        getBaseHelper().showLoading("", "");
        loadUrl(webView, url);
        createHubConnection();
        loadQuestions();
    }

    void loadQuestions() {
        String questionUrl = String.format(getBaseHelper().baseUrl + "api/Session/%1$s/student/%2$s/livesession/qalist", sessionId, student.getId());
        getBaseHelper().createRequestBuilderWithCookies(true).get(questionUrl, new ResponseCallback() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                try {
                    String result = new String(bytes);
                    GsonBuilder gsonBuilder = new GsonBuilder();
                    // Only fields marked @Expose are filled. A parse failure is swallowed and
                    // leaves the previous list in place, and the dialog is closed either way.
                    gsonBuilder.excludeFieldsWithoutExposeAnnotation();
                    Gson gson = gsonBuilder.create();
                    questions = gson.fromJson(result, new TypeToken<List<StudentNote>>() {}.getType());
                    questionAdapter.setItems(questions);
                    updateQuestionCount();
                } catch (Exception err) {
                } finally {
                    getBaseHelper().dismissProgress();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) throws JSONException {
                // A server body holding JSON with a "message" field is shown as an alert. A body
                // that is not such JSON, or is null, throws and falls back to a quiet status-code
                // error.
                try {  //server return error parsing.
                    String responseString = new String (bytes);
                    String message = (new JSONObject(responseString)).getString("message");
                    getBaseHelper().showAlert(getString(R.string.dialog_sorry), message);
                } catch (Exception err) {
                	// network error.
                	getBaseHelper().dismissProgress();
                    getBaseHelper().showRequestErrorQuietly(statusCode);
                } finally {
                    getBaseHelper().dismissProgress();
                }
            }

        });
    }

    @Override
    public void InitImpl() {
        initViews();
        initSession();
    }

    void onIdle() {
    }

    void onPauseNoop() {
    }

    void onNoAction() {
    }

    void AddActivity() {
        EQLApplication.getInstance().addActivity(this);
    }

    @Override
    public void offlineStatusChange () {
        final List<Cookie> cookies = EQLApplication.getInstance().getCookieStore().getCookies();
        AppUtils.syncWebCookies(LiveSessionContentActivity.this, cookies, new AppUtils.Callback () {
            @Override
            public void onComplete() {
                syncCookies(cookies);
            }
        });
    }

    void closeActivity() {
        finish();
    }

    @Override
    protected void onDestroy() {
        // Set first so that hub errors arriving during teardown no longer trigger a reconnect.
        destroyed = true;
        disconnectHub();
        // A page still loading leaves its timeout timer running; it stops with the screen.
        if(pageLoadClient != null) {
            pageLoadClient.stopTimer();
        }
        if(wakeLock != null) {
            wakeLock.release();
        }
        System.gc();
        super.onDestroy();
        loadUrl(webView, "");
    }

    boolean isActive() {
        return !destroyed;
    }

    /**
     * Only name and value are copied into the hub credentials; domain, path and expiry are not
     * carried over.
     */
    public void syncCookies(List<Cookie> cookies) {
        for(int i=0; i<cookies.size(); i++) {
            credentials.addCookie(cookies.get(i).getName(), cookies.get(i).getValue());
		}
    }

    // move to state one.
    void returnToDefault() {
        showStateOne();
    }

    void backToStateOneFromBack() {
        showStateOne();
    }

    void backToStateOneFromTimer() {
        showStateOne();
    }

    void backToStateOne() {
        showStateOne();
    }

    void backToStateOneOnError() {
        showStateOne();
    }

    void backToStateOneAfterAdd() {
        showStateOne();
    }

    /**
     * Every back path ends here, resetting to state 1 and refreshing the panels.
     */
    void showStateOne() {
        viewState = 1;
        updateStateViews();
    }

    void showStateTwo() {
        viewState = 2;
        updateStateViews();
    }

    void showStateThree() {
        viewState = 3;
        updateStateViews();
    }

    void showStateFour() {
        viewState = 4;
        updateStateViews();
    }

    /**
     * Input that is empty after trimming is ignored before any dialog is shown. The hub reply is
     * deserialized into a NoteRecord.
     */
    void submitQuestion() {
        String question = questionInput.getText().toString().trim();
        if("".equals(question)) {
            return;
        }
        getBaseHelper().showLoading("", "");
        // Without a live proxy, for example after disconnectHub, the attempt fails at once and the
        // dialog is closed.
        if(hubConnection != null && hubProxy != null) {
            hubProxy.invoke(NoteRecord.class, "StudentAddQa", sessionId, student.getId(), question).done(new Action<NoteRecord>() {
                @Override
                public void run(NoteRecord record) throws Exception {
                    addQuestion(record);
                }
            }).onError(new ErrorCallback() {
                @Override
                public void onError(Throwable error) {
                    showAddError();
                }
            });
        } else {
            showAddError();
        }
    }

    void showMessage(String msg) {
        getBaseHelper().showToast(msg, 0);
    }

    /**
     * The question goes to both the list and the adapter, because deleteQuestion and
     * removeQuestion address both by the same index.
     */
    void addQuestion(NoteRecord record) { // when student adds question
        if(record == null) {
            // A null reply from the hub counts as a failed add.
            showAddError();
        } else {
            StudentNote question = new StudentNote(record);
            questions.add(question);
            questionAdapter.addItem(question);
            questionInput.setText("");
            updateQuestionCount();
            getBaseHelper().showToast(getString(R.string.live_session_question_add_suc), 0);
            backToStateOneAfterAdd();
            getBaseHelper().dismissProgress();
        }
    }

    /**
     * Called from deleteQuestion's success callback with the index captured when the delete was
     * requested.
     */
    void removeQuestion(int index) {
        questions.remove(index);
        questionAdapter.removeItem(index);
        updateQuestionCount();
        getBaseHelper().showToast(getString(R.string.live_session_question_delete_suc), 0);
        getBaseHelper().dismissProgress();
    }

    void showAddError() {
        getBaseHelper().showToast(getString(R.string.live_session_question_add_error), 0);
        getBaseHelper().dismissProgress();
    }

    /**
     * index must lie within questions. The hub call sends the question's server id, not its
     * position.
     */
    public void deleteQuestion(final int index) { // when student deletes a question.
        getBaseHelper().showLoading("", "");
        final StudentNote question = questions.get(index);
        if(hubConnection != null && hubProxy != null) {
            hubProxy.invoke("StudentDeleteQa", sessionId, question.getId()).done(new Action () {
                @Override
                public void run(Object result) throws Exception {
                    removeQuestion(index);
                }
            }).onError(new ErrorCallback() {
                @Override
                public void onError(Throwable error) {
                    showDeleteError();
                }
            });
        } else {
            showDeleteError();
        }
    }

    void showDeleteError() {
        getBaseHelper().showToast(getString(R.string.live_session_question_delete_error), 0);
        getBaseHelper().dismissProgress();
    }

    void updateQuestionCount() {
        // A null or empty list hides the badge, and three questions show "3".
        if(questions == null || questions.size() == 0) {
            questionCountButton.setText("");
            questionCountButton.setVisibility(View.GONE);
        } else {
            questionCountButton.setText(String.valueOf(questions.size()));
            questionCountButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * All three panels are hidden first, then the one for the current state is shown, so state 1
     * or any other value leaves none visible. The labels are re-localized on every call.
     */
    void updateStateViews() {
        typeLabel.setText(AppUtils.getLocalizedString(R.string.live_session_type, this));
        leaveButton.setText(AppUtils.getLocalizedString(R.string.live_session_leave, this));

        waitingView.setVisibility(View.GONE);
        questionView.setVisibility(View.GONE);
        replyView.setVisibility(View.GONE);

        switch(viewState) {
            case 2:
                waitingView.setVisibility(View.VISIBLE);
                break;
            case 3:
                questionView.setVisibility(View.VISIBLE);
                break;
            case 4:
                replyView.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Reuses the existing connection, credentials and handlers set up by createHubConnection.
     */
    void reconnect() {
        startHubConnection();
    }

}
