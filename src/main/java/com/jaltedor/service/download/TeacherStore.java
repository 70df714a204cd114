/*
 * Stores teachers (TeacherBase) in the local database through EntityStore; save hands each to
 * saveById with its Id.
 */
package com.jaltedor.service.download;

import android.content.Context;
import com.vallevel.standard.service.database.bean.TeacherBase;

/** Teachers. */
public class TeacherStore extends EntityStore<TeacherBase> {

    public TeacherStore(Context context) {
        super(context, TeacherBase.class);
    }

    public boolean save(TeacherBase entity) {
        return saveById(entity, entity.getId());
    }
}
