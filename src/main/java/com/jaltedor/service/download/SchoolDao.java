/*
 * Reads and writes School rows through an ORMLite Dao that the constructor gets from
 * DatabaseHelper. Lookups and deletes by school id lowercase the id. saveSchool instead deletes by
 * the bean's own id and then inserts. updateSchool writes only when the name or either icon string
 * differs. deleteSchool removes a school only once no course book, session or session result still
 * points to it. Each SQLException is printed, and the method then returns null or false.
 */
package com.jaltedor.service.download;

import android.content.Context;
import android.util.Log;

import com.vallevel.standard.service.database.bean.CourseBookBase;
import com.vallevel.standard.service.database.bean.School;
import com.vallevel.standard.service.database.bean.SessionBase;
import com.vallevel.standard.service.database.contract.BeanConverter;
import com.vallevel.standard.service.database.contract.SchoolBaseInfo;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.sql.SQLException;
import java.util.List;

public class SchoolDao {
    private Context context;
    private DatabaseHelper dbHelper;
    private Dao<School, Integer> schoolDao;

    public SchoolDao(Context context) {
        this.context = context;
        try {
            // If getHelper or getDao throws, the error is only printed and schoolDao stays unset.
            dbHelper = DatabaseHelper.getHelper(context);
            schoolDao = dbHelper.getDao(School.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public School findSchool(String schoolId) {
        School school = null;
        try {
            // The id is lowercased before matching, so a row stored with uppercase letters in Id
            // is not found here. queryForFirst yields null when nothing matches.
            school = schoolDao.queryBuilder().where().eq("Id", schoolId.toLowerCase()).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return school;
    }

    public boolean saveSchool(School school) {
        try {
            DeleteBuilder<School, Integer> stmtDelete = schoolDao.deleteBuilder();
            // This acts as a replace: the old row is deleted by the bean's id as given, not
            // lowercased. A failed delete returns false without the create.
            stmtDelete.where().eq("Id", school.getId());

            Log.d("delete", "School_" + stmtDelete.delete());
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }

        try {
            // create returns the number of rows inserted, so only a positive count reports
            // success.
            int n = schoolDao.create(school);

            if (n > 0)
                return true;
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return false;
    }

    public boolean updateSchool(SchoolBaseInfo si) {
        boolean ret = false;
        if (si == null)
            return ret;

        School school = findSchool(si.getSchoolId());
        if (school != null) {

            // Null values on either side are turned into "" before comparing, so a stored null and
            // an incoming "" count as equal and cause no write.
            String e1 = school.getBottomIcons();
            e1 = (e1 == null ? "" : e1);
            String e2 = school.getTopIcons();
            e2 = (e2 == null ? "" : e2);
            String e3 = school.getSchoolName();
            e3 = (e3 == null ? "" : e3);
            String a1 = si.getBottomIcons();
            a1 = (a1 == null ? "" : a1);
            String a2 = si.getTopIcons();
            a2 = (a2 == null ? "" : a2);
            String a3 = si.getSchoolName();
            a3 = (a3 == null ? "" : a3);

            // One differing field is enough to overwrite all three fields and the update date. The
            // normalized values are the ones stored, so a null from si is saved as "".
            if (!e1.equals(a1) || !e2.equals(a2) || !e3.equals(a3)) {
                school.setTopIcons(a2);
                school.setBottomIcons(a1);
                school.setSchoolName(a3);
                school.setDateUpdated(si.getDateUpdated());
                try {
                    int n = schoolDao.update(school);
                    if (n > 0) {
                        ret = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return ret;
    }

    public boolean deleteSchool(String schoolId, String ignoredCourseBookId) {
        // check school is referenced by other course books
        CourseBookCleaner cleaner = new CourseBookCleaner(context);
        List<CourseBookBase> courseBooks = cleaner.getCourseBooksBySchool(schoolId);
        for (CourseBookBase courseBook : courseBooks) {
            // Ids are compared ignoring case. Any course book of this school other than
            // ignoredCourseBookId keeps the school.
            if (!courseBook.getId().equalsIgnoreCase(ignoredCourseBookId))
                return false;
        }

        // check school is referenced by sessions
        SessionService sessionService = new SessionService(context);
        List<SessionBase> sessions = sessionService.getSessionsBySchool(schoolId);
        for (SessionBase session : sessions) {
            // Session ids are checked against the same ignoredCourseBookId value.
            if (!session.getId().equalsIgnoreCase(ignoredCourseBookId))
                return false;
        }

        // check school is referenced by session results
        SessionResultStore sessionResultStore = new SessionResultStore(context);
        // Any stored result for the school blocks deletion, with no exception for an ignored id.
        if (sessionResultStore.getResultsBySchool(schoolId).size() > 0)
            return false;

        boolean ret = false;
        try {
            DeleteBuilder<School, Integer> schoolDeletion = schoolDao.deleteBuilder();
            schoolDeletion.where().eq("Id", schoolId.toLowerCase());
            // Returns true only when at least one row was actually deleted.
            if (schoolDeletion.delete() > 0)
                ret = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    public SchoolBaseInfo findContract(String schoolId)
    {
        School school = findSchool(schoolId);
        // school may be null here when no row matched, and it is handed to the converter as is.
        return BeanConverter.toSchoolBaseInfo(school);
    }
}
