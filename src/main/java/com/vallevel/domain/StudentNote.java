/*
 * Working copy of a note with the same fields as NoteRecord in lowercase, plus a selected flag
 * that is not exposed and holds local selection state.
 */
package com.vallevel.domain;

import com.google.gson.annotations.Expose;

public class StudentNote {
    @Expose
    private String id;
    @Expose
    private String sessionId;
    @Expose
    private String studentId;
    @Expose
    private String studentName;
    @Expose
    private String content;
    /**
     * The attachment and answered fields keep the record's spellings as field names, and those
     * names are their JSON keys.
     */
    @Expose
    private String attachement;
    @Expose
    private String answerd;
    @Expose
    private String starred;
    @Expose
    private String dateAdded;
    private boolean selected = false;

    public StudentNote() {
    }

    /**
     * Copies every field from the record one to one, so the record must not be null. The new note
     * starts unselected.
     */
    public StudentNote(NoteRecord noteRecord) {
        this.id = noteRecord.getId();
        this.sessionId = noteRecord.getSessionId();
        this.studentId = noteRecord.getStudentId();
        this.studentName = noteRecord.getStudentName();
        this.content = noteRecord.getContent();
        this.attachement = noteRecord.getAttachment();
        this.answerd = noteRecord.getAnswered();
        this.starred = noteRecord.getStarred();
        this.dateAdded = noteRecord.getDateAdded();
    }

    public String getContent() {
        return content;
    }

    public String getId() {
        return id;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
