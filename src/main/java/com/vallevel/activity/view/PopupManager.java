package com.vallevel.activity.view;

import android.app.Dialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the pop-up dialogs that are open, so a screen can close them all at once (for example when
 * the teacher moves the class to another question).
 */
public final class PopupManager {

    private static final List<Dialog> openDialogs = new ArrayList<Dialog>();

    private PopupManager() {
    }

    public static synchronized void add(Dialog dialog) {
        if (!openDialogs.contains(dialog)) {
            openDialogs.add(dialog);
        }
    }

    public static synchronized void remove(Dialog dialog) {
        openDialogs.remove(dialog);
    }

    /**
     * Dismisses every open dialog; each one leaves the list as it is dismissed.
     */
    public static void hideAll() {
        List<Dialog> dialogs;
        synchronized (PopupManager.class) {
            dialogs = new ArrayList<Dialog>(openDialogs);
            openDialogs.clear();
        }
        for (Dialog d : dialogs) {
            try {
                if (d.isShowing()) {
                    d.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
