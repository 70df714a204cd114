/*
 * Extends the Question row with ORMLite queries that use DAOs from the app-wide DatabaseHelper: a
 * lookup by id, the ordered child questions of a question, and its parent. The other methods
 * filter answers. getAnswerLatestList reads a session's answers from the database and keeps the
 * newest per student and question. GetAnswers and GetAnswerOfStudent filter a list the caller
 * passes in and compare ids without regard to case. Database errors are printed and come back as
 * null or an empty list, not as exceptions.
 */
package com.vallevel.standard.service.database.bean;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.DatabaseTable;
import com.jaltedor.service.download.DatabaseHelper;
import com.vallevel.standard.service.common.Utils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@DatabaseTable(tableName = "Question")
public class Question extends QuestionBase {

    /**
     * Fetches a DAO for any bean class from the helper bound to Utils.appContext, so that context
     * must be set before any query here runs.
     */
    private static <T> Dao<T, Integer> dao(Class<T> type) throws SQLException {
        return DatabaseHelper.getHelper(Utils.appContext).getDao(type);
    }

    public static Question findById(String id) {
        if (id == null)
            return null;
        try {
            // The argument is lowercased before the exact match, so a row is found only when its
            // stored Id equals that lowercase form.
            return dao(Question.class).queryBuilder().where().eq("Id", id.toLowerCase()).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public Collection<Question> getChildQuestions() {
        try {
            // Children are matched on this question's id as stored, not lowercased, and come back
            // sorted by Sequence in ascending order. Only direct children are returned, not
            // grandchildren.
            return dao(Question.class).queryBuilder().orderBy("Sequence", true).where().eq("ParentId", getId()).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // On a database error, callers such as Session.GetAllContent get an empty list and carry
        // on as if the question had no children.
        return new ArrayList<Question>();
    }

    public Question getParentQuestionObj() {
        return findById(getParentId());
    }

    /**
     * The newest answer of each student to each question of the session; all questions when
     * questionId is null.
     */
    public static List<AnswerBase> getAnswerLatestList(String sessionId, String questionId) {
        List<AnswerBase> result = new ArrayList<AnswerBase>();
        if (sessionId == null)
            return result;
        try {
            // Sorting by DateAdded descending puts each student's newest answer first, which the
            // de-duplication below relies on.
            Where<AnswerBase, Integer> where = dao(AnswerBase.class).queryBuilder().orderBy("DateAdded", false).where()
                    .eq("SessionId", sessionId.toLowerCase());
            if (questionId != null)
                where.and().eq("QuestionId", questionId.toLowerCase());
            Set<String> seen = new HashSet<String>();
            for (AnswerBase a : where.query()) {
                // For example, two answers by student S1 to question Q1, at 10:00 and 9:00, both
                // give the key "s1_q1". The 10:00 row arrives first and is kept.
                String key = (a.getStudentId() + "_" + a.getQuestionId()).toLowerCase();
                // Set.add returns false for a key already seen, so every later and older answer
                // with the same student and question is dropped.
                if (seen.add(key))
                    result.add(a);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    /** Answers of the list given to this question in the session. */
    public List<AnswerBase> GetAnswers(List<AnswerBase> answers, String sessionId) {
        List<AnswerBase> result = new ArrayList<AnswerBase>();
        if (answers != null) {
            for (AnswerBase a : answers) {
                // A null sessionId keeps answers from every session. A null question id in an
                // answer never matches, because equalsIgnoreCase returns false for null.
                if (getId().equalsIgnoreCase(a.getQuestionId()) && (sessionId == null || sessionId.equalsIgnoreCase(a.getSessionId())))
                    result.add(a);
            }
        }
        return result;
    }

    /**
     * Answers of the student to this question and its child questions; an empty student id
     * selects every student.
     */
    public List<AnswerBase> GetAnswerOfStudent(List<AnswerBase> answers, String sessionId, String studentId) {
        List<String> ids = new ArrayList<String>();
        // The question's own id and its direct children's ids are collected in lowercase, so the
        // membership test below works regardless of case. The children are re-queried on every
        // call.
        ids.add(getId().toLowerCase());
        for (Question child : getChildQuestions())
            ids.add(child.getId().toLowerCase());
        List<AnswerBase> result = new ArrayList<AnswerBase>();
        if (answers != null) {
            for (AnswerBase a : answers) {
                // Answers with no question id are skipped before lowercasing, which would
                // otherwise throw on null.
                if (a.getQuestionId() == null || !ids.contains(a.getQuestionId().toLowerCase()))
                    continue;
                if (sessionId != null && !sessionId.equalsIgnoreCase(a.getSessionId()))
                    continue;
                // Both a null and an empty studentId skip this filter and keep answers from every
                // student.
                if (studentId != null && studentId.length() > 0 && !studentId.equalsIgnoreCase(a.getStudentId()))
                    continue;
                result.add(a);
            }
        }
        return result;
    }
}
