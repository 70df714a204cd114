/*
 * Gson-mapped scoring outcome. It holds score, sum score and pass percentage as floats, plus
 * retest, success and all-scored flags, each readable and settable; no value is derived or checked
 * here.
 */
package com.vallevel.domain;

import com.google.gson.annotations.Expose;

public class ScoreResult {
    @Expose
    private float score;
    @Expose
    private float sumScore;
    @Expose
    private float percentPassed;
    @Expose
    private boolean reTest;
    /**
     * Setters for the is-prefixed flags are named without the prefix, such as setSuccess and
     * setAllScored, while the getters keep it.
     */
    @Expose
    private boolean isSuccess;
    @Expose
    private boolean isAllScored;

    public float getPercentPassed() {
        return percentPassed;
    }

    public void setPercentPassed(float percentPassed) {
        this.percentPassed = percentPassed;
    }

    public void setAllScored(boolean allScored) {
        isAllScored = allScored;
    }

    public float getScore() {
        return score;
    }

    public void setScore(float score) {
        this.score = score;
    }

    public void setReTest(boolean reTest) {
        this.reTest = reTest;
    }

    public float getSumScore() {
        return sumScore;
    }

    public void setSumScore(float sumScore) {
        this.sumScore = sumScore;
    }

    public void setSuccess(boolean success) {
        isSuccess = success;
    }

    public boolean isAllScored() {
        return isAllScored;
    }

    public boolean isReTest() {
        return reTest;
    }

    public boolean isSuccess() {
        return isSuccess;
    }
}
