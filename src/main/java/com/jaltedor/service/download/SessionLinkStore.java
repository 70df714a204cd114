/*
 * Keeps question-grade rows (QuestionGradeBase) through EntityStore: save writes a row matched on
 * its QuestionId and GradeId pair, and deleteByIds removes the rows whose QuestionId is listed.
 */
package com.jaltedor.service.download;

import android.content.Context;
import com.vallevel.standard.service.database.bean.QuestionGradeBase;
import java.util.List;

/** Grades of questions. */
public class SessionLinkStore extends EntityStore<QuestionGradeBase> {

    public SessionLinkStore(Context context) {
        super(context, QuestionGradeBase.class);
    }

    public boolean save(QuestionGradeBase entity) {
        return replace(entity, new String[]{"QuestionId", "GradeId"}, entity.getQuestionId(), entity.getGradeId());
    }

    public void deleteByIds(List<String> ids) {
        deleteWhereIn("QuestionId", ids);
    }
}
