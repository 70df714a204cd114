/*
 * Deck table row with the columns inherited from SchoolNamedRow and nothing added.
 */
package com.vallevel.standard.service.database.bean;

import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "Deck")
public class DeckBase extends SchoolNamedRow {
}
