/*
 * Stores Profile records through EntityStore; save keys each profile by its own id, needing no
 * separate key argument.
 */
package com.jaltedor.service.download;

import android.content.Context;
import com.vallevel.standard.service.database.bean.Profile;

/** Profile settings. */
public class ProfileStore extends EntityStore<Profile> {

    public ProfileStore(Context context) {
        super(context, Profile.class);
    }

    public boolean save(Profile entity) {
        return saveById(entity, entity.getId());
    }
}
