package com.vallevel.domain;

import com.google.gson.annotations.Expose;

/**
 * Envelope holding a type string and a NavigationState; each getter forwards to the state when one
 * is present.
 */
public class NavigationStatus {
    @Expose
    private String type;
    @Expose
    private NavigationState data;

    /**
     * Without state data, the defaults match NavigationState's: next and previous report true,
     * while complete, exit, stop-action and turn-next report false.
     */
    public boolean isCanNext() {
        if (data != null) {
            return data.isCanNext();
        }
        return true;
    }

    public boolean isCanPrevious() {
        if (data != null) {
            return data.isCanPrevious();
        }
        return true;
    }

    public boolean isComplete() {
        if (data != null) {
            return data.isComplete();
        }
        return false;
    }

    public boolean isExit() {
        if (data != null) {
            return data.isExit();
        }
        return false;
    }

    public boolean isStopAction() {
        if (data != null) {
            return data.isStopAction();
        }
        return false;
    }

    public boolean isTurnNext() {
        if (data != null) {
            return data.isTurnNext();
        }
        return false;
    }
}
