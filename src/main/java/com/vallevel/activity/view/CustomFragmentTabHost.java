package com.vallevel.activity.view;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTabHost;
import androidx.fragment.app.FragmentTransaction;

import java.util.HashMap;
import java.util.Map;

/**
 * A FragmentTabHost that keeps each tab's fragment and its view while another tab shows: the tab
 * left is hidden, not detached, so its receivers and adapters stay usable. It can hand out the
 * fragment of the tab now shown.
 */
public class CustomFragmentTabHost extends FragmentTabHost {

    private FragmentManager fragmentManager;
    private int containerId;
    private final Map<String, Class<?>> tabClasses = new HashMap<>();
    private final Map<String, Bundle> tabArgs = new HashMap<>();
    /** Tab fragments added here, found before their add has run. */
    private final Map<String, Fragment> added = new HashMap<>();
    private OnTabChangeListener tabChangeListener;

    public CustomFragmentTabHost(Context context) {
        super(context);
    }

    public CustomFragmentTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setup(Context context, FragmentManager manager, int containerId) {
        super.setup(context, manager, containerId);
        fragmentManager = manager;
        this.containerId = containerId;
    }

    @Override
    public void addTab(TabSpec tabSpec, Class<?> clss, Bundle args) {
        tabClasses.put(tabSpec.getTag(), clss);
        tabArgs.put(tabSpec.getTag(), args);
        super.addTab(tabSpec, clss, args);
    }

    @Override
    public void setOnTabChangedListener(OnTabChangeListener l) {
        tabChangeListener = l;
    }

    /**
     * Hides the other tabs' fragments and shows this tab's, adding it the first time. Before the
     * host is attached nothing is shown: FragmentTabHost adds the current tab when it attaches.
     */
    @Override
    public void onTabChanged(String tabId) {
        if (fragmentManager != null && isAttachedToWindow()) {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            for (String tag : tabClasses.keySet()) {
                Fragment fragment = tabFragment(tag);
                if (fragment != null && !tag.equals(tabId)) {
                    ft.hide(fragment);
                }
            }
            Fragment fragment = tabFragment(tabId);
            if (fragment == null) {
                fragment = fragmentManager.getFragmentFactory().instantiate(getContext().getClassLoader(), tabClasses.get(tabId).getName());
                fragment.setArguments(tabArgs.get(tabId));
                added.put(tabId, fragment);
                ft.add(containerId, fragment, tabId);
            } else {
                ft.attach(fragment).show(fragment);
            }
            ft.commit();
        }
        if (tabChangeListener != null) {
            tabChangeListener.onTabChanged(tabId);
        }
    }

    private Fragment tabFragment(String tag) {
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        return fragment != null ? fragment : added.get(tag);
    }

    /**
     * The fragment of the current tab (tab fragments are added under their tab's tag), or null
     * before setup or when no tab is shown.
     */
    public Fragment getLastTabFragment() {
        String tag = getCurrentTabTag();
        if (fragmentManager == null || tag == null) {
            return null;
        }
        return tabFragment(tag);
    }
}
