/*
 * Stores questions (QuestionBase) keyed by their Id through EntityStore: save writes one by its
 * id, and deleteByIds removes those whose Id is in the list.
 */
package com.jaltedor.service.download;

import android.content.Context;
import com.vallevel.standard.service.database.bean.QuestionBase;
import java.util.List;

/** Questions (session contents). */
public class SessionContentStore extends EntityStore<QuestionBase> {

    public SessionContentStore(Context context) {
        super(context, QuestionBase.class);
    }

    public boolean save(QuestionBase entity) {
        return saveById(entity, entity.getId());
    }

    public void deleteByIds(List<String> ids) {
        deleteWhereIn("Id", ids);
    }
}
