/*
 * Stores topics (Topic) in the local database through EntityStore; save hands each to saveById
 * with its Id.
 */
package com.jaltedor.service.download;

import android.content.Context;
import com.vallevel.standard.service.database.bean.Topic;

/** Topics. */
public class TopicStore extends EntityStore<Topic> {

    public TopicStore(Context context) {
        super(context, Topic.class);
    }

    public boolean save(Topic entity) {
        return saveById(entity, entity.getId());
    }
}
