/*
 * Stores course books one row per id: save deletes any row with the entity's id, then inserts the
 * entity and returns whether it worked.
 */
package com.jaltedor.service.download;

import android.content.Context;
import com.vallevel.standard.service.database.bean.CourseBookBase;

/** Course books. */
public class CourseBookStore extends EntityStore<CourseBookBase> {

    public CourseBookStore(Context context) {
        super(context, CourseBookBase.class);
    }

    public boolean save(CourseBookBase entity) {
        return saveById(entity, entity.getId());
    }
}
