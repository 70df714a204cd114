/*
 * Wraps SessionContentV3Activity so that calls to many of its methods reach the right thread, and
 * binds its layout views and click handlers once the content view exists. Most overrides post the
 * superclass body to the main thread through UiThreadExecutor; the rest hand it to a
 * BackgroundExecutor worker and forward any Throwable to the default uncaught exception handler.
 * onCreate swaps in this instance's OnViewChangedNotifier before the superclass runs, so that the
 * superclass's setContentView call reaches onViewChanged, which assigns the view fields and then
 * calls onHelperReady. SessionIntentBuilder builds Intents aimed at this class and starts it from
 * an Activity, a Fragment or any other Context.
 */
package com.vallevel.activity.zoom;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.core.app.ActivityCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.vallevel.activity.view.WaterMarkText;
import com.vallevel.activity.view.roundedimage.RoundedImageView;
import com.vallevel.paint.EQ_PaintView;
import com.vallevel.standard.activity.sdk.R;

import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.File;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * The Intents that SessionIntentBuilder builds name this class, so activities started that way run
 * the superclass logic with these thread hops and view bindings added. Superclass members that
 * this class overrides or assigns must not be private, because the overrides and the field writes
 * in onViewChanged need to reach them.
 */
public final class SessionContentV3Activity_
  extends SessionContentV3Activity
  implements HasViews, OnViewChangedListener
{

  /**
   * Belongs to this activity instance alone. onCreate installs it as the current notifier while
   * init_ registers this activity as a listener, and the setContentView overrides fire it so that
   * onViewChanged runs after each layout is set.
   */
  private final OnViewChangedNotifier viewChangedNotifier_ = new OnViewChangedNotifier();

  /**
   * Entry point for callers holding a Context. Chain extras or flags on the returned builder, then
   * call start or startForResult to launch the activity.
   */
  public static SessionIntentBuilder intent(Context context) {
    return new SessionIntentBuilder(context);
  }

  /**
   * Use this overload when a Fragment should receive the result, because startForResult then
   * routes through the fragment rather than its host activity.
   */
  public static SessionIntentBuilder intent(Fragment supportFragment) {
    return new SessionIntentBuilder(supportFragment);
  }

  /**
   * Must run while viewChangedNotifier_ is the current notifier, as onCreate arranges, or the
   * static registration would attach this listener to whatever notifier happened to be current
   * instead.
   */
  private void init_(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    // Called once per onCreate, before the superclass's onCreate body runs, so the home-key
    // receiver is already registered when that body executes.
    registerHomeKeyReceiver();
  }

  /**
   * Like every UiThreadExecutor wrapper below, this call returns at once. The superclass body runs
   * later on the main looper with zero delay, so callers on any thread can use it, but they must
   * not expect its effects to be visible when the call returns.
   */
  @Override
  void goPreviousPage() {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        // The qualified super is required because, inside the anonymous Runnable, a plain
        // goPreviousPage() would dispatch back to this override and keep reposting itself without
        // end.
        SessionContentV3Activity_.super.goPreviousPage();
      }
    }
    , 0);
  }

  @Override
  void dismissOverlay() {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        SessionContentV3Activity_.super.dismissOverlay();
      }
    }
    , 0);
  }

  @Override
  void submitSoundRecords() {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        SessionContentV3Activity_.super.submitSoundRecords();
      }
    }
    , 0);
  }

  /**
   * Public and run on a BackgroundExecutor worker, so the socket connection work never blocks the
   * main thread. Any UI changes the superclass makes here have to be moved to the main thread by
   * the superclass itself.
   */
  @Override
  public void connectWebSocket() {
    // The task has an empty id and serial, and a delay of 0, so it starts as soon as the executor
    // gives it a thread.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


      @Override
      public void execute() {
        // The catch covers Error as well as Exception. Anything thrown is handed to the
        // process-wide default handler with the worker thread as the source, so a failure is
        // reported in the same way as an uncaught throw on that thread.
        try {
          SessionContentV3Activity_.super.connectWebSocket();
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }

    }
    );
  }

  @Override
  public void refreshFillBlankStatus() {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        SessionContentV3Activity_.super.refreshFillBlankStatus();
      }
    }
    , 0);
  }

  @Override
  void handleReturn() {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        SessionContentV3Activity_.super.handleReturn();
      }
    }
    , 0);
  }

  @Override
  void onSubmitSuccess() {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        SessionContentV3Activity_.super.onSubmitSuccess();
      }
    }
    , 0);
  }

  /**
   * Runs on a worker thread, while onAnswerExportResult further down is posted to the main thread.
   * The worker and main-thread paths are therefore kept apart by which method is called, not by
   * checks inside the bodies.
   */
  @Override
  void exportCourseBookAnswer() {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


      @Override
      public void execute() {
        try {
          SessionContentV3Activity_.super.exportCourseBookAnswer();
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }

    }
    );
  }

  /**
   * Queued on the main thread after anything already posted there, so refreshes requested from
   * background code apply in the order they were requested.
   */
  @Override
  void refreshPanels() {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        SessionContentV3Activity_.super.refreshPanels();
      }
    }
    , 0);
  }

  @Override
  void resetViews() {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        SessionContentV3Activity_.super.resetViews();
      }
    }
    , 0);
  }

  /**
   * Hub connection work is done off the main thread. reconnectHub shares the same pattern but
   * waits 5000 ms before it starts.
   */
  @Override
  void connectHub() {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


      @Override
      public void execute() {
        try {
          SessionContentV3Activity_.super.connectHub();
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }

    }
    );
  }

  @Override
  void showInteractiveLayout() {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        SessionContentV3Activity_.super.showInteractiveLayout();
      }
    }
    , 0);
  }

  @Override
  void submitRecordings() {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        SessionContentV3Activity_.super.submitRecordings();
      }
    }
    , 0);
  }

  /**
   * bmp is captured by the Runnable, so the Bitmap stays referenced until the posted task runs,
   * even if the caller drops its own reference right away.
   */
  @Override
  void setWatermarkBitmap(final Bitmap bmp) {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        SessionContentV3Activity_.super.setWatermarkBitmap(bmp);
      }
    }
    , 0);
  }

  /**
   * Both arguments are captured when the call is made. A caller that changes the PageLoadClient
   * afterwards changes the object that the queued retry will see.
   */
  @Override
  void retryLoad(final PageLoadClient pageLoadClient, final String s) {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        SessionContentV3Activity_.super.retryLoad(pageLoadClient, s);
      }
    }
    , 0);
  }

  /**
   * The entity and the what code are passed through as given. Because the body runs on the main
   * thread, any network call it makes directly would run there too.
   */
  @Override
  void postRecord(final StringEntity se, final int what) {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        SessionContentV3Activity_.super.postRecord(se, what);
      }
    }
    , 0);
  }

  /**
   * Posted back to the main thread, so a worker that finishes a download can report both the File
   * and the success flag without touching views itself.
   */
  @Override
  void onDownloadComplete(final File file, final boolean success) {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        SessionContentV3Activity_.super.onDownloadComplete(file, success);
      }
    }
    , 0);
  }

  /**
   * crtItemsO is typed Object, so the superclass has to cast it. A mismatched type fails only when
   * the posted task runs, not at the call site.
   */
  @Override
  void showFeedbackAndContinue(final Object crtItemsO, final boolean b) {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        SessionContentV3Activity_.super.showFeedbackAndContinue(crtItemsO, b);
      }
    }
    , 0);
  }

  /**
   * Public and posted, so outside callers may request content from any thread. The URL string is
   * captured as it was at the time of the call.
   */
  @Override
  public void openContent(final String url) {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        SessionContentV3Activity_.super.openContent(url);
      }
    }
    , 0);
  }

  /**
   * One of three downloadFile overloads (File destination, String destination, URL only). All
   * three run on a worker thread and dispatch by parameter types to the matching superclass body.
   */
  @Override
  void downloadFile(final String fileUrl, final File destDir) {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


      @Override
      public void execute() {
        try {
          SessionContentV3Activity_.super.downloadFile(fileUrl, destDir);
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }

    }
    );
  }

  /**
   * All five arguments, the listener included, are captured for the worker. The listener is
   * invoked by the superclass body, so the thread it is called on depends on that body rather than
   * on this wrapper.
   */
  @Override
  public void downloadWithProgress(final String fileUrl, final String saveName, final String saveDir, final boolean showProgress, final DownloadListener downloadListener) {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


      @Override
      public void execute() {
        try {
          SessionContentV3Activity_.super.downloadWithProgress(fileUrl, saveName, saveDir, showProgress, downloadListener);
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }

    }
    );
  }

  /**
   * Overloaded with onFileDownloaded(boolean, String) further down. Both are posted to the main
   * thread, and Java picks between them by argument types at compile time.
   */
  @Override
  void onFileDownloaded(final String fileUrl, final String saveDir, final boolean isNew) {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        SessionContentV3Activity_.super.onFileDownloaded(fileUrl, saveDir, isNew);
      }
    }
    , 0);
  }

  @Override
  void showQuestion(final boolean updateCode, final int crtItemCode, final boolean notUpdateCode) {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        SessionContentV3Activity_.super.showQuestion(updateCode, crtItemCode, notUpdateCode);
      }
    }
    , 0);
  }

  /**
   * hint is a View reference captured for the posted task. Touching it inside the task is safe
   * because that task runs on the main thread, where views are created.
   */
  @Override
  void onOfflineDelete(final boolean displayExit, final View hint, final boolean success) {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        SessionContentV3Activity_.super.onOfflineDelete(displayExit, hint, success);
      }
    }
    , 0);
  }

  @Override
  void onFileDownloaded(final boolean shouldRefresh, final String exitSession) {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        SessionContentV3Activity_.super.onFileDownloaded(shouldRefresh, exitSession);
      }
    }
    , 0);
  }

  /**
   * The five flags are captured by value, so the posted finishSession sees exactly the values the
   * caller passed, even if the fields they came from change before the task runs.
   */
  @Override
  void finishSession(final boolean show, final boolean suspended, final boolean shouldExit, final boolean displayExit, final boolean hint) {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        SessionContentV3Activity_.super.finishSession(show, suspended, shouldExit, displayExit, hint);
      }
    }
    , 0);
  }

  /**
   * Posting keeps the drawing on the main thread, which lets background capture paths hand over a
   * Bitmap without touching views themselves.
   */
  @Override
  void drawThumbnail(final Bitmap bitmap) {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        SessionContentV3Activity_.super.drawThumbnail(bitmap);
      }
    }
    , 0);
  }

  /**
   * WebView methods have to be called on the thread that owns the view, the main thread here,
   * which is why loading a URL is posted even when background code asks for it.
   */
  @Override
  void loadUrlInto(final WebView webViewContainer, final ViewGroup webviewParentContainer, final String url, final boolean disableUserOperation, final boolean showSketch) {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        SessionContentV3Activity_.super.loadUrlInto(webViewContainer, webviewParentContainer, url, disableUserOperation, showSketch);
      }
    }
    , 0);
  }

  /**
   * The String-destination overload is public, unlike the File-destination one, and is also run on
   * a worker thread.
   */
  @Override
  public void downloadFile(final String fileUrl, final String destDirStr) {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


      @Override
      public void execute() {
        try {
          SessionContentV3Activity_.super.downloadFile(fileUrl, destDirStr);
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }

    }
    );
  }

  /**
   * file is typed Object, so any cast in the superclass happens inside the posted task, and a
   * mismatch only surfaces there.
   */
  @Override
  void updateOverlay(final boolean isLastImage, final Object file) {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        SessionContentV3Activity_.super.updateOverlay(isLastImage, file);
      }
    }
    , 0);
  }

  /**
   * The four flags arrive together in a single posted task, so the content, loading and error
   * states change in one main-thread step rather than in separate posts.
   */
  @Override
  void applyContentState(final boolean showContent, final boolean showLoading, final boolean showError, final boolean requiresWF) {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        SessionContentV3Activity_.super.applyContentState(showContent, showLoading, showError, requiresWF);
      }
    }
    , 0);
  }

  /**
   * index is captured when the call is made. If the superclass calls this again with index + 1,
   * each step becomes a new worker task instead of a loop on one thread.
   */
  @Override
  void uploadNextFile(final int index) {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


      @Override
      public void execute() {
        try {
          SessionContentV3Activity_.super.uploadNextFile(index);
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }

    }
    );
  }

  /**
   * Compression and upload for one index run off the main thread, since both can take long enough
   * to stall the UI.
   */
  @Override
  void compressAndUpload(final int index) {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


      @Override
      public void execute() {
        try {
          SessionContentV3Activity_.super.compressAndUpload(index);
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }

    }
    );
  }

  /**
   * The single-String overload, also run on a worker thread. Overload choice depends only on the
   * argument count and types at the call site.
   */
  @Override
  void downloadFile(final String s) {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


      @Override
      public void execute() {
        try {
          SessionContentV3Activity_.super.downloadFile(s);
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }

    }
    );
  }

  /**
   * The 5000 passed to Task delays the start by about five seconds, so repeated reconnect requests
   * are spaced out rather than retried at once. The delay applies from each call.
   */
  @Override
  void reconnectHub() {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 5000, "") {


      @Override
      public void execute() {
        try {
          SessionContentV3Activity_.super.reconnectHub();
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }

    }
    );
  }

  /**
   * Posted to the main thread so the superclass can show the export outcome on screen. success is
   * captured as passed.
   */
  @Override
  void onAnswerExportResult(final boolean success) {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        SessionContentV3Activity_.super.onAnswerExportResult(success);
      }
    }
    , 0);
  }

  /**
   * Saving runs on a worker thread. saveSignatureWithoutWebView below uses the same pattern.
   */
  @Override
  void saveSignature() {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


      @Override
      public void execute() {
        try {
          SessionContentV3Activity_.super.saveSignature();
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }

    }
    );
  }

  /**
   * Backs the HasViews lookups in onViewChanged. The cast is unchecked, so asking for the wrong
   * type compiles, and a missing id yields null rather than an exception.
   */
  @Override
  public<T extends View> T internalFindViewById(int id) {
    // The ClassCastException for a wrong type is raised where the result is assigned to a typed
    // field, not inside this method.
    return ((T) findViewById(id));
  }

  /**
   * Posted to the main thread, so switching the play mode from any thread changes views safely in
   * queue order.
   */
  @Override
  void setPlayMode(final boolean playMode) {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        SessionContentV3Activity_.super.setPlayMode(playMode);
      }
    }
    , 0);
  }

  @Override
  void saveSignatureWithoutWebView() {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


      @Override
      public void execute() {
        try {
          SessionContentV3Activity_.super.saveSignatureWithoutWebView();
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }

    }
    );
  }

  /**
   * cancelTimerFirst is captured and passed through unchanged. Any ordering it controls happens
   * inside the superclass body once the task runs.
   */
  @Override
  void submitAnswer2(final boolean cancelTimerFirst) {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        SessionContentV3Activity_.super.submitAnswer2(cancelTimerFirst);
      }
    }
    , 0);
  }

  /**
   * isBack is an int, not a boolean, so the superclass decides how each value is handled. It is
   * forwarded as given.
   */
  @Override
  void handleNavigation(final int isBack) {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        SessionContentV3Activity_.super.handleNavigation(isBack);
      }
    }
    , 0);
  }

  /**
   * The order matters: the notifier is installed, the listener registered, the superclass run, and
   * the notifier restored. If super.onCreate ran first, its setContentView would fire a notifier
   * with no listener, and onViewChanged would never bind the views.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    // replaceNotifier returns whatever notifier was current before, so it can be put back
    // afterwards. This keeps nested or later creations from sharing this activity's notifier.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewChangedNotifier_);
    init_(savedInstanceState);
    // The superclass onCreate is expected to call setContentView, which through the overrides
    // below fires onViewChanged before this call returns.
    super.onCreate(savedInstanceState);
    // Restoring the earlier notifier means registrations made later elsewhere do not attach to
    // this activity.
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  /**
   * Each of the three setContentView overrides notifies after the super call, so the views exist
   * before onViewChanged looks them up. Calling setContentView again rebinds every field to the
   * new layout.
   */
  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    viewChangedNotifier_.notifyViewChanged(this);
  }

  @Override
  public void setContentView(View view) {
    super.setContentView(view);
    viewChangedNotifier_.notifyViewChanged(this);
  }

  @Override
  public void setContentView(View view, ViewGroup.LayoutParams params) {
    super.setContentView(view, params);
    viewChangedNotifier_.notifyViewChanged(this);
  }

  @Override
  void updatePaintVisibility(final boolean isDropOut) {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        SessionContentV3Activity_.super.updatePaintVisibility(isDropOut);
      }
    }
    , 0);
  }

  /**
   * Runs on a worker thread about 5000 ms after each call. If the superclass calls sendHeartBeat
   * again at the end of its body, that yields a beat roughly every five seconds plus the body's
   * own run time.
   */
  @Override
  void sendHeartBeat() {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 5000, "") {


      @Override
      public void execute() {
        try {
          SessionContentV3Activity_.super.sendHeartBeat();
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }

    }
    );
  }

  @Override
  void advanceOrSubmit() {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        SessionContentV3Activity_.super.advanceOrSubmit();
      }
    }
    , 0);
  }

  @Override
  void markCurrentAnswered() {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        SessionContentV3Activity_.super.markCurrentAnswered();
      }
    }
    , 0);
  }

  @Override
  void applyLayout(final boolean isPortrait) {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        SessionContentV3Activity_.super.applyLayout(isPortrait);
      }
    }
    , 0);
  }

  /**
   * The 500 passed to runTask delays the submit by about half a second on the main thread. This is
   * the only UI-thread wrapper here with a nonzero delay.
   */
  @Override
  void onSubmitClicked() {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        SessionContentV3Activity_.super.onSubmitClicked();
      }
    }
    , 500);
  }

  @Override
  void hideProgressBar() {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        SessionContentV3Activity_.super.hideProgressBar();
      }
    }
    , 0);
  }

  /**
   * Queued like the other UI wrappers, so it runs after any UI tasks that were posted earlier.
   */
  @Override
  void finishSessionFlow() {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        SessionContentV3Activity_.super.finishSessionFlow();
      }
    }
    , 0);
  }

  /**
   * msg is captured as passed. The body runs on the main thread, so background code can report
   * messages through this method.
   */
  @Override
  void showMessage(final String msg) {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        SessionContentV3Activity_.super.showMessage(msg);
      }
    }
    , 0);
  }

  /**
   * Capture runs on a worker thread. captureBlankSnapshot further down follows the same pattern.
   */
  @Override
  void captureSnapshot() {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


      @Override
      public void execute() {
        try {
          SessionContentV3Activity_.super.captureSnapshot();
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }

    }
    );
  }

  /**
   * The string is forwarded unchanged to the main-thread body.
   */
  @Override
  void notifyQuestionChanged(final String s) {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        SessionContentV3Activity_.super.notifyQuestionChanged(s);
      }
    }
    , 0);
  }

  @Override
  void captureBlankSnapshot() {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


      @Override
      public void execute() {
        try {
          SessionContentV3Activity_.super.captureBlankSnapshot();
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }

    }
    );
  }

  /**
   * Looks up each id through hasViews and stores it in a superclass field, then attaches click
   * listeners, then calls onHelperReady. Any id absent from the inflated layout leaves its field
   * null and its listener unset.
   */
  @Override
  public void onViewChanged(HasViews hasViews) {
    // Fields assigned without a cast keep the plain View type that internalFindViewById infers
    // from the field's declared type.
    contentRoot = hasViews.internalFindViewById(R.id.meetingContentRoot);
    contentView = hasViews.internalFindViewById(R.id.meetingContent);
    buttonLayout = hasViews.internalFindViewById(R.id.meetingBtnLayout);
    dragView = hasViews.internalFindViewById(R.id.meetingDrag);
    rootView = hasViews.internalFindViewById(R.id.waterMarkLayout);
    // Explicit casts pin the generic return type to the widget class. A layout that uses a
    // different class for this id fails here with ClassCastException.
    watermark = ((WaterMarkText) hasViews.internalFindViewById(R.id.waterMarkText));
    backText = ((TextView) hasViews.internalFindViewById(R.id.mIVBackButton));
    labelFive = ((TextView) hasViews.internalFindViewById(R.id.mSignOutButton));
    hintText = ((TextView) hasViews.internalFindViewById(R.id.mSignOutButton2));
    headerContainer = ((RelativeLayout) hasViews.internalFindViewById(R.id.mainScreenLayout));
    contentSwitcher = ((ViewSwitcher) hasViews.internalFindViewById(R.id.mVSTypeSwitcher));
    primaryWebView = ((WebView) hasViews.internalFindViewById(R.id.mWVMainContent));
    contentFrame = ((RelativeLayout) hasViews.internalFindViewById(R.id.mSubWebViewLayout));
    bottomBar2 = ((RelativeLayout) hasViews.internalFindViewById(R.id.mSubWebViewFullLayout));
    subWebViewMask = hasViews.internalFindViewById(R.id.mSubWebViewMask);
    progressBar = ((ProgressBar) hasViews.internalFindViewById(R.id.mainWebProgress));
    secondaryWebView = ((WebView) hasViews.internalFindViewById(R.id.mWVSubContent));
    mainWebViewLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.mMainWebViewLayout));
    mainWebViewFullLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.mMainWebViewFullLayout));
    mainWebViewMask = hasViews.internalFindViewById(R.id.mMainWebViewMask);
    progressBottom = ((ProgressBar) hasViews.internalFindViewById(R.id.subWebProgress));
    imageButtonFive = ((ImageView) hasViews.internalFindViewById(R.id.mIVMainEbook));
    frameContainer = ((FrameLayout) hasViews.internalFindViewById(R.id.mVBody));
    bottomBar3 = ((LinearLayout) hasViews.internalFindViewById(R.id.list_begin_layout));
    coverImage = ((ImageView) hasViews.internalFindViewById(R.id.schoolLogo));
    courseBookLogo = ((ImageView) hasViews.internalFindViewById(R.id.courseBookLogo));
    progressPanel = hasViews.internalFindViewById(R.id.mainLayout);
    bottomLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.mBodyLayout));
    contentContainer2 = hasViews.internalFindViewById(R.id.mainScreenMainLayout);
    menuButton = hasViews.internalFindViewById(R.id.menuMainLayout);
    contentLeftLayout = ((ViewGroup) hasViews.internalFindViewById(R.id.mContentLeft));
    bodyContainer = ((ViewGroup) hasViews.internalFindViewById(R.id.mRLContentBottom));
    headerView2 = hasViews.internalFindViewById(R.id.mainScreenTop);
    hasViews.internalFindViewById(R.id.mainScreenBottom);
    emptyView = hasViews.internalFindViewById(R.id.mSlideMenuContentTool);
    hasViews.internalFindViewById(R.id.mSlideHeadImgLayout);
    hasViews.internalFindViewById(R.id.menuTop);
    hasViews.internalFindViewById(R.id.menuBottom);
    dimOverlay = hasViews.internalFindViewById(R.id.mDownloadTool);
    loadingView = hasViews.internalFindViewById(R.id.mEraserTool);
    tabPrimary = hasViews.internalFindViewById(R.id.mBrushTool);
    extraPanel = hasViews.internalFindViewById(R.id.mUndoTool);
    controlBar = hasViews.internalFindViewById(R.id.mSubmitTool);
    headerView = hasViews.internalFindViewById(R.id.mPreTool);
    anchorView = hasViews.internalFindViewById(R.id.mRecordTool);
    backView = hasViews.internalFindViewById(R.id.mImgTool);
    docIcon = hasViews.internalFindViewById(R.id.mFileTool);
    footerView2 = hasViews.internalFindViewById(R.id.mSketchTool);
    interactiveView = hasViews.internalFindViewById(R.id.mMenuContentTool);
    hintView = hasViews.internalFindViewById(R.id.mExitTool);
    titleText = ((TextView) hasViews.internalFindViewById(R.id.sessionTitleTopText));
    avatarImage = ((RoundedImageView) hasViews.internalFindViewById(R.id.mHeadImg));
    slideHeadImage = ((RoundedImageView) hasViews.internalFindViewById(R.id.mSlideHeadImg));
    nameText = ((TextView) hasViews.internalFindViewById(R.id.mMenuUserName));
    sessionStatusView = ((TextView) hasViews.internalFindViewById(R.id.mMenuIP));
    drawerLayout = hasViews.internalFindViewById(R.id.slidingLayout);
    slidingMenuItem = hasViews.internalFindViewById(R.id.slidingMenuItem);
    slideBackground = hasViews.internalFindViewById(R.id.mSlideBg);
    contentMenu = hasViews.internalFindViewById(R.id.contentMenu);
    progressView = hasViews.internalFindViewById(R.id.studentMenu);
    recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.sessionContentList));
    questionIndexLayout = hasViews.internalFindViewById(R.id.questionIndexLayout);
    currentIndexText = ((TextView) hasViews.internalFindViewById(R.id.questionCurIndex));
    labelSix = ((TextView) hasViews.internalFindViewById(R.id.questionIndexSplit));
    hintText2 = ((TextView) hasViews.internalFindViewById(R.id.questionTotalCount));
    backIcon = ((ImageView) hasViews.internalFindViewById(R.id.mPVMainPaintBg));
    bottomPreview = ((ImageView) hasViews.internalFindViewById(R.id.mPVSubPaintBg));
    progressView2 = hasViews.internalFindViewById(R.id.mIVAnswerStatus);
    imageButtonFour = ((ImageView) hasViews.internalFindViewById(R.id.mIVAnswerStatusImg));
    welcomeInfoText = ((TextView) hasViews.internalFindViewById(R.id.welcomeInfo));
    displayNameView = ((TextView) hasViews.internalFindViewById(R.id.sessionTitleText));
    captionText = ((TextView) hasViews.internalFindViewById(R.id.mMenuUserName2));
    headingText = ((TextView) hasViews.internalFindViewById(R.id.studentMenuTitle));
    exitLessonText = ((TextView) hasViews.internalFindViewById(R.id.exitCurrentLesson));
    RelativeLayout mainBgLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.mainBgLayout));
    hasViews.internalFindViewById(R.id.beginView);
    exitButton = hasViews.internalFindViewById(R.id.fullScreenOffBtn);
    hasViews.internalFindViewById(R.id.fullScreenOffImg);
    fullScreenOffLayout = hasViews.internalFindViewById(R.id.fullScreenOffLayout);
    mainPaintContainer = ((RelativeLayout) hasViews.internalFindViewById(R.id.mLLMainPaintContainer));
    mainPaintMask = hasViews.internalFindViewById(R.id.mLLMainPaintMask);
    mainPaintHalf = hasViews.internalFindViewById(R.id.mVMainPaintHalf);
    mainPaintHalfLine = hasViews.internalFindViewById(R.id.mVMainPaintHalfLine);
    mainPaintAnswerHalf = hasViews.internalFindViewById(R.id.mVMainPaintAnswerHalf);
    paintView = ((EQ_PaintView) hasViews.internalFindViewById(R.id.mPVMainPaint));
    subPaintContainer = ((RelativeLayout) hasViews.internalFindViewById(R.id.mLLSubPaintContainer));
    subPaintMask = hasViews.internalFindViewById(R.id.mLLSubPaintMask);
    subPaintHalf = hasViews.internalFindViewById(R.id.mVSubPaintHalf);
    subPaintHalfLine = hasViews.internalFindViewById(R.id.mVSubPaintHalfLine);
    subPaintAnswerHalf = hasViews.internalFindViewById(R.id.mVSubPaintAnswerHalf);
    overlayPaintView = ((EQ_PaintView) hasViews.internalFindViewById(R.id.mPVSubPaint));
    paintAnswerContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.mLLPaintAnswerContainer_L));
    paintInIndicator = hasViews.internalFindViewById(R.id.mVPaintAnswerHalf);
    paintAnswerLargeImage = ((ImageView) hasViews.internalFindViewById(R.id.mIVPaintAnswer_L));
    paintAnswerSmallImage = ((ImageView) hasViews.internalFindViewById(R.id.mIVPaintAnswer_S));
    paintView2 = ((EQ_PaintView) hasViews.internalFindViewById(R.id.mPVPaintSketch));
    soundRecordMain = ((RelativeLayout) hasViews.internalFindViewById(R.id.soundRecordMain));
    soundRecordBtnLayout = hasViews.internalFindViewById(R.id.soundRecordBtnLayout);
    answerPanel = hasViews.internalFindViewById(R.id.soundRecordBtnMainLayout);
    hintPanel = hasViews.internalFindViewById(R.id.soundRecordBtnMainBodyTopLayout);
    backgroundView = hasViews.internalFindViewById(R.id.soundRecordBtnMainBodyBottomLayout);
    contentLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.imgUploadMain));
    footerPanel = hasViews.internalFindViewById(R.id.imgUploadBtnLayout);
    viewImageBtnMainLayout = hasViews.internalFindViewById(R.id.imgUploadBtnMainLayout);
    hasViews.internalFindViewById(R.id.imgUploadBtnMainBodyTopLayout);
    imgUploadImgLayout = ((ViewGroup) hasViews.internalFindViewById(R.id.imgUploadImgLayout));
    audioListContainer = ((ViewGroup) hasViews.internalFindViewById(R.id.imgUploadCameraBtn));
    imageLibBtnLocal = ((ViewGroup) hasViews.internalFindViewById(R.id.imgUploadLibBtn));
    imageSubmitBtnLocal = ((ViewGroup) hasViews.internalFindViewById(R.id.imgUploadSubmitBtn));
    fileUploadMainLocal = ((RelativeLayout) hasViews.internalFindViewById(R.id.fileUploadMain));
    bottomView = hasViews.internalFindViewById(R.id.fileUploadBtnLayout);
    footerView = hasViews.internalFindViewById(R.id.fileUploadBtnMainLayout);
    hasViews.internalFindViewById(R.id.fileUploadBtnMainBodyTopLayout);
    fileContainer = ((ViewGroup) hasViews.internalFindViewById(R.id.fileUploadFileLayout));
    fileEmptyState = ((ViewGroup) hasViews.internalFindViewById(R.id.fileUploadSelectBtn));
    bodyGroup = ((ViewGroup) hasViews.internalFindViewById(R.id.fileUploadSubmitBtn));
    iconImage = ((ImageView) hasViews.internalFindViewById(R.id.mRecordImg));
    topBar = hasViews.internalFindViewById(R.id.soundRecordTimeCalculatorLayout);
    infoText = ((TextView) hasViews.internalFindViewById(R.id.time_calculator));
    FrameLayout mainContainer = ((FrameLayout) hasViews.internalFindViewById(R.id.mLLMainContainer));
    FrameLayout subContainer = ((FrameLayout) hasViews.internalFindViewById(R.id.mLLSubContainer));
    mainBottomWebViewFullLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.mMainBottomWebViewFullLayout));
    mainBottomWebViewMask = hasViews.internalFindViewById(R.id.mMainBottomWebViewMask);
    mainBottomWebViewLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.mMainBottomWebViewLayout));
    mainBottomPaintHalfLine = hasViews.internalFindViewById(R.id.mVMainBottomPaintHalfLine);
    mainBottomPaintHalf = hasViews.internalFindViewById(R.id.mVMainBottomPaintHalf);
    subBottomWebViewFullLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.mSubBottomWebViewFullLayout));
    subBottomWebViewMask = hasViews.internalFindViewById(R.id.mSubBottomWebViewMask);
    subBottomWebViewLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.mSubBottomWebViewLayout));
    subBottomPaintHalfLine = hasViews.internalFindViewById(R.id.mVSubBottomPaintHalfLine);
    subBottomPaintHalf = hasViews.internalFindViewById(R.id.mVSubBottomPaintHalf);
    imageButtonView = hasViews.internalFindViewById(R.id.soundRecordStartStopLayout);
    soundRecordStartBtn = hasViews.internalFindViewById(R.id.soundRecordStartBtn);
    coverHolder = hasViews.internalFindViewById(R.id.soundRecordStopBtn);
    playToolbar = hasViews.internalFindViewById(R.id.soundRecordPlayStopLayout);
    playPreviewLocal = hasViews.internalFindViewById(R.id.soundRecordPlayBtn);
    playStopLocal = hasViews.internalFindViewById(R.id.soundRecordPlayStopBtn);
    remotePlayStopLayout = hasViews.internalFindViewById(R.id.soundRecordPlayStopRemoteLayout);
    remotePlayButton = hasViews.internalFindViewById(R.id.soundRecordPlayRemoteBtn);
    remotePlayStopButton = hasViews.internalFindViewById(R.id.soundRecordPlayStopRemoteBtn);
    submitIcon = hasViews.internalFindViewById(R.id.soundRecordSubmitLayout);
    soundRecordSubmitBtn = hasViews.internalFindViewById(R.id.soundRecordSubmitBtn);
    soundRecordTrashLayout = hasViews.internalFindViewById(R.id.soundRecordTrashLayout);
    soundRecordTrashBtn = hasViews.internalFindViewById(R.id.soundRecordTrashBtn);
    floatingToolbar = hasViews.internalFindViewById(R.id.soundRecordRedoLayout);
    soundRecordRedoBtn = hasViews.internalFindViewById(R.id.soundRecordRedoBtn);
    soundRecordSubmittingLayout = hasViews.internalFindViewById(R.id.soundRecordSubmittingLayout);
    hasViews.internalFindViewById(R.id.soundRecordSubmittingBtn);
    webAnimLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.webAnimLayout));
    playButton = ((ImageButton) hasViews.internalFindViewById(R.id.scrollPreBtn));
    scrollDownButton = ((ImageButton) hasViews.internalFindViewById(R.id.scrollNextBtn));
    scrollView = ((NestedScrollView) hasViews.internalFindViewById(R.id.contentMenuScroll));
    contentContainer = ((ViewGroup) hasViews.internalFindViewById(R.id.scrollBtnLayout));
    // These three views are kept in locals, since they are only needed to attach their listeners
    // below.
    View increaseButton = hasViews.internalFindViewById(R.id.meetingIncrease);
    View decreaseButton = hasViews.internalFindViewById(R.id.meetingDecrease);
    View listBeginButton = hasViews.internalFindViewById(R.id.list_begin);
    // Every listener below is guarded by a null check, so a layout variant that omits a view skips
    // that handler instead of throwing.
    if (increaseButton!= null) {
      increaseButton.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          SessionContentV3Activity_.this.enlargeContent();
        }
      }
      );
    }
    if (decreaseButton!= null) {
      decreaseButton.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          SessionContentV3Activity_.this.shrinkContent();
        }
      }
      );
    }
    // contentView and bodyContainer both route to onContentClick, so tapping either area has the
    // same effect.
    if (contentView!= null) {
      contentView.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          SessionContentV3Activity_.this.onContentClick();
        }
      }
      );
    }
    if (contentLeftLayout!= null) {
      contentLeftLayout.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          SessionContentV3Activity_.this.resetSessionTimer();
        }
      }
      );
    }
    if (bodyContainer!= null) {
      bodyContainer.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          SessionContentV3Activity_.this.onContentClick();
        }
      }
      );
    }
    if (exitButton!= null) {
      exitButton.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          SessionContentV3Activity_.this.restoreFullscreen();
        }
      }
      );
    }
    if (progressPanel!= null) {
      progressPanel.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          SessionContentV3Activity_.this.onResumeCheck();
        }
      }
      );
    }
    if (bottomLayout!= null) {
      bottomLayout.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          SessionContentV3Activity_.this.onEmptyHook();
        }
      }
      );
    }
    if (headerContainer!= null) {
      headerContainer.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          SessionContentV3Activity_.this.onStopHook();
        }
      }
      );
    }
    if (avatarImage!= null) {
      avatarImage.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          SessionContentV3Activity_.this.showPrimaryView();
        }
      }
      );
    }
    if (hintView!= null) {
      hintView.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          SessionContentV3Activity_.this.confirmExit();
        }
      }
      );
    }
    // This handler calls the resetViews override, not the superclass body directly, so the reset
    // is posted to the main thread rather than run inside the click. labelFive below does the
    // same.
    if (hintText!= null) {
      hintText.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          SessionContentV3Activity_.this.resetViews();
        }
      }
      );
    }
    // interactiveView and emptyView both open the side panel through showSidePanel.
    if (interactiveView!= null) {
      interactiveView.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          SessionContentV3Activity_.this.showSidePanel();
        }
      }
      );
    }
    if (paintAnswerSmallImage != null) {
      paintAnswerSmallImage.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          SessionContentV3Activity_.this.showMenu();
        }
      }
      );
    }
    if (paintAnswerLargeImage!= null) {
      paintAnswerLargeImage.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          SessionContentV3Activity_.this.hidePaintTools();
        }
      }
      );
    }
    if (backText!= null) {
      backText.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          SessionContentV3Activity_.this.onBackAction();
        }
      }
      );
    }
    if (labelFive!= null) {
      labelFive.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          SessionContentV3Activity_.this.resetViews();
        }
      }
      );
    }
    if (exitLessonText != null) {
      exitLessonText.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          SessionContentV3Activity_.this.exitSession();
        }
      }
      );
    }
    if (headerView!= null) {
      headerView.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          SessionContentV3Activity_.this.onPreviousClick();
        }
      }
      );
    }
    if (controlBar!= null) {
      controlBar.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          SessionContentV3Activity_.this.onNextClick();
        }
      }
      );
    }
    if (tabPrimary!= null) {
      tabPrimary.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          SessionContentV3Activity_.this.showColorPicker();
        }
      }
      );
    }
    // The eraser view has two gestures: a tap opens the size dialog and a long press clears the
    // paint view.
    if (loadingView!= null) {
      loadingView.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          SessionContentV3Activity_.this.showEraserSizeDialog();
        }
      }
      );
      loadingView.setOnLongClickListener(new View.OnLongClickListener() {


        @Override
        public boolean onLongClick(View view) {
          SessionContentV3Activity_.this.clearPaintView();
          // Returning true consumes the long press, so the tap handler does not also fire when the
          // finger lifts.
          return true;
        }
      }
      );
    }
    if (extraPanel!= null) {
      extraPanel.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          SessionContentV3Activity_.this.fillPaint();
        }
      }
      );
    }
    if (footerView2!= null) {
      footerView2.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          SessionContentV3Activity_.this.toggleSketch();
        }
      }
      );
    }
    // listBeginButton and bottomBar3 both start the load animation.
    if (listBeginButton!= null) {
      listBeginButton.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          SessionContentV3Activity_.this.startLoadAnimation();
        }
      }
      );
    }
    if (bottomBar3 != null) {
      bottomBar3 .setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          SessionContentV3Activity_.this.startLoadAnimation();
        }
      }
      );
    }
    if (dimOverlay!= null) {
      dimOverlay.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          SessionContentV3Activity_.this.onDownloadClick();
        }
      }
      );
    }
    if (footerPanel!= null) {
      footerPanel.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          SessionContentV3Activity_.this.onPauseHook();
        }
      }
      );
    }
    if (bottomView!= null) {
      bottomView.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          SessionContentV3Activity_.this.onSessionReset();
        }
      }
      );
    }
    if (imageSubmitBtnLocal!= null) {
      imageSubmitBtnLocal.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          SessionContentV3Activity_.this.onSubmitUploadClick();
        }
      }
      );
    }
    if (bodyGroup!= null) {
      bodyGroup.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          SessionContentV3Activity_.this.onSubmitFileClick();
        }
      }
      );
    }
    if (soundRecordStartBtn!= null) {
      soundRecordStartBtn.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          SessionContentV3Activity_.this.startSoundRecord();
        }
      }
      );
    }
    if (anchorView!= null) {
      anchorView.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          SessionContentV3Activity_.this.resetAndLoadHtml();
        }
      }
      );
    }
    if (backView!= null) {
      backView.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          SessionContentV3Activity_.this.resetAndLoadPaint();
        }
      }
      );
    }
    if (docIcon!= null) {
      docIcon.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          SessionContentV3Activity_.this.resetAndLoad();
        }
      }
      );
    }
    if (coverHolder!= null) {
      coverHolder.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          SessionContentV3Activity_.this.stopSoundRecord();
        }
      }
      );
    }
    if (soundRecordSubmitBtn!= null) {
      soundRecordSubmitBtn.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          SessionContentV3Activity_.this.submitIfReady();
        }
      }
      );
    }
    if (imageLibBtnLocal!= null) {
      imageLibBtnLocal.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          SessionContentV3Activity_.this.onLibraryUploadClick();
        }
      }
      );
    }
    if (audioListContainer!= null) {
      audioListContainer.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          SessionContentV3Activity_.this.onCameraUploadClick();
        }
      }
      );
    }
    if (fileEmptyState!= null) {
      fileEmptyState.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          SessionContentV3Activity_.this.onSelectFileClick();
        }
      }
      );
    }
    if (soundRecordBtnLayout!= null) {
      soundRecordBtnLayout.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          SessionContentV3Activity_.this.onEmptyHook2();
        }
      }
      );
    }
    if (soundRecordMain!= null) {
      soundRecordMain.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          SessionContentV3Activity_.this.hideProgressIfIdle();
        }
      }
      );
    }
    if (contentLayout!= null) {
      contentLayout.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          SessionContentV3Activity_.this.onAutoPlayCheck();
        }
      }
      );
    }
    if (fileUploadMainLocal!= null) {
      fileUploadMainLocal.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          SessionContentV3Activity_.this.reloadContent();
        }
      }
      );
    }
    if (soundRecordTrashBtn!= null) {
      soundRecordTrashBtn.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          SessionContentV3Activity_.this.discardRecording();
        }
      }
      );
    }
    if (soundRecordRedoBtn != null) {
      soundRecordRedoBtn.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          SessionContentV3Activity_.this.resetSubmitState();
        }
      }
      );
    }
    if (playPreviewLocal!= null) {
      playPreviewLocal.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          SessionContentV3Activity_.this.stopSoundPlayback();
        }
      }
      );
    }
    // remotePlayButton and playStopLocal both call stopSoundPlaybackFile, while playPreviewLocal
    // calls stopSoundPlayback.
    if (remotePlayButton != null) {
      remotePlayButton.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          SessionContentV3Activity_.this.stopSoundPlaybackFile();
        }
      }
      );
    }
    if (playStopLocal!= null) {
      playStopLocal.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          SessionContentV3Activity_.this.stopSoundPlaybackFile();
        }
      }
      );
    }
    if (remotePlayStopButton != null) {
      remotePlayStopButton.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          SessionContentV3Activity_.this.resetStatusLayout();
        }
      }
      );
    }
    if (slideBackground!= null) {
      slideBackground.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          SessionContentV3Activity_.this.toggleDrawer();
        }
      }
      );
    }
    if (emptyView!= null) {
      emptyView.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          SessionContentV3Activity_.this.showSidePanel();
        }
      }
      );
    }
    // The slide menu's head image mirrors avatarImage, and both call showPrimaryView.
    if (slideHeadImage!= null) {
      slideHeadImage.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          SessionContentV3Activity_.this.showPrimaryView();
        }
      }
      );
    }
    if (contentMenu!= null) {
      contentMenu.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          SessionContentV3Activity_.this.showContentPanel();
        }
      }
      );
    }
    if (progressView!= null) {
      progressView.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          SessionContentV3Activity_.this.hideLoadingState();
        }
      }
      );
    }
    if (playButton!= null) {
      playButton.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          SessionContentV3Activity_.this.scrollPageUp();
        }
      }
      );
    }
    if (scrollDownButton!= null) {
      scrollDownButton.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          SessionContentV3Activity_.this.scrollPageDown();
        }
      }
      );
    }
    // Called last, after every field is bound and every listener attached, so superclass code that
    // runs here can rely on the views being present.
    onHelperReady();
  }

  /**
   * Extends ActivityIntentBuilder, which holds the intent, context and lastOptions used by
   * startForResult. The type parameter lets chained setters return this builder type.
   */
  public static class SessionIntentBuilder
      extends ActivityIntentBuilder<SessionIntentBuilder>
  {

    /**
     * Null when the builder was created from a Context. When it is set, startForResult routes
     * through the fragment so that the fragment receives onActivityResult.
     */
    private Fragment fragment_;

    /**
     * The Intent targets this class, so the thread dispatch and view binding above apply to the
     * started activity.
     */
    public SessionIntentBuilder(Context context) {
      super(context, SessionContentV3Activity_.class);
    }

    /**
     * Takes its Context from the fragment's host activity, so the fragment must be attached when
     * the builder is created or getActivity() returns null.
     */
    public SessionIntentBuilder(Fragment fragment) {
      super(fragment.getActivity(), SessionContentV3Activity_.class);
      fragment_ = fragment;
    }

    /**
     * Picks one of three launch paths by what the builder was created from, and passes requestCode
     * to the first two.
     */
    @Override
    public PostActivityStarter startForResult(int requestCode) {
      // The fragment path is checked first, so a fragment-built builder never falls through to the
      // Activity path.
      if (fragment_!= null) {
        fragment_.startActivityForResult(intent, requestCode);
      } else {
        if (context instanceof Activity) {
          // Only this path forwards lastOptions. The fragment path and the plain startActivity
          // path drop them.
          ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
        } else {
          // A Context that is not an Activity cannot receive a result, so requestCode is ignored
          // and the activity is started without one.
          context.startActivity(intent);
        }
      }
      // Wraps the same context so callers can chain a transition, for example after starting from
      // an Activity.
      return new PostActivityStarter(context);
    }

  }
}
