package com.vallevel.domain;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A question (page) of a session as api/app/session/{id}/Contents lists it, with the student's
 * answer, voice recording (recordPath) and attachments (records). children are its sub-questions.
 * number, parentIndex and selected are set by the session screen.
 */
public class Question2 extends QuestionItem implements BaseQuestion {
    /**
     * Slots in the session screen's photo and document lists (shared by all questions).
     */
    public static int imageCount;
    public static int fileCount;

    @Expose
    private String contentId;
    @Expose
    private String contentJson;
    @Expose
    private String fileUrl;
    @Expose
    private String fileId;
    @Expose
    private String recordPath;
    @Expose
    private List<Question2> children;
    @Expose
    private List<Object> options;
    /** The student's answer; "answer" itself is QuestionItem's answer text. */
    @Expose
    @SerializedName("studentAnswer")
    private AnswerData answer;
    @Expose
    private boolean isAnswered;
    @Expose
    private List<RecordItem> records;

    private String parentId;
    private String number;
    private int parentIndex;
    private boolean selected;

    /**
     * The question (top level or sub-question) with this id, or null.
     */
    public static Question2 find(List<Question2> questions, String id) {
        if (questions != null && id != null) {
            for (Question2 q : questions) {
                if (id.equals(q.getId())) {
                    return q;
                }
                for (Question2 child : q.getChildren()) {
                    if (id.equals(child.getId())) {
                        return child;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Index of the top-level question that is, or holds, the question with this id; -1 if none.
     */
    public static int findIndex(List<Question2> questions, String id) {
        if (questions != null) {
            for (int i = 0; i < questions.size(); i++) {
                if (!questions.get(i).findValue(i, id).isEmpty()) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Same as findIndex.
     */
    public static int indexOf(List<Question2> questions, String id) {
        return findIndex(questions, id);
    }

    /**
     * The position of the question with this id when this question stands at index: "index" for
     * itself, "index.n" for its n-th sub-question, "" when neither has the id.
     */
    public String findValue(int index, String id) {
        if (id == null) {
            return "";
        }
        if (id.equals(getId())) {
            return String.valueOf(index);
        }
        List<Question2> subs = getChildren();
        for (int j = 0; j < subs.size(); j++) {
            if (id.equals(subs.get(j).getId())) {
                return index + "." + (j + 1);
            }
        }
        return "";
    }

    /**
     * Same as getId.
     */
    public String getQuestionId() {
        return getId();
    }

    /**
     * Same as getId.
     */
    public String getItemId() {
        return getId();
    }

    /**
     * The content the question shows (its page is content/html/{contentId}); the question id when
     * none is given.
     */
    public String getContentId() {
        return contentId != null ? contentId : getId();
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    /**
     * The question this one is a sub-question of; null for a top-level one.
     */
    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    /**
     * The type name (a QuestionType name such as "SingleChoice"), same as getQuestionTypeId.
     */
    public String getType() {
        return getQuestionTypeId();
    }

    /**
     * Same as getType.
     */
    public String getQuestionType() {
        return getQuestionTypeId();
    }

    @Override
    public EnumType.EnumRecordType getRecordType() {
        return getRecordTypeEnum();
    }

    /**
     * The document's JSON: {"DocumentName": ..., "FileExtension": ...}.
     */
    public String getContentJson() {
        return contentJson;
    }

    /**
     * Same as getContentJson.
     */
    public String getContent() {
        return contentJson;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    /**
     * Same as getFileUrl.
     */
    public String getFilePath() {
        return fileUrl;
    }

    public String getFileId() {
        return fileId;
    }

    /**
     * Same as getTitle.
     */
    public String getName() {
        return getTitle();
    }

    /**
     * The question's custom settings (customAttribute).
     */
    public String getSettings() {
        return getCustomAttribute();
    }

    /**
     * The sub-questions, never null.
     */
    public List<Question2> getChildren() {
        if (children == null) {
            children = new ArrayList<>();
        }
        return children;
    }

    /**
     * Same as getChildren.
     */
    public List<Question2> getSubQuestions() {
        return getChildren();
    }

    /**
     * Same as getChildren.
     */
    public List<Question2> getLinkedItems() {
        return getChildren();
    }

    /**
     * Same as getChildren.
     */
    public List<Question2> getPages() {
        return getChildren();
    }

    /**
     * The answer options, never null.
     */
    public List<Object> getOptions() {
        if (options == null) {
            options = new ArrayList<>();
        }
        return options;
    }

    public AnswerData getAnswer() {
        return answer;
    }

    public void setAnswer(AnswerData answer) {
        this.answer = answer;
    }

    public boolean isAnswered() {
        return isAnswered;
    }

    public void setAnswered(boolean answered) {
        isAnswered = answered;
    }

    /**
     * An answered question must be editable to be passed again.
     */
    public boolean isEditRequired() {
        return isAnswered;
    }

    /**
     * Whether the question has a right answer to grade against.
     */
    public boolean isGraded() {
        return !isNoRightAnswerFlag();
    }

    /**
     * "true" when the question has no right answer (its answer is then sent ungraded).
     */
    public String getAnswerId() {
        return String.valueOf(isNoRightAnswerFlag());
    }

    /**
     * The stored answer was graded wrong.
     */
    public boolean isWrongAnswer() {
        return answer != null && Boolean.FALSE.equals(answer.getResult());
    }

    /**
     * The visited check mark, never null.
     */
    public Boolean getMarked() {
        return Boolean.TRUE.equals(getVisited());
    }

    public boolean isRecordRequired() {
        return getRecordTypeEnum() != EnumType.EnumRecordType.Nothing;
    }

    public boolean isAudio() {
        return getRecordTypeEnum() == EnumType.EnumRecordType.Audio;
    }

    /**
     * A question the student answers with a recording or attachment.
     */
    public boolean isCustom() {
        return isRecordRequired();
    }

    /**
     * A recording or attachment has been made.
     */
    public boolean hasRecord() {
        return (recordPath != null && !recordPath.isEmpty()) || (records != null && !records.isEmpty());
    }

    /**
     * Same as hasRecord.
     */
    public boolean isCustomAnswered() {
        return hasRecord();
    }

    /**
     * Photos are waiting in the list for a photo question.
     */
    public boolean hasUnsubmittedImage() {
        return getRecordTypeEnum() == EnumType.EnumRecordType.Image && imageCount > 0;
    }

    /**
     * Documents are waiting in the list for a document question.
     */
    public boolean hasUnsubmittedFile() {
        return getRecordTypeEnum() == EnumType.EnumRecordType.Documentation && fileCount > 0;
    }

    /**
     * How many more photos may be picked: the free slots of the photo list.
     */
    public int getPageCount() {
        return Math.max(0, imageCount - (records == null ? 0 : records.size()));
    }

    /**
     * How many more documents may be picked: the free slots of the document list.
     */
    public int getPageIndex() {
        return Math.max(0, fileCount - (records == null ? 0 : records.size()));
    }

    /**
     * The server path of the voice recording, "" or null when there is none.
     */
    public String getRecordPath() {
        return recordPath;
    }

    /**
     * Same as getRecordPath.
     */
    public String getRecordUrl() {
        return recordPath;
    }

    public void setRecordPath(String recordPath) {
        this.recordPath = recordPath;
    }

    /**
     * Same as setRecordPath.
     */
    public void setRecord(String recordPath) {
        this.recordPath = recordPath;
    }

    public List<RecordItem> getRecordItems() {
        return records;
    }

    public void addRecord(RecordItem item) {
        if (records == null) {
            records = new ArrayList<>();
        }
        records.add(item);
    }

    public void addRecords(List<RecordItem> items) {
        if (records == null) {
            records = new ArrayList<>();
        }
        records.addAll(items);
    }

    /**
     * Removes the attachment with the item's recordId; a server copy of it (another id, the same
     * recordId) takes its place, so that a later delete still finds it.
     */
    public void removeRecord(RecordItem item) {
        if (records == null || item.getRecordId() == null) {
            return;
        }
        List<RecordItem> kept = new ArrayList<>();
        for (RecordItem r : records) {
            if (!item.getRecordId().equals(r.getRecordId())) {
                kept.add(r);
            } else if (!item.getId().equals(r.getId())) {
                kept.add(item);
            }
        }
        records = kept;
    }

    /**
     * Drops the recording and attachments (for a retake).
     */
    public void resetState() {
        recordPath = "";
        records = null;
        setCompleted(false);
    }

    /**
     * The number shown in the question list, e.g. "3" or "3.2".
     */
    public void setNumber(String number) {
        this.number = number;
    }

    public void setParentIndex(int parentIndex) {
        this.parentIndex = parentIndex;
    }

    /**
     * The index of the top-level question this one stands at (its parentIndex).
     */
    public int getPosition() {
        return parentIndex;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
