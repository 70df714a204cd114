package com.jaltedor.service.download;

import android.content.Context;
import com.vallevel.standard.service.database.bean.SessionStudentBase;
import com.vallevel.standard.service.database.contract.BeanConverter;
import java.util.ArrayList;
import java.util.List;

/** Students assigned to sessions. */
public class SessionAssignmentStore extends EntityStore<SessionStudentBase> {

    public SessionAssignmentStore(Context context) {
        super(context, SessionStudentBase.class);
    }

    public boolean save(SessionStudentBase entity) {
        return replace(entity, new String[]{"SessionId", "StudentId"}, entity.getSessionId(), entity.getStudentId());
    }

    public void deleteBySessionId(String sessionId) {
        deleteWhereEq("SessionId", sessionId);
    }

    /** Ids of the sessions the student is assigned to. */
    public List<String> getSessionIdsOfStudent(String studentId) {
        List<String> ids = new ArrayList<String>();
        for (SessionStudentBase ss : queryWhereEq("StudentId", studentId))
            ids.add(ss.getSessionId());
        return ids;
    }

    /** Ids of the students assigned to the session. */
    public List<String> getAssignedIds(String sessionId) {
        List<String> ids = new ArrayList<String>();
        for (SessionStudentBase ss : queryWhereEq("SessionId", sessionId))
            ids.add(ss.getStudentId());
        return ids;
    }

    /** Assigns the student unless already assigned; false when it was or the write fails. */
    public boolean addStudentToSession(String sessionId, String studentId) {
        if (sessionId == null || studentId == null)
            return false;
        if (getAssignedIds(sessionId).contains(studentId.toLowerCase()))
            return false;
        return save(BeanConverter.toSessionStudent(sessionId, studentId));
    }
}
