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

    private <T> void deleteByCourseBook(Class<T> type, String courseBookId) throws SQLException {
        Dao<T, Integer> links = DatabaseHelper.getHelper(context).getDao(type);
        DeleteBuilder<T, Integer> deleteBuilder = links.deleteBuilder();
        deleteBuilder.where().eq("CourseBookId", courseBookId);
        deleteBuilder.delete();
    }

    /** Removes every SD-card course book with its sessions, lessons, links and files. */
    public boolean clean() {
        try {
            List<CourseBookBase> books = dao.queryBuilder().where().eq("SourceType", ResponseBase.SourceType.SDCard.value).query();
            SessionService sessionService = new SessionService(context);
            DownloadTracker tracker = new DownloadTracker(context);
            for (CourseBookBase book : books) {
                for (SessionBase session : sessionService.getSessionsByCourseBook(book.getId()))
                    sessionService.removeSessionData(session.getId(), true, false);
                tracker.removeCourse(book.getId(), new ArrayList<String>());
                deleteByCourseBook(CourseBookLessonBase.class, book.getId());
                deleteByCourseBook(CourseBookTagBase.class, book.getId());
                deleteByCourseBook(CourseBookTeacherBase.class, book.getId());
                deleteWhereEq("Id", book.getId());
            }
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }
}
