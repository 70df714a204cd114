/*
 * Keeps which contents belong to which session as SessionContentBase rows: save writes a row
 * matched on the SessionId and ContentId pair, deleteBySessionId drops a session's rows, and
 * getFormIds lists a session's content ids.
 */
package com.jaltedor.service.download;

import android.content.Context;
import com.vallevel.standard.service.database.bean.SessionContentBase;
import java.util.ArrayList;
import java.util.List;

/** Contents of sessions. */
public class SessionMemberStore extends EntityStore<SessionContentBase> {

    public SessionMemberStore(Context context) {
        super(context, SessionContentBase.class);
    }

    public boolean save(SessionContentBase entity) {
        return replace(entity, new String[]{"SessionId", "ContentId"}, entity.getSessionId(), entity.getContentId());
    }

    public void deleteBySessionId(String sessionId) {
        deleteWhereEq("SessionId", sessionId);
    }

    /**
     * Content ids come back one per stored row, in query order, with no further filtering.
     */
    public List<String> getFormIds(String sessionId) {
        List<String> ids = new ArrayList<String>();
        for (SessionContentBase content : queryWhereEq("SessionId", sessionId))
            ids.add(content.getContentId());
        return ids;
    }
}
