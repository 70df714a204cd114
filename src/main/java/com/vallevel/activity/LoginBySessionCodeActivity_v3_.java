/*
 * Subclass that binds the layout's views into the parent's fields, wires the Back, Go and Tap
 * buttons, builds intents for this screen, and moves several parent methods onto the UI thread.
 * Each setContentView overload notifies the listener, so onViewChanged runs after the layout is
 * set in onCreate and again after onConfigurationChanged reloads it. The parent's routing, error
 * and dialog methods may be reached from callbacks, so the overrides post them through
 * UiThreadExecutor, and onKeyboardShown is delayed by 500 ms.
 */
package com.vallevel.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.vallevel.api.domain.Session;
import com.vallevel.standard.activity.sdk.R;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LoginBySessionCodeActivity_v3_
    extends LoginBySessionCodeActivity_v3
    implements HasViews, OnViewChangedListener
{


    /**
     * Notifier owned by this activity that receives the listener registration and fires
     * onViewChanged.
     */
    private final OnViewChangedNotifier notifier = new OnViewChangedNotifier();

    /**
     * This activity's notifier is made current only while super.onCreate runs, so
     * registerViewListener registers on it; the previous notifier is then put back. setContentView
     * is called last and triggers onViewChanged.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(notifier);
        registerViewListener(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_login_by_session_code_v3);
    }

    private void registerViewListener(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    /**
     * All three overloads notify after the content is set, so the fields always point at views in
     * the current layout.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        notifier.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        notifier.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        notifier.notifyViewChanged(this);
    }

    /**
     * Each button gets its listener only if the layout contains it. startActivity() is called
     * after every field is assigned, so whatever it runs sees bound views.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        body = hasViews.internalFindViewById(R.id.body);
        sessionCodeText = ((EditText) hasViews.internalFindViewById(R.id.sessionCodeText));
        mBtnTap = ((Button) hasViews.internalFindViewById(R.id.mBtnTap));
        bgLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.bgLayout));
        mLayoutScanBottom = ((LinearLayout) hasViews.internalFindViewById(R.id.mLayoutScanBottom));
        LinearLayout mLayoutTap = ((LinearLayout) hasViews.internalFindViewById(R.id.mLayoutTap));
        mBtnBack = ((Button) hasViews.internalFindViewById(R.id.mBtnBack));
        mBtnGo = ((Button) hasViews.internalFindViewById(R.id.mBtnGo));
        scannerView = ((ZXingScannerView) hasViews.internalFindViewById(R.id.scannerView));
        // Back only finishes the screen.
        if (mBtnBack != null) {
            mBtnBack.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    LoginBySessionCodeActivity_v3_.this.goBack();
                }

            }
            );
        }
        if (mBtnGo!= null) {
            mBtnGo.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    LoginBySessionCodeActivity_v3_.this.onGoClicked();
                }

            }
            );
        }
        // Tap requests the camera permission, which leads to positioning the finder and opening
        // the scanner.
        if (mBtnTap!= null) {
            mBtnTap.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    LoginBySessionCodeActivity_v3_.this.requestCameraPermission();
                }

            }
            );
        }
        startActivity();

    }

    /**
     * Starting point for opening this screen from a context or from a support fragment.
     */
    public static IntentBuilder intent(Context context) {
        return new IntentBuilder(context);
    }

    public static IntentBuilder intent(Fragment supportFragment) {
        return new IntentBuilder(supportFragment);
    }

    public static class IntentBuilder
        extends ActivityIntentBuilder<IntentBuilder>
    {

        private Fragment fragment;

        public IntentBuilder(Context context) {
            super(context, LoginBySessionCodeActivity_v3_.class);
        }

        public IntentBuilder(Fragment fragment) {
            super(fragment.getActivity(), LoginBySessionCodeActivity_v3_.class);
            this.fragment = fragment;
        }

        /**
         * Starts through the fragment when one was given, so the result returns to it. Otherwise
         * it uses the activity together with lastOptions. A plain Context cannot receive results,
         * so it falls back to startActivity and requestCode is dropped.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragment != null) {
                fragment.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            return new PostActivityStarter(context);
        }

    }

    /**
     * Each override posts the parent's method to the UI thread under an empty id with no delay,
     * except onKeyboardShown.
     */
    @Override
    void showLoginError(final int err_code, final String description) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                LoginBySessionCodeActivity_v3_.super.showLoginError(err_code, description);
            }
        }, 0L);
    }

    @Override
    void processSession(final Session session, final boolean loadSessionSucceed) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                LoginBySessionCodeActivity_v3_.super.processSession(session, loadSessionSucceed);
            }
        }, 0L);
    }

    @Override
    void handleLoginError(final int status, final String desc) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                LoginBySessionCodeActivity_v3_.super.handleLoginError(status, desc);
            }
        }, 0L);
    }

    @Override
    void startSessionContent(final Session session) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                LoginBySessionCodeActivity_v3_.super.startSessionContent(session);
            }
        }, 0L);
    }

    @Override
    public void showNoInternetDialog() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                LoginBySessionCodeActivity_v3_.super.showNoInternetDialog();
            }
        }, 0L);
    }

    @Override
    void onKeyboardShown() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                // The 500 ms delay gives hiding the keyboard time to change the layout before
                // mBtnTap's position is measured.
                LoginBySessionCodeActivity_v3_.super.onKeyboardShown();
            }
        }, 500L);
    }

    /**
     * Lookup used by onViewChanged, searching this activity's current content.
     */
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

}
