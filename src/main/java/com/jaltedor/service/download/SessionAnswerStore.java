/*
 * Keeps question-topic rows (QuestionTopicBase) in the local database through EntityStore: save
 * writes a row matched on its QuestionId and TopicId pair, and deleteByIds removes the rows whose
 * QuestionId is listed.
 */
package com.jaltedor.service.download;

import android.content.Context;
import com.vallevel.standard.service.database.bean.QuestionTopicBase;
import java.util.List;

/** Topics of questions. */
public class SessionAnswerStore extends EntityStore<QuestionTopicBase> {

    public SessionAnswerStore(Context context) {
        super(context, QuestionTopicBase.class);
    }

    public boolean save(QuestionTopicBase entity) {
        return replace(entity, new String[]{"QuestionId", "TopicId"}, entity.getQuestionId(), entity.getTopicId());
    }

    public void deleteByIds(List<String> ids) {
        deleteWhereIn("QuestionId", ids);
    }
}
