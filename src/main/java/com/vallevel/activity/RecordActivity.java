/*
 * Plain activity that only sets the sound_record_l_v3 layout as its content when created, with no
 * other state or behavior.
 */
package com.vallevel.activity;

import android.app.Activity;
import android.os.Bundle;

import com.vallevel.standard.activity.sdk.R;

public class RecordActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sound_record_l_v3);
    }
}
