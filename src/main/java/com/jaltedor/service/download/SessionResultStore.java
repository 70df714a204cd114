/*
 * Stores students (StudentBase) keyed by Id through EntityStore: save writes by id, deleteByIds
 * removes the listed ids, and getResultsBySchool returns the students whose SchoolId matches.
 */
package com.jaltedor.service.download;

import android.content.Context;
import com.vallevel.standard.service.database.bean.StudentBase;
import java.util.List;

/** Students. */
public class SessionResultStore extends EntityStore<StudentBase> {

    public SessionResultStore(Context context) {
        super(context, StudentBase.class);
    }

    public boolean save(StudentBase entity) {
        return saveById(entity, entity.getId());
    }

    public void deleteByIds(List<String> ids) {
        deleteWhereIn("Id", ids);
    }

    public List<StudentBase> getResultsBySchool(String schoolId) {
        return queryWhereEq("SchoolId", schoolId);
    }
}
