/*
 * Reads and removes a session's answers (AnswerBase). getFileIds and getAnswers run the same
 * SessionId query, one returning the row ids and the other the rows converted to AnswerItem by
 * BeanConverter, and deleteFile removes a single row by its Id.
 */
package com.jaltedor.service.download;

import android.content.Context;

import com.vallevel.standard.service.database.bean.AnswerBase;
import com.vallevel.standard.service.database.contract.AnswerItem;
import com.vallevel.standard.service.database.contract.BeanConverter;

import java.util.ArrayList;
import java.util.List;

/** The answers given in sessions; an answer's id also names its media file. */
public class SessionFileStore extends EntityStore<AnswerBase> {

    public SessionFileStore(Context context) {
        super(context, AnswerBase.class);
    }

    public List<String> getFileIds(String sessionId) {
        List<String> ids = new ArrayList<String>();
        for (AnswerBase answer : queryWhereEq("SessionId", sessionId))
            ids.add(answer.getId());
        return ids;
    }

    public void deleteFile(String fileId) {
        deleteWhereEq("Id", fileId);
    }

    /**
     * One AnswerItem per row, in the order the query returns them.
     */
    public List<AnswerItem> getAnswers(String sessionId) {
        List<AnswerItem> items = new ArrayList<AnswerItem>();
        for (AnswerBase answer : queryWhereEq("SessionId", sessionId))
            items.add(BeanConverter.toAnswerItem(answer));
        return items;
    }
}
