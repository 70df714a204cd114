/*
 * Removes course books and everything tied to them. clean selects the books whose SourceType is
 * the SD-card value and passes each id to delete. delete clears the book's sessions through
 * SessionService and its downloads through DownloadTracker. It then deletes the lesson, tag and
 * teacher link rows and finally the book row. getCourseBooksBySchool is a plain lookup through the
 * shared store code.
 */
package com.jaltedor.service.download;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.vallevel.standard.service.database.bean.CourseBookBase;
import com.vallevel.standard.service.database.bean.CourseBookLessonBase;
import com.vallevel.standard.service.database.bean.CourseBookTagBase;
import com.vallevel.standard.service.database.bean.CourseBookTeacherBase;
import com.vallevel.standard.service.database.bean.SessionBase;
import com.vallevel.standard.service.database.contract.ResponseBase;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/** Finds course books and removes the ones imported from the SD card with all their data. */
public class CourseBookCleaner extends EntityStore<CourseBookBase> {

    public CourseBookCleaner(Context context) {
        super(context, CourseBookBase.class);
    }

    public List<CourseBookBase> getCourseBooksBySchool(String schoolId) {
        return queryWhereEq("SchoolId", schoolId);
    }

    /**
     * Fetches the DAO for the given link type from the shared helper. The id is matched exactly as
     * given, without lower-casing.
     */
    private <T> void deleteByCourseBook(Class<T> type, String courseBookId) throws SQLException {
        Dao<T, Integer> links = DatabaseHelper.getHelper(context).getDao(type);
        DeleteBuilder<T, Integer> deleteBuilder = links.deleteBuilder();
        deleteBuilder.where().eq("CourseBookId", courseBookId);
        deleteBuilder.delete();
    }

    /** Removes every SD-card course book with its sessions, lessons, links and files. */
    public boolean clean() {
        try {
            // A SQLException, whether from the query or from any delete, ends the loop and makes
            // clean return false. Books already removed stay removed.
            List<CourseBookBase> books = dao.queryBuilder().where().eq("SourceType", ResponseBase.SourceType.SDCard.value).query();
            for (CourseBookBase book : books)
                delete(book.getId());
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /** Removes the course book with its sessions, lessons, links and files. */
    public void delete(String courseBookId) throws SQLException {
        // The book row goes last, so if an earlier step throws, the book is still listed and the
        // next clean finds it again. Its id is lower-cased by deleteWhereEq but is used unchanged
        // for the link rows. For example, "ABC" removes links whose CourseBookId is "ABC" and the
        // book whose Id is "abc".
        SessionService sessionService = new SessionService(context);
        for (SessionBase session : sessionService.getSessionsByCourseBook(courseBookId))
            sessionService.removeSessionData(session.getId(), true, false);
        new DownloadTracker(context).removeCourse(courseBookId, new ArrayList<String>());
        deleteByCourseBook(CourseBookLessonBase.class, courseBookId);
        deleteByCourseBook(CourseBookTagBase.class, courseBookId);
        deleteByCourseBook(CourseBookTeacherBase.class, courseBookId);
        deleteWhereEq("Id", courseBookId);
    }
}
