/*
 * Extends the Student row with a lookup of its UsersBase row, which shares the student's id,
 * through the app-wide DatabaseHelper.
 */
package com.vallevel.standard.service.database.bean;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.DatabaseTable;
import com.jaltedor.service.download.DatabaseHelper;
import com.vallevel.standard.service.common.Utils;
import java.sql.SQLException;

@DatabaseTable(tableName = "Student")
public class Student extends StudentBase {
    public UsersBase getUserObj() {
        try {
            Dao<UsersBase, Integer> dao = DatabaseHelper.getHelper(Utils.appContext).getDao(UsersBase.class);
            // Matches UsersBase.Id exactly against this student's id. Returns null when no user
            // row exists or the query fails.
            return dao.queryBuilder().where().eq("Id", getId()).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }
}
