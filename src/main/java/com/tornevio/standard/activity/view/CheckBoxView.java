package com.tornevio.standard.activity.view;

import android.content.Context;
import android.util.AttributeSet;

import com.vallevel.activity.view.EQLCheckBoxView;

/**
 * The TorneVio screens' check box with a label: the same view as EQLCheckBoxView.
 */
public class CheckBoxView extends EQLCheckBoxView {

    public CheckBoxView(Context context) {
        super(context);
    }

    public CheckBoxView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
