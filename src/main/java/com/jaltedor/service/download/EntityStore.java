/*
 * Gives each store its DAO from the shared helper and the common operations built on it. replace
 * deletes by key columns and then inserts, and saveById uses it with the Id column. There are also
 * deletes by one value or by a list of values, and a query by one value. Failures are printed and
 * come back as false, a skipped action, or an empty list, never as an exception.
 */
package com.jaltedor.service.download;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/** Shared work of the stores: replace a row by its key columns, delete and list by a column. */
abstract class EntityStore<T> {
    protected final Context context;
    protected Dao<T, Integer> dao;

    EntityStore(Context context, Class<T> type) {
        this.context = context;
        try {
            // If getDao throws, the error is only printed and dao stays null.
            dao = DatabaseHelper.getHelper(context).getDao(type);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /** Deletes the rows whose key columns hold the values given, then stores the entity unless the delete failed. */
    protected boolean replace(T entity, String[] columns, Object... values) {
        try {
            DeleteBuilder<T, Integer> deleteBuilder = dao.deleteBuilder();
            Where<T, Integer> where = deleteBuilder.where();
            // Columns and values pair by index and are joined with AND, so values needs at least
            // as many entries as columns. For example, columns {"CourseBookId","TagId"} with
            // values ("b1","t2") deletes rows where CourseBookId = "b1" and TagId = "t2". The
            // values are used as given, not lower-cased.
            for (int i = 0; i < columns.length; i++) {
                if (i > 0)
                    where.and();
                where.eq(columns[i], values[i]);
            }
            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
            // A failed delete skips the insert, so the row is never doubled.
            return false;
        }
        try {
            // True when create reports at least one row inserted.
            return dao.create(entity) > 0;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    protected boolean saveById(T entity, String id) {
        return replace(entity, new String[]{"Id"}, id);
    }

    protected void deleteWhereEq(String column, String value) {
        if (value == null)
            return;
        try {
            DeleteBuilder<T, Integer> deleteBuilder = dao.deleteBuilder();
            // The value is lower-cased, so only stored values in lower case match. deleteWhereEq
            // with "ABC" removes rows holding "abc" but not "ABC". A null value deletes nothing.
            deleteBuilder.where().eq(column, value.toLowerCase());
            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    protected void deleteWhereIn(String column, List<String> values) {
        if (values == null || values.isEmpty())
            return;
        try {
            DeleteBuilder<T, Integer> deleteBuilder = dao.deleteBuilder();
            // Values are matched as given; a null or empty list skips the query entirely.
            deleteBuilder.where().in(column, values);
            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    protected List<T> queryWhereEq(String column, String value) {
        if (value != null) {
            try {
                // Lower-cased like deleteWhereEq; a null value or an error yields a new empty
                // list.
                return dao.queryBuilder().where().eq(column, value.toLowerCase()).query();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return new ArrayList<T>();
    }
}
