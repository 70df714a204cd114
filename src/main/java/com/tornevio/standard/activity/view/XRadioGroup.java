/*
 * Keeps one RadioButton checked among all those nested anywhere below this LinearLayout. Each
 * child added is walked by hookButtons, which gives id-less buttons an id and attaches the shared
 * childListener. A check by the user or through check() goes to setCheckedId, which records
 * checkedId and walks the whole tree with setStates so only the button with that id stays checked.
 * The updating flag, raised during that walk, keeps the listener from reacting to the walk's own
 * changes.
 */
package com.tornevio.standard.activity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * A radio group whose buttons may sit at any depth inside it (for example in nested layouts).
 * Checking one button unchecks the others. getCheckedRadioButtonId() is -1 when none is checked.
 */
public class XRadioGroup extends LinearLayout {

    private int checkedId = View.NO_ID;
    /**
     * Raised only while setCheckedId walks the tree, so the listener ignores the setChecked calls
     * of that walk and only changes from outside it reach checkedId.
     */
    private boolean updating;

    private final CompoundButton.OnCheckedChangeListener childListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton button, boolean isChecked) {
            if (updating) {
                return;
            }
            if (isChecked) {
                setCheckedId(button.getId());
            } else if (button.getId() == checkedId) {
                checkedId = View.NO_ID;
            }
        }
    };

    public XRadioGroup(Context context) {
        super(context);
    }

    public XRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The other addView forms of ViewGroup end in this one, so inflated and added children are
     * both hooked.
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        hookButtons(child);
    }

    public void check(int id) {
        // check(View.NO_ID) unchecks every button; an id that finds no RadioButton in this group
        // is ignored and the current choice stays.
        if (id == View.NO_ID) {
            setCheckedId(View.NO_ID);
            return;
        }
        View v = findViewById(id);
        if (v instanceof RadioButton) {
            setCheckedId(id);
        }
    }

    public int getCheckedRadioButtonId() {
        return checkedId;
    }

    private void setCheckedId(int id) {
        checkedId = id;
        updating = true;
        setStates(this);
        updating = false;
    }

    /**
     * Walks this view and all descendants; a button is checked only when its id equals checkedId,
     * and none is checked while checkedId is NO_ID, even a button that has no id.
     */
    private void setStates(View v) {
        if (v instanceof RadioButton) {
            ((RadioButton) v).setChecked(v.getId() == checkedId && checkedId != View.NO_ID);
        } else if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                setStates(g.getChildAt(i));
            }
        }
    }

    /**
     * Buttons need an id to be told apart; one without gets a generated id. A button already
     * checked in the layout becomes the checked one.
     */
    private void hookButtons(View v) {
        if (v instanceof RadioButton) {
            RadioButton button = (RadioButton) v;
            if (button.getId() == View.NO_ID) {
                button.setId(View.generateViewId());
            }
            button.setOnCheckedChangeListener(childListener);
            // Several buttons checked in the layout leave only the last one walked checked, since
            // each setCheckedId unchecks the rest.
            if (button.isChecked()) {
                setCheckedId(button.getId());
            }
        } else if (v instanceof ViewGroup) {
            // Only the tree as it stands when the child is added is walked; a button put into a
            // nested layout afterwards gets no listener.
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                hookButtons(g.getChildAt(i));
            }
        }
    }
}
