package com.vallevel.activity.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTabHost;

/**
 * A FragmentTabHost that can hand out the fragment of the tab now shown.
 */
public class CustomFragmentTabHost extends FragmentTabHost {

    private FragmentManager fragmentManager;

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
        return fragmentManager.findFragmentByTag(tag);
    }
}
