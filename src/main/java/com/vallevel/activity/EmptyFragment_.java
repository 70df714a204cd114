/*
 * Subclass of EmptyFragment that uses the superclass view or inflates main_default_fragment, finds
 * headLayout once the view exists and then calls startActivityNow. onCreate swaps in its own
 * notifier so init_ registers this fragment; onViewCreated then notifies it, which drives
 * onViewChanged.
 */
package com.vallevel.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.vallevel.standard.activity.sdk.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class EmptyFragment_
    extends EmptyFragment
    implements HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass view is used when it returns one; the default layout is inflated only
        // when it returns null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.main_default_fragment, container, false);
        }
        return contentView_;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // References are dropped with the view, so internalFindViewById returns null until a new
        // view is created.
        contentView_ = null;
        headLayout = null;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // headLayout is assigned before startActivityNow is called.
        headLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.headLayout));
        startActivityNow();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null when there is no view, instead of searching.
        return (contentView_ == null)?null:((T) contentView_.findViewById(id));
    }

}
