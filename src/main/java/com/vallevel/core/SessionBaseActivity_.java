/*
 * Launchable form of SessionBaseActivity that reads session extras into the inherited fields and
 * ties view setup to the base startActivity. onCreate installs its own view-change notifier, then
 * loads extras, registers itself as listener and adds itself to the application. It then runs the
 * base onCreate. The base setContentView call passes through here, notifies the listener, and
 * onViewChanged runs startActivity. The previous notifier is restored afterwards;
 * SessionIntentBuilder starts this class from a context or a fragment.
 */
package com.vallevel.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.vallevel.domain.SessionAnim;
import com.vallevel.domain.SessionExtend;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SessionBaseActivity_
    extends SessionBaseActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap brackets init_ and super.onCreate, so the listener registered in init_ attaches
        // to this activity's notifier and not to whichever one was current before.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ must come before super.onCreate, because the extras and listener have to be in
        // place before the base inflates the layout and triggers startActivity.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    private void init_(Bundle savedInstanceState) {
        // Only keys present in the bundle overwrite fields; absent keys keep the current value.
        // mSessionIsPortrait and screenRatio are read by the base class instead.
        loadIntentExtras();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        AddActivity();
    }

    public static SessionIntentBuilder intent(Context context) {
        return new SessionIntentBuilder(context);
    }

    public static SessionIntentBuilder intent(Fragment fragment) {
        return new SessionIntentBuilder(fragment);
    }

    private void loadIntentExtras() {
        Intent intent = getIntent();
        Bundle extras_ = intent.getExtras();
        if (extras_!= null) {
            if (extras_ .containsKey("mySessionId")) {
                sessionId = extras_ .getString("mySessionId");
            }
            if (extras_ .containsKey("mySessionType")) {
                sessionType = extras_ .getString("mySessionType");
            }
            if (extras_ .containsKey("sessionContentGoBackType")) {
                goBackType = extras_ .getInt("sessionContentGoBackType");
            }
            if (extras_ .containsKey("mSessionTitle")) {
                sessionTitle = extras_ .getString("mSessionTitle");
            }
            if (extras_ .containsKey("isAllowEditAfterSubmit")) {
                allowEditAfterSubmit = extras_ .getBoolean("isAllowEditAfterSubmit");
            }
            if (extras_ .containsKey("clientShowResult")) {
                clientShowResult = extras_ .getString("clientShowResult");
            }
            if (extras_ .containsKey("isOfflineSession")) {
                offlineSession = extras_ .getBoolean("isOfflineSession");
            }
            if (extras_ .containsKey("courseBookLogoUrl")) {
                courseBookLogoUrl = extras_ .getString("courseBookLogoUrl");
            }
            if (extras_ .containsKey("mSessionAnim")) {
                // The cast throws ClassCastException if the extra holds a different Serializable
                // type; the same holds for mSessionExtend.
                sessionAnim = ((SessionAnim) extras_ .getSerializable("mSessionAnim"));
            }
            if (extras_ .containsKey("mSessionExtend")) {
                sessionExtend = ((SessionExtend) extras_ .getSerializable("mSessionExtend"));
            }
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Fires on every setContentView call, so setting content twice runs startActivity twice.
        startActivity();
    }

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

    @Override
    public void setIntent(Intent newIntent) {
        // Re-reads extras so the new intent overwrites the matching fields; fields whose keys are
        // absent from it keep their earlier values.
        super.setIntent(newIntent);
        loadIntentExtras();
    }

    public static class SessionIntentBuilder
        extends ActivityIntentBuilder<SessionIntentBuilder>
    {

        private Fragment fragment;

        public SessionIntentBuilder(Context context) {
            super(context, SessionBaseActivity_.class);
        }

        public SessionIntentBuilder(Fragment fragment) {
            super(fragment.getActivity(), SessionBaseActivity_.class);
            this.fragment = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // With a fragment, the result returns to that fragment; with an Activity context, to
            // that activity, with lastOptions passed along. Any other context starts plainly and
            // ignores requestCode.
            if (fragment!= null) {
                fragment.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult((Activity) context, intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
