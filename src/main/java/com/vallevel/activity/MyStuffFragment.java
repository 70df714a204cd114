/*
 * Configures the shared session list for this screen: mode 12, start position 1, dimension-based
 * padding and spacing, and two columns when eql_is_land is true, otherwise one.
 */
package com.vallevel.activity;

import com.vallevel.standard.activity.sdk.R;

public class MyStuffFragment extends SessionListNewFragment {

    @Override
    protected int getListMode() {
        return 12;
    }

    @Override
    protected int getInitialPosition() {
        return 1;
    }

    @Override
    protected int getPadding() {
        return getResources().getDimensionPixelSize(R.dimen.view_size_20);
    }

    @Override
    protected int getColumnCount() {
        return getResources().getBoolean(R.bool.eql_is_land) ? 2 : 1;
    }

    @Override
    protected int getCourseSpacing() {
        return getResources().getDimensionPixelSize(R.dimen.view_size_15);
    }
}
