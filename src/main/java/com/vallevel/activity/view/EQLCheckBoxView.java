/*
 * Builds, in code, a horizontal row of a check box and a text label, reads the label from the
 * layout's android:text, and turns a tap anywhere on the row into a toggle of the box. The getters
 * and setters reach the inner box and label directly.
 */
package com.vallevel.activity.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A check box with a label beside it. A tap anywhere on the view toggles the box. The label is
 * taken from android:text in a layout.
 */
public class EQLCheckBoxView extends LinearLayout {

    private CheckBox checkBox;
    private TextView label;

    public EQLCheckBoxView(Context context) {
        this(context, null);
    }

    public EQLCheckBoxView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        checkBox = new CheckBox(context);
        // The box ignores taps and focus itself, so a touch on it falls through to the row, whose
        // click listener toggles it once.
        checkBox.setClickable(false);
        checkBox.setFocusable(false);
        label = new TextView(context);
        addView(checkBox, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        if (attrs != null) {
            // Index 0 of the result matches the single attribute asked for. getText gives null
            // when the layout sets no text, which leaves the label empty.
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
            CharSequence text = a.getText(0);
            a.recycle();
            if (text != null) {
                label.setText(text);
            }
        }
        setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                checkBox.toggle();
            }
        });
    }

    public boolean getChecked() {
        return checkBox.isChecked();
    }

    public void setChecked(boolean checked) {
        checkBox.setChecked(checked);
    }

    public void setCheckBoxText(String text) {
        label.setText(text);
    }
}
