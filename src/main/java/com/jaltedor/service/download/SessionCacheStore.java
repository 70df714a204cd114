/*
 * Records which content each student viewed in a session as SessionStudentHistoryBase rows.
 * saveHistory writes one per session, content and student triple, getHistories reads a session's
 * rows back as AnswerHistoryItem through BeanConverter, and deleteBySessionId drops them.
 */
package com.jaltedor.service.download;

import android.content.Context;

import com.j256.ormlite.stmt.SelectArg;
import com.vallevel.standard.service.database.bean.SessionStudentHistoryBase;
import com.vallevel.standard.service.database.contract.AnswerHistoryItem;
import com.vallevel.standard.service.database.contract.BeanConverter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** The contents students have viewed in sessions. */
public class SessionCacheStore extends EntityStore<SessionStudentHistoryBase> {

    public SessionCacheStore(Context context) {
        super(context, SessionStudentHistoryBase.class);
    }

    public void deleteBySessionId(String sessionId) {
        deleteWhereEq("SessionId", sessionId);
    }

    /** Keeps that the student viewed the content of the session: one row each, ids lower-cased as they are read. */
    public boolean saveHistory(String sessionId, String contentId, String studentId) {
        // All three ids must be non-null, since each is lower-cased; the row carries the time of
        // this call as its view time.
        SessionStudentHistoryBase history = new SessionStudentHistoryBase(sessionId.toLowerCase(), contentId.toLowerCase(), studentId.toLowerCase(), new Date());
        // The triple is passed as SelectArg values, so the ids reach the match query as bound
        // arguments instead of text inside the SQL.
        return replace(history, new String[]{"SessionId", "ContentId", "StudentId"}, new SelectArg(history.getSessionId()),
                new SelectArg(history.getContentId()), new SelectArg(history.getStudentId()));
    }

    public List<AnswerHistoryItem> getHistories(String sessionId) {
        List<AnswerHistoryItem> items = new ArrayList<AnswerHistoryItem>();
        for (SessionStudentHistoryBase history : queryWhereEq("SessionId", sessionId))
            items.add(BeanConverter.toAnswerHistoryItem(history));
        return items;
    }
}
