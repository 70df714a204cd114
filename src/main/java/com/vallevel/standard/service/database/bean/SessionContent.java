/*
 * Resolves a SessionContent row's ContentId to its Question through Question.findById; gives null
 * when nothing matches.
 */
package com.vallevel.standard.service.database.bean;

import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "SessionContent")
public class SessionContent extends SessionContentBase {
    public Question getContentObj() {
        return Question.findById(getContentId());
    }
}
