/*
 * Pairs one content with a student's answer, an audio URL and recordings, following the same tree
 * shape as the content. The constructor walks detail.children recursively, so one call on a root
 * ContentDetail builds the whole tree of items. The answer, audio and recordings are attached
 * afterwards through the setters.
 */
package com.vallevel.standard.service.database.contract;

import java.util.ArrayList;
import java.util.List;

public class ContentAnswerItem {
    String contentId;
    ContentDetail detail;
    AnswerResponse studentAnswer;
    String audioUrl;
    /**
     * Stays null until setRecordings is called, unlike childItems, which starts empty.
     */
    List<RecordingItem> recordings;
    List<ContentAnswerItem> childItems = new ArrayList<ContentAnswerItem>();

    public ContentAnswerItem(ContentDetail detail) {
        this.detail = detail;
        this.contentId = detail.id;
        // detail must not be null. A leaf's children list is empty from ContentDetail's
        // initialiser, which ends the recursion.
        for (ContentDetail child : detail.children)
            childItems.add(new ContentAnswerItem(child));
    }

    public String getContentId() {
        return contentId;
    }

    public void setStudentAnswer(AnswerResponse studentAnswer) {
        this.studentAnswer = studentAnswer;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public void setRecordings(List<RecordingItem> recordings) {
        this.recordings = recordings;
    }

    public List<ContentAnswerItem> getChildItems() {
        return childItems;
    }
}
