package com.jaltedor.service.download;

import android.content.Context;

import com.vallevel.standard.service.database.bean.SessionStudentHistoryBase;
import com.vallevel.standard.service.database.contract.AnswerHistoryItem;
import com.vallevel.standard.service.database.contract.BeanConverter;

import java.util.ArrayList;
import java.util.List;

/** The contents students have viewed in sessions. */
public class SessionCacheStore extends EntityStore<SessionStudentHistoryBase> {

    public SessionCacheStore(Context context) {
        super(context, SessionStudentHistoryBase.class);
    }

    public void deleteBySessionId(String sessionId) {
        deleteWhereEq("SessionId", sessionId);
    }

    public List<AnswerHistoryItem> getHistories(String sessionId) {
        List<AnswerHistoryItem> items = new ArrayList<AnswerHistoryItem>();
        for (SessionStudentHistoryBase history : queryWhereEq("SessionId", sessionId))
            items.add(BeanConverter.toAnswerHistoryItem(history));
        return items;
    }
}
