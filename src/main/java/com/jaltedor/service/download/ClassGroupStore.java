/*
 * Stores class groups one row per id: save deletes any row holding the entity's id, then inserts
 * the entity and returns whether it was stored.
 */
package com.jaltedor.service.download;

import android.content.Context;
import com.vallevel.standard.service.database.bean.ClassGroupBase;

/** Class groups. */
public class ClassGroupStore extends EntityStore<ClassGroupBase> {

    public ClassGroupStore(Context context) {
        super(context, ClassGroupBase.class);
    }

    public boolean save(ClassGroupBase entity) {
        return saveById(entity, entity.getId());
    }
}
