/*
 * Fragment that binds a SchoolHeaderView to headLayout with an empty string and no search
 * listener. The header is created on first use; its receivers are registered in onCreate and
 * unregistered in onDestroy.
 */
package com.vallevel.activity;

import android.os.Bundle;
import android.widget.RelativeLayout;

import com.vallevel.core.BaseFragment;
import com.vallevel.core.SchoolHeaderView;

public class EmptyFragment extends BaseFragment {
    RelativeLayout headLayout;

    SchoolHeaderView loader;

    private SchoolHeaderView getLoader() {
        if (loader == null) {
            loader = new SchoolHeaderView(getActivity(), false);
            loader.setSearchListener(null);
        }
        return loader;
    }

    @Override
    public void InitImpl() {
        // Nothing is bound while the fragment has no activity.
        if (getActivity() == null) {
            return;
        }
        getLoader().bind(headLayout, "");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLoader().registerReceivers();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getLoader().unregisterReceivers();
    }
}
