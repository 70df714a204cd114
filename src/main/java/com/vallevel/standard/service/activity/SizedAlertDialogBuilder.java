/*
 * Builds AlertDialogs that size themselves when shown on API 28 and newer. The parent of the
 * positive button gets a transparent background, and the window width becomes a fixed fraction of
 * the screen's shorter side while the height wraps the content. Below API 28 the dialog comes
 * straight from the base builder, unchanged.
 */
package com.vallevel.standard.service.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * an alter dialog builder with size
 */
public class SizedAlertDialogBuilder extends AlertDialog.Builder {
    /**
     * Share of the screen's shorter side used as the dialog width.
     */
    final static double FRACTION_WIDTH = 0.8;

    /**
     * constructor
     *
     * @param context [IN] context
     */
    public SizedAlertDialogBuilder(Context context) {
        super(context);
    }

    /**
     * to create an alert dialog
     *
     * @return the created dialog
     */
    @Override
    public AlertDialog create() {
        AlertDialog dlg = super.create();

        // on API 28+ limit the dialog width and clear the button bar background
        if (Build.VERSION.SDK_INT >= 28) {
            // The work waits for the show listener because the content views, including the
            // positive button, are in place only once the dialog is shown. A caller that later
            // sets its own show listener on this dialog replaces this one.
            dlg.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    if (dialogInterface instanceof Dialog) {
                        Window window = ((Dialog) dialogInterface).getWindow();
                        // android.R.id.button1 is the positive button, and its parent holds the
                        // button row. A dialog with no positive button skips the background change
                        // and is still resized.
                        View buttonPanel = window.findViewById(android.R.id.button1);
                        if (buttonPanel != null && buttonPanel.getParent() != null) {
                            ViewGroup parent = (ViewGroup) buttonPanel.getParent();
                            parent.setBackgroundColor(Color.TRANSPARENT);
                        }

                        DisplayMetrics dm = new DisplayMetrics();
                        window.getWindowManager().getDefaultDisplay().getMetrics(dm);
                        // Example: a 1080x2160 screen gives min 1080, so the dialog is 864 px wide
                        // in both portrait and landscape.
                        int windowWidth = Math.min(dm.widthPixels, dm.heightPixels);
                        int dialogWidth = (int) (windowWidth * FRACTION_WIDTH);
                        window.setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                    }
                }
            });
        }

        return dlg;
    }
}
