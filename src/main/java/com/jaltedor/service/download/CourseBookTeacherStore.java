/*
 * Stores the teacher links of course books; save deletes the row with the same course book id and
 * teacher id, then inserts the entity and returns whether it was stored.
 */
package com.jaltedor.service.download;

import android.content.Context;
import com.vallevel.standard.service.database.bean.CourseBookTeacherBase;

/** Teachers of course books. */
public class CourseBookTeacherStore extends EntityStore<CourseBookTeacherBase> {

    public CourseBookTeacherStore(Context context) {
        super(context, CourseBookTeacherBase.class);
    }

    public boolean save(CourseBookTeacherBase entity) {
        return replace(entity, new String[]{"CourseBookId", "TeacherId"}, entity.getCourseBookId(), entity.getTeacherId());
    }
}
