/*
 * Stores tags (TagBase) in the local database through EntityStore; save hands each to saveById
 * with its Id.
 */
package com.jaltedor.service.download;

import android.content.Context;
import com.vallevel.standard.service.database.bean.TagBase;

/** Tags. */
public class TagStore extends EntityStore<TagBase> {

    public TagStore(Context context) {
        super(context, TagBase.class);
    }

    public boolean save(TagBase entity) {
        return saveById(entity, entity.getId());
    }
}
