package com.vallevel.activity.view;

import android.app.AlertDialog;
import android.content.Context;

/**
 * The app's alert dialog builder: a plain AlertDialog.Builder on the device default light theme.
 */
public class AppAlertDialog extends AlertDialog.Builder {

    public AppAlertDialog(Context context) {
        super(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
    }
}
