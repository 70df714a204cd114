/*
 * Stores Grade records through EntityStore; save keys each record by the id the grade itself
 * carries.
 */
package com.jaltedor.service.download;

import android.content.Context;
import com.vallevel.standard.service.database.bean.Grade;

/** Grades. */
public class GradeStore extends EntityStore<Grade> {

    public GradeStore(Context context) {
        super(context, Grade.class);
    }

    public boolean save(Grade entity) {
        return saveById(entity, entity.getId());
    }
}
