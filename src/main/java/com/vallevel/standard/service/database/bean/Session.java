/*
 * Extends the Session row with lookups of the rows linked to a session: contents, enrolled
 * students, history and deck. Each is fetched by an ORMLite query on the session id through the
 * app-wide DatabaseHelper. The student and content helpers build on these queries, so every call
 * goes back to the database and nothing is cached. Database errors are printed and give null or an
 * empty list.
 */
package com.vallevel.standard.service.database.bean;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.DatabaseTable;
import com.jaltedor.service.download.DatabaseHelper;
import com.vallevel.standard.service.common.Utils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

@DatabaseTable(tableName = "Session")
public class Session extends SessionBase {
    // not stored: set by SessionService from the download progress of the session
    private boolean downloadFileSuccess;

    /**
     * Gets a DAO for any bean class from the helper bound to Utils.appContext, which must be set
     * before these queries run.
     */
    private static <T> Dao<T, Integer> dao(Class<T> type) throws SQLException {
        return DatabaseHelper.getHelper(Utils.appContext).getDao(type);
    }

    public boolean isDownloadFileSuccess() {
        return downloadFileSuccess;
    }

    public void setDownloadFileSuccess(boolean downloadFileSuccess) {
        this.downloadFileSuccess = downloadFileSuccess;
    }

    public List<SessionContent> getSessionContents() {
        try {
            // The session id is passed as stored, not lowercased, so child rows match only when
            // their SessionId is written in the same case.
            return dao(SessionContent.class).queryBuilder().where().eq("SessionId", getId()).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return new ArrayList<SessionContent>();
    }

    public List<SessionStudent> getSessionStudents() {
        try {
            return dao(SessionStudent.class).queryBuilder().where().eq("SessionId", getId()).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return new ArrayList<SessionStudent>();
    }

    public List<SessionStudentHistoryBase> getSessionStudentHistoryLatestList() {
        try {
            // Newest history rows come first, because DateAdded is sorted descending. Every row of
            // the session is returned, not one per student.
            return dao(SessionStudentHistoryBase.class).queryBuilder().orderBy("DateAdded", false).where().eq("SessionId", getId()).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return new ArrayList<SessionStudentHistoryBase>();
    }

    public Deck getDeckObj() {
        // A session without a deck returns null at once, without a database call.
        if (getDeckId() == null)
            return null;
        try {
            return dao(Deck.class).queryBuilder().where().eq("Id", getDeckId()).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /** Students of the session that have not completed it. */
    public List<Student> GetStudentsOfUncompleted() {
        List<Student> students = new ArrayList<Student>();
        for (SessionStudent ss : getSessionStudents()) {
            // A percentage of 99 counts as uncompleted, while 100 or more does not.
            if (ss.getCompletePercentage() < 100) {
                // GetStudentById re-reads the session's students for each entry, so this loop runs
                // one student query for every uncompleted row.
                Student student = GetStudentById(ss.getStudentId());
                if (student != null)
                    students.add(student);
            }
        }
        return students;
    }

    public int GetStudentCount() {
        return getSessionStudents().size();
    }

    /** The student, if the session lists it. */
    public Student GetStudentById(String studentId) {
        if (studentId == null)
            return null;
        boolean listed = false;
        for (SessionStudent ss : getSessionStudents()) {
            if (studentId.equalsIgnoreCase(ss.getStudentId())) {
                listed = true;
                break;
            }
        }
        if (!listed)
            return null;
        try {
            // Reached only when the session lists the student. The id is then lowercased for the
            // Student query, so the stored Id must be in lowercase to match.
            return dao(Student.class).queryBuilder().where().eq("Id", studentId.toLowerCase()).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /** The questions of the session with their child questions. */
    public List<Question> GetAllContent() {
        List<Question> questions = new ArrayList<Question>();
        for (SessionContent sc : getSessionContents()) {
            // Contents whose question no longer exists are skipped. Each parent is added before
            // its direct children, and deeper levels are not included.
            Question q = sc.getContentObj();
            if (q != null) {
                questions.add(q);
                questions.addAll(q.getChildQuestions());
            }
        }
        return questions;
    }

    public Question GetContent(String contentId) {
        if (contentId == null)
            return null;
        // A linear, case-insensitive search over GetAllContent, which rebuilds the whole list with
        // fresh queries on each call.
        for (Question q : GetAllContent()) {
            if (contentId.equalsIgnoreCase(q.getId()))
                return q;
        }
        return null;
    }
}
