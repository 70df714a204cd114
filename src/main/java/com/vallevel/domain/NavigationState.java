package com.vallevel.domain;

import com.google.gson.annotations.Expose;

/**
 * Navigation flags read from JSON, covering previous, next, turn-next, complete, stop-action and
 * exit, each with a read-only getter.
 */
public class NavigationState {
    /**
     * Moving back and moving forward start allowed; the four other flags start false when the JSON
     * omits them.
     */
    @Expose
    private boolean canPrevious = true;
    @Expose
    private boolean canNext = true;
    @Expose
    private boolean turnNext = false;
    @Expose
    private boolean complete = false;
    @Expose
    private boolean stopAction = false;
    @Expose
    private boolean exit = false;

    public NavigationState() {
    }

    public boolean isCanNext() {
        return canNext;
    }

    public boolean isCanPrevious() {
        return canPrevious;
    }

    public boolean isComplete() {
        return complete;
    }

    public boolean isExit() {
        return exit;
    }

    public boolean isStopAction() {
        return stopAction;
    }

    public boolean isTurnNext() {
        return turnNext;
    }
}
