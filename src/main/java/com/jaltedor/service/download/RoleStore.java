/*
 * Stores Role records through EntityStore; save keys each role by the id the role itself carries.
 */
package com.jaltedor.service.download;

import android.content.Context;
import com.vallevel.standard.service.database.bean.Role;

/** Roles. */
public class RoleStore extends EntityStore<Role> {

    public RoleStore(Context context) {
        super(context, Role.class);
    }

    public boolean save(Role entity) {
        return saveById(entity, entity.getId());
    }
}
