/*
 * Serves the recordings kept for sessions as SessionRecordingBase rows: getRecordings filters by
 * student and session with its own ORMLite query on the dao, getRecordingsOfSession returns a
 * session's rows, and deleteRecording removes one by Id.
 */
package com.jaltedor.service.download;

import android.content.Context;

import com.vallevel.standard.service.database.bean.SessionRecordingBase;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/** Recordings (images, audio, documents) students made in sessions. */
public class SessionRecordingStore extends EntityStore<SessionRecordingBase> {

    public SessionRecordingStore(Context context) {
        super(context, SessionRecordingBase.class);
    }

    public List<SessionRecordingBase> getRecordings(String studentId, String sessionId) {
        // Either id being null returns an empty list without a query; both ids are lower-cased and
        // rows come back oldest first by DateAdded.
        if (studentId != null && sessionId != null) {
            try {
                return dao.queryBuilder().orderBy("DateAdded", true).where().eq("StudentId", studentId.toLowerCase())
                        .and().eq("SessionId", sessionId.toLowerCase()).query();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return new ArrayList<SessionRecordingBase>();
    }

    public List<SessionRecordingBase> getRecordingsOfSession(String sessionId) {
        return queryWhereEq("SessionId", sessionId);
    }

    public void deleteRecording(String recordingId) {
        deleteWhereEq("Id", recordingId);
    }
}
