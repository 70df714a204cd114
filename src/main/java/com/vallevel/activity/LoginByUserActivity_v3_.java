/*
 * Binds the parent login screen to its layout and to the right threads. Before the parent's
 * onCreate runs, it copies the "sessionData" and "loginRole" intent extras into session and
 * schoolCode and calls BaseInject. Once activity_login_by_user_v3 is set, onViewChanged binds the
 * view fields, attaches click handlers and calls startActivity. Most callback overrides repost the
 * parent method to the main thread, while goWaitCheckVersion moves to a background executor. The
 * nested IntentBuilder starts this class from a Context or a Fragment.
 */
package com.vallevel.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.vallevel.activity.view.EQLCheckBoxView;
import com.vallevel.activity.view.spinner.NiceSpinner;
import com.vallevel.api.domain.AndroidVersionV2;
import com.vallevel.api.domain.LoginUser;
import com.vallevel.api.domain.Session;
import com.vallevel.standard.activity.sdk.R;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LoginByUserActivity_v3_
  extends LoginByUserActivity_v3
  implements HasViews, OnViewChangedListener
{

  /**
   * Every setContentView overload fires this notifier, and onViewChanged is registered on it
   * during onCreate, so view binding reruns on each content change.
   */
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  /**
   * Must run while onViewChangedNotifier_ is the current notifier, or the listener registers
   * elsewhere; onCreate makes sure of that before calling it.
   */
  private void init_(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    clearImageCache();
    BaseInject();
  }

  public static IntentBuilder intent(Context context) {
    return new IntentBuilder(context);
  }

  public static IntentBuilder intent(Fragment fragment) {
    return new IntentBuilder(fragment);
  }

  /**
   * An absent key leaves its field unchanged. A "sessionData" Serializable of another class throws
   * ClassCastException on the cast, and a non-string "loginRole" gives null.
   */
  private void clearImageCache() {
    Bundle extras_ = getIntent().getExtras();
    if (extras_!= null) {
      if (extras_.containsKey("sessionData")) {
        session = ((Session) extras_.getSerializable("sessionData"));
      }
      if (extras_.containsKey("loginRole")) {
        schoolCode = extras_.getString("loginRole");
      }
    }
  }

  /**
   * Posts the parent handler to the main thread with a 1000 ms delay, so it runs about one second
   * after this call returns and never inside it.
   */
  @Override
  protected  void handleActivityResultCode(final int resultCode) {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        LoginByUserActivity_v3_.super.handleActivityResultCode(resultCode);
      }

    }
    , 1000);
  }

  /**
   * Like the other UI callbacks below, this returns at once, and the parent method runs later on
   * the main thread with the same arguments.
   */
  @Override
  void showLoginError(final int loginTimesKey, final String error) {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        LoginByUserActivity_v3_.super.showLoginError(loginTimesKey, error);
      }

    }
    , 0);
  }

  @Override
   void onLoginSuccess(final LoginUser loginUser, final int loginTimesKey) {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        LoginByUserActivity_v3_.super.onLoginSuccess(loginUser, loginTimesKey);
      }

    }
    , 0);
  }

  @Override
   protected void checkVersion(final AndroidVersionV2 androidVersion) {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        LoginByUserActivity_v3_.super.checkVersion(androidVersion);
      }

    }
    , 0);
  }

  /**
   * Runs the parent method on the library's background executor. A Throwable thrown there reaches
   * only the process's default uncaught-exception handler, never the caller.
   */
  @Override
  protected void goWaitCheckVersion() {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


      @Override
      public void execute() {
        try {
          LoginByUserActivity_v3_.super.goWaitCheckVersion();
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }

    }
    );
  }

  @Override
   protected void goWhenCheckVersionSuccess() {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        LoginByUserActivity_v3_.super.goWhenCheckVersionSuccess();
      }

    }
    , 0);
  }

  /**
   * T is inferred from the caller's target type, so a view of another class fails with
   * ClassCastException at the caller's assignment, and an unknown id gives null.
   */
  @SuppressWarnings({
      "unchecked",
      "TypeParameterUnusedInFormals"
  })
  @Override
  public<T extends View> T internalFindViewById(int id) {
    return ((T) findViewById(id));
  }

  @Override
   void startStudentRegister() {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        LoginByUserActivity_v3_.super.startStudentRegister();
      }

    }
    , 0);
  }

  /**
   * Order matters: the notifier swap lets init_ register on onViewChangedNotifier_, and the fields
   * are filled before the parent's onCreate runs. The previous notifier is then restored, and only
   * after that does setContentView trigger onViewChanged.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    setContentView(R.layout.activity_login_by_user_v3);
  }

  /**
   * A field becomes null when the layout lacks its id, which is why each listener is attached
   * behind a null check.
   */
  @Override
  public void onViewChanged(HasViews hasViews) {
    usernameInput = ((EditText) hasViews.internalFindViewById(R.id.usernameText));
    passwordInput = ((EditText) hasViews.internalFindViewById(R.id.passwordText));
    rememberContainer = ((View) hasViews.internalFindViewById(R.id.mRememberForgetLayout));
    loginButton = ((Button) hasViews.internalFindViewById(R.id.mBtnBack));
    signUpContainer = ((View) hasViews.internalFindViewById(R.id.signUpLayout));
    forgetPasswordButton = ((Button) hasViews.internalFindViewById(R.id.mBtnGo));
    rememberCheckBox = ((EQLCheckBoxView) hasViews.internalFindViewById(R.id.rememberMeView));
    languageSpinner = ((NiceSpinner) hasViews.internalFindViewById(R.id.languageSpinner));
    hotspotContainer = ((View) hasViews.internalFindViewById(R.id.settingLayout));
    onlineOnlyContainer = ((View) hasViews.internalFindViewById(R.id.settingMainLayout));
    languageParent = ((View) hasViews.internalFindViewById(R.id.body));
    ImageView view_loginLogo = ((ImageView) hasViews.internalFindViewById(R.id.loginLogo));
    qrCodeContainer = ((View) hasViews.internalFindViewById(R.id.otherLayout));
    forgetContainer = ((View) hasViews.internalFindViewById(R.id.otherLayout2));
    registerContainer = ((View) hasViews.internalFindViewById(R.id.otherLayout3));
    statusText = ((TextView) hasViews.internalFindViewById(R.id.settingAddress));
    statusContainer = ((View) hasViews.internalFindViewById(R.id.signUpV4Btn));
    noticeView = ((View) hasViews.internalFindViewById(R.id.forgetPasswordV4LandFlag));
    statusIconView = ((View) hasViews.internalFindViewById(R.id.forgetPasswordV4Btn));
    View ui_qrCodeLayout = hasViews.internalFindViewById(R.id.qrCodeLayout);
    // Ids map to parent methods: mBtnBack to closeScreen, signUpV4Btn to onSignUpClick,
    // forgetPasswordV4Btn to openForgetPassword, settingLayout to openSettingHotspot, qrCodeLayout
    // to openQrCodeLogin, and mBtnGo to onLoginClick.
    if (loginButton!= null) {
      loginButton.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          LoginByUserActivity_v3_.this.closeScreen();
        }

      }
      );
    }
    if (statusContainer!= null) {
      statusContainer.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          LoginByUserActivity_v3_.this.onSignUpClick();
        }

      }
      );
    }
    if (statusIconView!= null) {
      statusIconView.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          LoginByUserActivity_v3_.this.openForgetPassword();
        }

      }
      );
    }
    if (hotspotContainer!= null) {
      hotspotContainer.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          LoginByUserActivity_v3_.this.openSettingHotspot();
        }

      }
      );
    }
    if (ui_qrCodeLayout!= null) {
      ui_qrCodeLayout.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          LoginByUserActivity_v3_.this.openQrCodeLogin();
        }

      }
      );
    }
    if (forgetPasswordButton!= null) {
      forgetPasswordButton.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          LoginByUserActivity_v3_.this.onLoginClick();
        }

      }
      );
    }
    // Called last, so startActivity sees every view field bound and every listener set; a later
    // setContentView runs it again.
    startActivity();
  }

  /**
   * Notifying after the parent sets the content lets onViewChanged find the new views; the other
   * two overloads do the same.
   */
  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  @Override
  public void setContentView(View view) {
    super.setContentView(view);
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  @Override
  public void setContentView(View view, ViewGroup.LayoutParams params) {
    super.setContentView(view, params);
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  /**
   * Re-reads the extras so a replacing intent updates session and schoolCode; keys the new intent
   * lacks keep their old values.
   */
  @Override
  public void setIntent(Intent newIntent) {
    super.setIntent(newIntent);
    clearImageCache();
  }

  @Override
  public void showInternetErrorDialog() {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        LoginByUserActivity_v3_.super.showInternetErrorDialog();
      }

    }
    , 0);
  }

  /**
   * intent(fragment) takes its context from fragment.getActivity(), so the fragment must be
   * attached when the builder is made.
   */
  @SuppressWarnings("unchecked")
  public static class IntentBuilder
      extends ActivityIntentBuilder<LoginByUserActivity_v3_.IntentBuilder> {

    private Fragment fragment_;

    public IntentBuilder(Context context) {
      super(context, LoginByUserActivity_v3_.class);
    }

    public IntentBuilder(Fragment fragment) {
      super(fragment.getActivity(), LoginByUserActivity_v3_.class);
      fragment_ = fragment;
    }

    /**
     * A fragment receives the result itself, and an Activity context gets it through
     * ActivityCompat with lastOptions. Any other Context just starts the activity and drops
     * requestCode, so no result comes back.
     */
    @Override
    public PostActivityStarter startForResult(int requestCode) {
      if (fragment_ != null) {
        fragment_.startActivityForResult(intent, requestCode);
      } else {
        if (context instanceof Activity) {
          Activity activity = ((Activity)context);
          ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
        } else {
          context.startActivity(intent);
        }
      }
      return new PostActivityStarter(context);
    }

  }

}
