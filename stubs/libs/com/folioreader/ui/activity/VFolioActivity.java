// Stand-in for the folioreader fork's portrait reader screen.
package com.folioreader.ui.activity;

import android.content.pm.ActivityInfo;

public class VFolioActivity extends FolioActivity {
    @Override
    protected int getReaderOrientation() {
        return ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
    }
}
