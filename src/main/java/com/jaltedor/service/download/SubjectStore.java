/*
 * Stores subjects (Subject) in the local database through EntityStore; save hands each to saveById
 * with its Id.
 */
package com.jaltedor.service.download;

import android.content.Context;
import com.vallevel.standard.service.database.bean.Subject;

/** Subjects. */
public class SubjectStore extends EntityStore<Subject> {

    public SubjectStore(Context context) {
        super(context, Subject.class);
    }

    public boolean save(Subject entity) {
        return saveById(entity, entity.getId());
    }
}
