/*
 * A Spinner whose three constructors each end by calling init, a hook with no body, and whose
 * detach handling only defers to Spinner.
 */
package com.vallevel.fragment.setting;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

public class CustomSpinner extends Spinner {

    public CustomSpinner(final Context context) {
        super(context);
        init();
    }

    public CustomSpinner(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    public CustomSpinner(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init();
    }


    /**
     * Runs after the superclass constructor in every constructor, so the Spinner is already set up
     * when it runs.
     */
    void init() {
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
}
