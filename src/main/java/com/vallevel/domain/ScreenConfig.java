/*
 * Pairs a screen ratio with an orientation flag through plain getters and setters, serialized
 * through its @Expose fields.
 */
package com.vallevel.domain;

import com.google.gson.annotations.Expose;

public class ScreenConfig {
    @Expose
    private int screenRatio;
    @Expose
    private boolean isPortrait;

    public int getScreenRatio() {
        return screenRatio;
    }

    public void setScreenRatio(int screenRatio) {
        this.screenRatio = screenRatio;
    }

    public void setPortrait(boolean portrait) {
        isPortrait = portrait;
    }

    public boolean isPortrait() {
        return isPortrait;
    }
}
