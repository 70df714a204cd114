package com.tornevio.standard.application;

import android.content.Context;

import com.tornevio.standard.activity.TorneVioLoginActivity_;
import com.vallevel.core.EQLApplication;

import org.androidannotations.api.builder.ActivityIntentBuilder;

/**
 * The white-label build's application: the app's own setup, with its own login screen.
 */
public class BaseApplication extends EQLApplication {

    /**
     * The build runs under its own package, whose name is that of its main process.
     */
    @Override
    protected boolean isMainProgress() {
        return isMainProgressByName(getPackageName());
    }

    /**
     * Where a logout or an expired session leads.
     */
    @Override
    protected ActivityIntentBuilder createLoginIntentBuilder(Context context) {
        return TorneVioLoginActivity_.intent(context);
    }
}
