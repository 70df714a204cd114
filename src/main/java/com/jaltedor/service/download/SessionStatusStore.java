/*
 * Keeps user-role rows (UserRoleBase): save writes a row matched on its UserId and RoleId pair,
 * and deleteByIds removes the role rows of the listed users.
 */
package com.jaltedor.service.download;

import android.content.Context;
import com.vallevel.standard.service.database.bean.UserRoleBase;
import java.util.List;

/** Roles of users. */
public class SessionStatusStore extends EntityStore<UserRoleBase> {

    public SessionStatusStore(Context context) {
        super(context, UserRoleBase.class);
    }

    public boolean save(UserRoleBase entity) {
        return replace(entity, new String[]{"UserId", "RoleId"}, entity.getUserId(), entity.getRoleId());
    }

    public void deleteByIds(List<String> ids) {
        deleteWhereIn("UserId", ids);
    }
}
