/*
 * Stores teacher classes (TeacherClassBase) in the local database through EntityStore; save hands
 * each to saveById with its Id.
 */
package com.jaltedor.service.download;

import android.content.Context;
import com.vallevel.standard.service.database.bean.TeacherClassBase;

/** Teacher classes. */
public class TeacherClassStore extends EntityStore<TeacherClassBase> {

    public TeacherClassStore(Context context) {
        super(context, TeacherClassBase.class);
    }

    public boolean save(TeacherClassBase entity) {
        return saveById(entity, entity.getId());
    }
}
