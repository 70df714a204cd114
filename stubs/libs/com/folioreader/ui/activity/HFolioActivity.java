// Stand-in for the folioreader fork's landscape reader screen.
package com.folioreader.ui.activity;

import android.content.pm.ActivityInfo;

public class HFolioActivity extends FolioActivity {
    @Override
    protected int getReaderOrientation() {
        return ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
    }
}
