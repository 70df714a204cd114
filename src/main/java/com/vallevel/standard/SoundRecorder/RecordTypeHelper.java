/*
 * Reads the default record type from string resources; the enabled check answers false for any
 * context.
 */
package com.vallevel.standard.SoundRecorder;

import android.content.Context;

import com.vallevel.standard.activity.sdk.R;

public class RecordTypeHelper {
    public static String getRecordType(Context context) {
        return context.getString(R.string.prefDefault_recordType);
    }


    public static boolean isDefaultRecordEnabled(Context context) {
        return false;
    }
}
