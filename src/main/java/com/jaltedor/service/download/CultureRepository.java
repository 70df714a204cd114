/*
 * Reads and replaces one school's culture rows through an ORMLite DAO, converting between flat
 * CultureBase rows and CultureGroup objects that hold CultureItem lists. Reading groups the rows
 * by their culture string. Saving deletes the school's rows, then flattens every group's items
 * back into rows. Both paths lowercase the school key before matching the SchoolId column.
 */
package com.jaltedor.service.download;

import android.content.Context;
import android.util.Log;

import com.vallevel.standard.service.database.bean.CultureBase;
import com.vallevel.standard.service.database.contract.BeanConverter;
import com.vallevel.standard.service.database.contract.CultureGroup;
import com.vallevel.standard.service.database.contract.CultureItem;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CultureRepository {

    private Dao<CultureBase, Integer> cultureDao;
    private DatabaseHelper databaseHelper;

    public CultureRepository(Context context){
        try {
            databaseHelper = DatabaseHelper.getInstance(context);
            cultureDao = databaseHelper.getDao(CultureBase.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * A failed query is printed and yields an empty list. schoolName must not be null.
     */
    public List<CultureGroup> getCultureGroups(String schoolName){
        List<CultureBase> cultureBaseList = null;
        try {
            QueryBuilder<CultureBase, Integer> codeQueryBuilder = cultureDao.queryBuilder();
            Where<CultureBase, Integer> where = codeQueryBuilder.where();
            where.eq("SchoolId", schoolName.toLowerCase());
            cultureBaseList = codeQueryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        Map<String, CultureGroup> cultureGroupMap = new HashMap<>();
        if(cultureBaseList != null){
            for(CultureBase gc : cultureBaseList){
                String culture = gc.getCulture();
                CultureGroup p;
                // The first row of a culture builds the group, and every row, that first one
                // included, adds its own item. Rows with cultures A, A, B give group A with two
                // items and group B with one.
                if(cultureGroupMap.containsKey(culture)){
                    p = cultureGroupMap.get(culture);
                } else {
                    p = BeanConverter.toCultureGroup(gc);
                    cultureGroupMap.put(culture, p);
                }
                p.getItems().add(BeanConverter.toCultureItem(gc));
            }
        }

        // Groups come back in HashMap key order, which is not defined.
        List<CultureGroup> list = new ArrayList<>();
        Set<String> keys =  cultureGroupMap.keySet();
        for(String culture : keys){
            list.add(cultureGroupMap.get(culture));
        }
        return list;
    }

    /**
     * A null list returns true without touching the database. Otherwise the result is true only
     * when at least one row is inserted, so groups with no items give false.
     */
    public boolean saveCultureGroups(List<CultureGroup> cultureGroups, String schoolId){
        if(cultureGroups == null) return true;
        try {
            // Existing rows for the school are deleted first so the save replaces them. A failed
            // delete is printed and the save returns false without inserting.
            DeleteBuilder<CultureBase,Integer> deleteBuilder = cultureDao.deleteBuilder();
            deleteBuilder.where().eq("SchoolId", schoolId.toLowerCase());
            Log.d("delete",  "Culture_" + deleteBuilder.delete());
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }

        try {
            List<CultureBase> cultureBaseList = new ArrayList<>();
            for(CultureGroup cultureGroup : cultureGroups){
                for(CultureItem item : cultureGroup.getItems()){
                    // Each item is stored with its group's culture and the lowercased school key,
                    // which getCultureGroups matches on.
                    CultureBase cultureBase = BeanConverter.toCultureBase(item, cultureGroup.getCulture(), schoolId.toLowerCase());
                    cultureBaseList.add(cultureBase);
                }
            }
            int count = cultureDao.create(cultureBaseList);
            return count > 0;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }


}
