/*
 * Pairs an Android view with a name, a visibility flag and a sort value.
 */
package com.vallevel.domain;

import android.view.View;

import com.vallevel.standard.activity.sdk.R;
import com.google.gson.annotations.Expose;

public class ViewItem {
    @Expose
    private View view;
    @Expose
    private boolean isVisible;
    @Expose
    private int sort;
    @Expose
    private String name;

    /**
     * Also stores isVisible on the view as a tag under R.id.button_visible, so code that holds
     * only the view can read it. The view must not be null.
     */
    public ViewItem(View view, String name, boolean isVisible, int sort) {
        this.view = view;
        this.isVisible = isVisible;
        this.sort = sort;
        this.name = name;
        view.setTag(R.id.button_visible, isVisible);
    }

    public String getName() {
        return name;
    }

    public int getSort() {
        return sort;
    }

    public View getView() {
        return view;
    }
}
