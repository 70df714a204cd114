/*
 * Subclass of BaseFragment that calls startActivityNow once the fragment's view is created.
 * onCreate registers the fragment with its own notifier and then restores the previous one.
 * onCreateView keeps the returned view so internalFindViewById can search it, and onDestroyView
 * drops that view.
 */
package com.vallevel.core;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BaseFragment_
    extends BaseFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier swap makes init_ register this fragment with its own notifier and leaves
        // the previous one in place afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps whatever view super returns; if that is null, every lookup returns null.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared when the view is destroyed, so lookups between onDestroyView and the next
        // onCreateView return null instead of a stale view.
        rootView = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Notifies after super, so startActivityNow runs with the view attached.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        startActivityNow();
    }

    public <T extends View> T internalFindViewById(int id) {
        // With no view, the lookup returns null instead of throwing.
        if (rootView == null) {
            return null;
        }
        return ((T) rootView.findViewById(id));
    }

}
