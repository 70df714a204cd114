/*
 * Gson-mapped question with content, metadata and flow settings, plus client-side state (visited,
 * completed, start time) that callers set while the question is shown. Several text getters swap a
 * null field for an empty string in place. getRecordTypeEnum parses the record type with a
 * fallback, and isMinTimeReached checks elapsed time against minTime in seconds.
 */
package com.vallevel.domain;

import com.google.gson.annotations.Expose;

import java.util.Date;
import java.util.List;

public class QuestionItem {

    @Expose
    protected String title;

    @Expose
    protected String answer;

    @Expose
    protected String answerExplain;

    @Expose
    protected String catelog;

    @Expose
    protected List<Object> coreStandards;

    @Expose
    protected String customAttribute;

    @Expose
    protected String dateUpdated;

    @Expose
    protected String difficulty;

    @Expose
    protected List<Object> grades;

    @Expose
    protected String id;

    @Expose
    protected String imageUrl;

    @Expose
    protected String isDetail;

    @Expose
    protected boolean isRead;

    @Expose
    protected String questionExplain;

    @Expose
    protected String questionTypeId;

    @Expose
    protected String schoolId;

    @Expose
    protected String subjectId;

    @Expose
    protected String subjectName;

    @Expose
    protected List<Object> topics;

    @Expose
    protected String version;

    public String getCustomAttribute() {
        return customAttribute;
    }

    /**
     * Boxed Boolean starting at false; setVisited and resetVisited both assign it directly and may
     * store null.
     */
    protected Boolean visited = false;

    @Expose
    protected boolean noRightAnswerFlag = false;

    @Expose
    protected boolean allowDownload = false;

    @Expose
    protected String recordType = "";

    @Expose
    protected String ownerId;

    /**
     * Minimum viewing time in seconds; zero or negative makes isMinTimeReached return true at
     * once.
     */
    @Expose
    protected int minTime;

    @Expose
    protected String minTimeMsg;

    @Expose
    protected String skipMsg;

    @Expose
    protected String skipYesBtnLabel;

    @Expose
    protected String skipNoBtnLabel;

    @Expose
    protected String preventMode;

    @Expose
    protected String nextLevelLink;

    @Expose
    protected String sameLevelLink;

    protected boolean completed = false;

    /**
     * Epoch milliseconds set through setStartTime; while it stays 0, isMinTimeReached returns
     * false for any positive minTime.
     */
    protected long startTime = 0;

    public void setVisited(Boolean visited) {
        this.visited = visited;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    /**
     * Uses the later of the passed start and the stored one, then compares now minus that against
     * minTime times 1000. Example: minTime 30 with starts 10000 and 12000 picks 12000, so the
     * result turns true once the clock reaches 42000. With a positive minTime, either start at 0
     * or below yields false.
     */
    public boolean isMinTimeReached(long startTime) {
        if (minTime > 0) {
            if (startTime > 0 && this.startTime > 0) {
                long time = Math.max(startTime, this.startTime);
                long d = new Date().getTime() - time;
                return d >= minTime * 1000;
            }
            else {
                return false;
            }
        }
        return true;
    }

    public String getId() {
        return id;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void resetVisited(Boolean visited) {
        this.visited = visited;
    }


    public void setQuestionTypeId(String questionTypeId) {
        this.questionTypeId = questionTypeId;
    }

    public void setRead(boolean read) {
        isRead = read;
    }

    public Boolean getVisited() {
        return visited;
    }


    public void ignoreFlag(Boolean flag) {}

    public void setRecordType(String recordType) {
        this.recordType = recordType;
    }

    /**
     * Replaces a null message with an empty string in the field, as do the skip text getters
     * below.
     */
    public String getMinTimeMsg() {
        if (minTimeMsg == null) {
            minTimeMsg = "";
        }
        return minTimeMsg;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPreventMode() {
        return preventMode;
    }

    public String getQuestionTypeId() {
        return questionTypeId;
    }

    /**
     * Enum.valueOf throws for a null or unmatched name. The catch absorbs that, and the method
     * returns Nothing instead, including for the default empty recordType.
     */
    public EnumType.EnumRecordType getRecordTypeEnum() {
        EnumType.EnumRecordType type = null;
        try {
            type = Enum.valueOf(EnumType.EnumRecordType.class, recordType);
        } catch (Exception ex) {}
        return type != null ? type : EnumType.EnumRecordType.Nothing;
    }

    public String getSkipMsg() {
        if (skipMsg == null) {
            skipMsg = "";
        }
        return skipMsg;
    }

    public String getSkipNoBtnLabel() {
        if (skipNoBtnLabel == null) {
            skipNoBtnLabel = "";
        }
        return skipNoBtnLabel;
    }

    public String getSkipYesBtnLabel() {
        if (skipYesBtnLabel == null) {
            skipYesBtnLabel = "";
        }
        return skipYesBtnLabel;
    }

    public String getTitle() {
        return title;
    }

    public boolean isAllowDownload() {
        return allowDownload;
    }

    public boolean isCompleted() {
        return completed;
    }

    public boolean isNoRightAnswerFlag() {
        return noRightAnswerFlag;
    }

    public boolean isRead() {
        return isRead;
    }
}
