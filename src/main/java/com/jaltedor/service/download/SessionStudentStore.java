/*
 * Keeps deck-content rows (DeckContentBase): save writes a row matched on its DeckId and ContentId
 * pair, while deleteByIds matches ContentId, so a listed content is removed from the decks that
 * hold it.
 */
package com.jaltedor.service.download;

import android.content.Context;
import com.vallevel.standard.service.database.bean.DeckContentBase;
import java.util.List;

/** Contents of decks. */
public class SessionStudentStore extends EntityStore<DeckContentBase> {

    public SessionStudentStore(Context context) {
        super(context, DeckContentBase.class);
    }

    public boolean save(DeckContentBase entity) {
        return replace(entity, new String[]{"DeckId", "ContentId"}, entity.getDeckId(), entity.getContentId());
    }

    public void deleteByIds(List<String> ids) {
        deleteWhereIn("ContentId", ids);
    }
}
