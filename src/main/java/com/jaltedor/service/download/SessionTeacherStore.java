/*
 * Stores users (UsersBase) keyed by Id and joins them to their roles. roleNames walks the user's
 * UserRoleBase rows and looks each RoleId up in the Role table; findUser packs the first matching
 * user and those names into a UserInfo, and getTeacherIds keeps the listed ids that hold a Teacher
 * role. The role tables are read through DatabaseHelper's DAOs directly rather than through
 * EntityStore.
 */
package com.jaltedor.service.download;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.vallevel.standard.service.database.bean.Role;
import com.vallevel.standard.service.database.bean.UserRoleBase;
import com.vallevel.standard.service.database.bean.UsersBase;
import com.vallevel.standard.service.database.contract.BeanConverter;
import com.vallevel.standard.service.database.contract.UserInfo;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/** Users (teachers and students) with their roles. */
public class SessionTeacherStore extends EntityStore<UsersBase> {

    public SessionTeacherStore(Context context) {
        super(context, UsersBase.class);
    }

    public boolean save(UsersBase entity) {
        return saveById(entity, entity.getId());
    }

    public void deleteByIds(List<String> ids) {
        deleteWhereIn("Id", ids);
    }

    /** Names of the roles of the user. */
    private List<String> roleNames(String userId) {
        List<String> names = new ArrayList<String>();
        try {
            // The helper and both DAOs are fetched on each call; userId is lower-cased before the
            // UserId match, so it must not be null.
            DatabaseHelper helper = DatabaseHelper.getHelper(context);
            Dao<UserRoleBase, Integer> userRoles = helper.getDao(UserRoleBase.class);
            Dao<Role, Integer> roles = helper.getDao(Role.class);
            for (UserRoleBase userRole : userRoles.queryBuilder().where().eq("UserId", userId.toLowerCase()).query()) {
                // One lookup per role row; a RoleId with no Role row adds nothing.
                Role role = roles.queryBuilder().where().eq("Id", userRole.getRoleId()).queryForFirst();
                if (role != null)
                    names.add(role.getName());
            }
        } catch (SQLException e) {
            // A database error returns the names gathered so far.
            e.printStackTrace();
        }
        return names;
    }

    /** The user with its role names as groups; null when unknown. */
    public UserInfo findUser(String userId) {
        if (userId == null)
            return null;
        List<UsersBase> users = queryWhereEq("Id", userId);
        if (users.isEmpty())
            return null;
        List<String> roles = roleNames(userId);
        return BeanConverter.toUserInfo(users.get(0), roles.toArray(new String[0]));
    }

    /** The ids of the list that belong to teachers. */
    public List<String> getTeacherIds(List<String> userIds) {
        List<String> ids = new ArrayList<String>();
        if (userIds != null) {
            for (String id : userIds) {
                // Roles compare ignoring case and the loop breaks at the first match, so a user
                // holding Teacher twice is still added once; roles Student and teacher add the id.
                for (String role : roleNames(id)) {
                    if ("Teacher".equalsIgnoreCase(role)) {
                        ids.add(id);
                        break;
                    }
                }
            }
        }
        return ids;
    }
}
