/*
 * Session list variant for lectures: it fixes the list mode and starting position handed to
 * SessionListNewFragment, and sizes course spacing and padding from dimension resources.
 */
package com.vallevel.activity;

import com.vallevel.standard.activity.sdk.R;

public class LectureFragment extends SessionListNewFragment {
    @Override
    protected int getListMode() {
        return 11;
    }

    @Override
    protected int getInitialPosition() {
        return 2;
    }

    @Override
    protected int getCourseSpacing() {
        return getResources().getDimensionPixelSize(R.dimen.view_size_5);
    }

    @Override
    protected int getPadding() {
        return getResources().getDimensionPixelSize(R.dimen.view_size_10);
    }
}
