/*
 * Wires TorneVioSelectChurchActivity to its layout and its launching intent. Before the parent's
 * onCreate, it registers itself on its own notifier and copies the "data" and "churchData" extras
 * into regRequest and churchData. It then inflates the layout, which fires onViewChanged to bind
 * the list, body and bottom views, hook up the back and submit buttons, and call startActivity().
 * setIntent re-reads the extras from any replacement intent. IntentBuilder_ puts both extras on
 * the intent and starts the screen for a result from a Context or a support Fragment.
 */
package com.tornevio.standard.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.tornevio.standard.R;
import com.tornevio.standard.bean.RegRequest;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TorneVioSelectChurchActivity_
    extends TorneVioSelectChurchActivity
    implements HasViews, OnViewChangedListener
{

    public static final String REG_REQUEST_EXTRA = "data";
    public static final String CHURCH_DATA_EXTRA = "churchData";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps the static notifier so init_ registers this instance on its own notifier; the old
        // one is restored after the parent's onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Extras are injected here, so regRequest and churchData are already set when the parent's
        // onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Inflating through the override below fires onViewChanged; the parent's
        // onConfigurationChanged takes the same path and re-binds the views.
        setContentView(R.layout.activity_tornevio_reg_select_church);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each overload notifies, so every new layout re-binds the fields, re-wires the buttons
        // and calls startActivity() again.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static TorneVioSelectChurchActivity_ .IntentBuilder_ intent(Context context) {
        return new TorneVioSelectChurchActivity_ .IntentBuilder_(context);
    }

    public static TorneVioSelectChurchActivity_ .IntentBuilder_ intent(Fragment supportFragment) {
        return new TorneVioSelectChurchActivity_ .IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.recyclerView));
        bodyLayout = hasViews.internalFindViewById(R.id.bodyLayout);
        bottomLayout = ((ViewGroup) hasViews.internalFindViewById(R.id.bottomLayout));
        View view_mBtnBack = hasViews.internalFindViewById(R.id.mBtnBack);
        // Either button may be absent; the null checks below then skip its listener.
        View view_submitBtn = hasViews.internalFindViewById(R.id.submitBtn);
        if (view_mBtnBack!= null) {
            view_mBtnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TorneVioSelectChurchActivity_.this.back();
                }
            }
            );
        }
        if (view_submitBtn!= null) {
            view_submitBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TorneVioSelectChurchActivity_.this.clickSubmitBtn();
                }
            }
            );
        }
        // Runs only after recyclerView and the layouts are assigned.
        this.startActivity();
    }

    private void injectExtras_() {
        // getExtras returns null for an intent without extras; the fields then keep their previous
        // values.
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(REG_REQUEST_EXTRA)) {
                // The cast requires the extra to be a RegRequest stored as Serializable; any other
                // type throws ClassCastException.
                regRequest = ((RegRequest) extras_.getSerializable(REG_REQUEST_EXTRA));
            }
            // An absent key leaves churchData unchanged, so InitImpl parses a null string and
            // falls back to an empty list.
            if (extras_.containsKey(CHURCH_DATA_EXTRA)) {
                churchData = extras_.getString(CHURCH_DATA_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // A replacement intent overwrites only the fields whose keys it contains.
        injectExtras_();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<TorneVioSelectChurchActivity_ .IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, TorneVioSelectChurchActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), TorneVioSelectChurchActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                // The result returns to the fragment; other branches mirror the registration
                // screen's builder.
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult((Activity) context, intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            // The wrapped context is returned for chaining follow-up calls such as transitions.
            return new PostActivityStarter(context);
        }

        public TorneVioSelectChurchActivity_ .IntentBuilder_ regRequest(RegRequest regRequest) {
            // Uses the literal "data", equal to REG_REQUEST_EXTRA, so injectExtras_ finds it.
            return super.extra("data", regRequest);
        }

        public TorneVioSelectChurchActivity_ .IntentBuilder_ churchData(String churchData) {
            return super.extra("churchData", churchData);
        }

    }

}
