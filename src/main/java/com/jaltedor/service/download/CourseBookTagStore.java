/*
 * Stores the tag links of course books; save deletes the row with the same course book id and tag
 * id, then inserts the entity and returns whether it was stored.
 */
package com.jaltedor.service.download;

import android.content.Context;
import com.vallevel.standard.service.database.bean.CourseBookTagBase;

/** Tags of course books. */
public class CourseBookTagStore extends EntityStore<CourseBookTagBase> {

    public CourseBookTagStore(Context context) {
        super(context, CourseBookTagBase.class);
    }

    public boolean save(CourseBookTagBase entity) {
        return replace(entity, new String[]{"CourseBookId", "TagId"}, entity.getCourseBookId(), entity.getTagId());
    }
}
