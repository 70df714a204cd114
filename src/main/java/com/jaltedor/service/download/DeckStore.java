/*
 * Stores decks one row per id: save deletes any row with the entity's id, then inserts the entity.
 */
package com.jaltedor.service.download;

import android.content.Context;
import com.vallevel.standard.service.database.bean.DeckBase;

/** Decks (lessons). */
public class DeckStore extends EntityStore<DeckBase> {

    public DeckStore(Context context) {
        super(context, DeckBase.class);
    }

    public boolean save(DeckBase entity) {
        return saveById(entity, entity.getId());
    }
}
