/*
 * Subclass of CertificateEarnImgActivity that wires it to its intent and layout. onCreate reads
 * the "imgUrl" extra into imageUrl, then inflates certificate_earn_img. Every setContentView
 * variant fires the notifier, whose onViewChanged binds earnImage, progressBody and closeButton
 * and hooks the close button. Only after that does it call startActivity, so the parent's fields
 * are set before that call. hideProgress is re-routed onto the main thread, and IntentBuilder
 * starts this screen from a Context or a Fragment.
 */
package com.vallevel.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.vallevel.standard.activity.sdk.R;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CertificateEarnImgActivity_
    extends CertificateEarnImgActivity
    implements HasViews, OnViewChangedListener
{


    private final OnViewChangedNotifier viewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this activity's notifier while init_ and the parent's onCreate run, so the
        // listener registered in init_ goes to it. The earlier notifier is then restored, and the
        // layout is set only after the swap back.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.certificate_earn_img);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        readExtras();
    }

    /**
     * imageUrl is overwritten only when the extras hold the "imgUrl" key; with no extras or no key
     * it keeps its previous value.
     */
    private void readExtras() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("imgUrl")) {
                imageUrl = extras_.getString("imgUrl");
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        readExtras();
    }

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
    public void onViewChanged(HasViews hasViews) {
        // A view whose id is missing from the layout comes back null; only the close button is
        // checked before use.
        earnImage = ((ImageView) hasViews.internalFindViewById(R.id.earnImg));
        progressBody = ((LinearLayout) hasViews.internalFindViewById(R.id.progressBarBody));
        closeButton = ((ImageButton) hasViews.internalFindViewById(R.id.closeBtn));
        if (closeButton!= null) {
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CertificateEarnImgActivity_.this.closeActivity();
                }
            }
            );
        }
        // Runs after all three views are bound, so code reached from here can use them.
        startActivity();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    public static CertificateEarnImgActivity_ .IntentBuilder intent(Context context) {
        return new CertificateEarnImgActivity_ .IntentBuilder(context);
    }

    public static CertificateEarnImgActivity_ .IntentBuilder intent(Fragment supportFragment) {
        return new CertificateEarnImgActivity_ .IntentBuilder(supportFragment);
    }

    @Override
    void hideProgress() {
        // Posted to the UI thread with no delay, so a caller on any thread still changes the view
        // on the UI thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                CertificateEarnImgActivity_ .super.hideProgress();
            }
        }
        , 0L);
    }

    /**
     * Builds the launch intent for this screen; extras set through it are read back by readExtras.
     */
    public static class IntentBuilder
        extends ActivityIntentBuilder<CertificateEarnImgActivity_ .IntentBuilder>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder(Context context) {
            super(context, CertificateEarnImgActivity_.class);
        }

        public IntentBuilder(Fragment fragment) {
            super(fragment.getActivity(), CertificateEarnImgActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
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

}
