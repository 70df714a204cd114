/*
 * Main screen subclass that fills its fields from intent extras before the parent's onCreate, then
 * sets activity_main_v4 so onViewChanged binds tabContainer and calls startActivityNow. The extras
 * are read again whenever setIntent replaces the intent, and IntentBuilder starts this class from
 * a Context or a Fragment.
 */
package com.vallevel.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.vallevel.standard.activity.sdk.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MainActivityV4_
  extends MainActivityV4
  implements HasViews, OnViewChangedListener
{

  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  /**
   * Keys map to fields as follows: "myStudentId" to userId, "mySchoolId" to orgId, "tagName" to
   * tenantId, "loginUserName" to serverHost, "loginPassword" to username, "loginSchool" to
   * password, "loginRole" to schoolCode, and "listType" to tabType. Missing keys leave their
   * fields unchanged. Through Bundle's typed getters, a non-int "listType" yields 0 and a
   * non-string value yields null.
   */
  private void getBroadcastHelper() {
    Bundle extras_ = getIntent().getExtras();
    if (extras_!= null) {
      if (extras_.containsKey("myStudentId")) {
        userId = extras_.getString("myStudentId");
      }
      if (extras_.containsKey("mySchoolId")) {
        orgId = extras_.getString("mySchoolId");
      }
      if (extras_.containsKey("tagName")) {
        tenantId = extras_.getString("tagName");
      }
      if (extras_.containsKey("loginUserName")) {
        serverHost = extras_.getString("loginUserName");
      }
      if (extras_.containsKey("loginPassword")) {
        username = extras_.getString("loginPassword");
      }
      if (extras_.containsKey("loginSchool")) {
        password = extras_.getString("loginSchool");
      }
      if (extras_.containsKey("loginRole")) {
        schoolCode = extras_.getString("loginRole");
      }
      if (extras_.containsKey("listType")) {
        tabType = extras_.getInt("listType");
      }
    }
  }

  /**
   * Called while onViewChangedNotifier_ is current, so the listener lands on this activity's
   * notifier, and the extras are in place before the parent's onCreate.
   */
  private void init_(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    getBroadcastHelper();
  }

  public static IntentBuilder intent(Context context) {
    return new IntentBuilder(context);
  }

  public static IntentBuilder intent(Fragment fragment) {
    return new IntentBuilder(fragment);
  }

  @SuppressWarnings({
      "unchecked",
      "TypeParameterUnusedInFormals"
  })
  @Override
  public<T extends View> T internalFindViewById(int id) {
    return ((T) findViewById(id));
  }

  /**
   * The previous notifier is restored after the parent's onCreate, and setContentView runs last so
   * onViewChanged sees the inflated layout.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    setContentView(R.layout.activity_main_v4);
  }

  /**
   * tabContainer is null if the layout lacks tabLayout; startActivityNow runs after it is bound,
   * and again on each setContentView.
   */
  @Override
  public void onViewChanged(HasViews hasViews) {
    tabContainer = ((ViewGroup) hasViews.internalFindViewById(R.id.tabLayout));
    startActivityNow();
  }

  /**
   * All three overloads notify after the parent sets the content, so tabContainer is rebound
   * whenever the content changes.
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
   * Refreshes the extra-backed fields from the new intent; keys it omits keep their earlier
   * values.
   */
  @Override
  public void setIntent(Intent newIntent) {
    super.setIntent(newIntent);
    getBroadcastHelper();
  }

  @SuppressWarnings("unchecked")
  public static class IntentBuilder
      extends ActivityIntentBuilder<MainActivityV4_.IntentBuilder> {

    private Fragment fragment_;

    public IntentBuilder(Context context) {
      super(context, MainActivityV4_.class);
    }

    public IntentBuilder(Fragment fragment) {
      super(fragment.getActivity(), MainActivityV4_.class);
      fragment_ = fragment;
    }

    /**
     * Fragment callers get the result, and an Activity context uses ActivityCompat with
     * lastOptions. Other Contexts start the activity without requestCode and receive no result.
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
