/*
 * Reads and writes course book lessons through the shared store code. findLessons returns a book's
 * lessons sorted by Sequence. delete removes one lesson row. save replaces the row with the same
 * course book id and lesson id.
 */
package com.jaltedor.service.download;

import android.content.Context;

import com.vallevel.standard.service.database.bean.CourseBookLessonBase;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/** Lessons of course books, keyed by course book id and lesson id. */
public class CourseBookLessonDao extends EntityStore<CourseBookLessonBase> {

    public CourseBookLessonDao(Context context) {
        super(context, CourseBookLessonBase.class);
    }

    public List<CourseBookLessonBase> findLessons(String courseBookId) {
        if (courseBookId != null) {
            try {
                // The id is lower-cased and lessons come back in ascending Sequence order. A null
                // id or a failed query gives an empty list, never null.
                return dao.queryBuilder().orderBy("Sequence", true).where().eq("CourseBookId", courseBookId.toLowerCase()).query();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return new ArrayList<CourseBookLessonBase>();
    }

    /**
     * Both ids are matched exactly as given. The result is true only if at least one row was
     * deleted.
     */
    public boolean delete(String courseBookId, String lessonId) {
        try {
            com.j256.ormlite.stmt.DeleteBuilder<CourseBookLessonBase, Integer> deleteBuilder = dao.deleteBuilder();
            deleteBuilder.where().eq("CourseBookId", courseBookId).and().eq("LessonId", lessonId);
            return deleteBuilder.delete() > 0;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean save(CourseBookLessonBase entity) {
        return replace(entity, new String[]{"CourseBookId", "LessonId"}, entity.getCourseBookId(), entity.getLessonId());
    }
}
