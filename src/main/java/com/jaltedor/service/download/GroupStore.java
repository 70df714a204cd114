/*
 * Stores GroupBase records through EntityStore; save keys each group by its own id, needing no
 * separate key.
 */
package com.jaltedor.service.download;

import android.content.Context;
import com.vallevel.standard.service.database.bean.GroupBase;

/** Student groups. */
public class GroupStore extends EntityStore<GroupBase> {

    public GroupStore(Context context) {
        super(context, GroupBase.class);
    }

    public boolean save(GroupBase entity) {
        return saveById(entity, entity.getId());
    }
}
