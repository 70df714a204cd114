/*
 * Bundles answers and session histories under an id and a name, together with a total count and an
 * uploaded count. Both lists start empty, and the getters return the lists themselves, so callers
 * can add to them in place.
 */
package com.vallevel.standard.service.database.contract;

import java.util.ArrayList;
import java.util.List;

public class AnswerPackage {
    String id;
    String name;
    /**
     * There is no setter for either counter; because the fields are package-private, only code in
     * this package can change them, so outside this package they read 0 until then.
     */
    int totalCount;
    int uploadedCount;
    List<AnswerItem> answers = new ArrayList<AnswerItem>();
    List<AnswerHistoryItem> histories = new ArrayList<AnswerHistoryItem>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public int getUploadedCount() {
        return uploadedCount;
    }

    public List<AnswerItem> getAnswers() {
        return answers;
    }

    public List<AnswerHistoryItem> getHistories() {
        return histories;
    }
}
