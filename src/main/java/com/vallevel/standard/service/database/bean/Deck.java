/*
 * Deck row that can load its own contents. getDeckContents asks the app's shared DatabaseHelper
 * for the DeckContent rows whose DeckId equals this deck's id.
 */
package com.vallevel.standard.service.database.bean;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.DatabaseTable;
import com.jaltedor.service.download.DatabaseHelper;
import com.vallevel.standard.service.common.Utils;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

@DatabaseTable(tableName = "Deck")
public class Deck extends DeckBase {
    public List<DeckContent> getDeckContents() {
        try {
            Dao<DeckContent, Integer> dao = DatabaseHelper.getHelper(Utils.appContext).getDao(DeckContent.class);
            // No ordering is requested, so rows come back in the database's order, not by
            // Sequence.
            return dao.queryBuilder().where().eq("DeckId", getId()).query();
        } catch (SQLException e) {
            // A failed query is only logged; the caller then gets an empty list instead of an
            // exception.
            e.printStackTrace();
        }
        return new ArrayList<DeckContent>();
    }
}
