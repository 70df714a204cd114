/*
 * Owns the single OrmLite SQLite helper. The stores and the cleaner get their DAOs from it. Every
 * table operation runs over the same TABLES list. onCreate creates all the tables. onUpgrade drops
 * and recreates them. prepareImport opens the database and makes sure each table exists before an
 * import. clearAll empties the tables but keeps them.
 */
package com.jaltedor.service.download;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.vallevel.standard.service.database.bean.AnswerBase;
import com.vallevel.standard.service.database.bean.ClassGroupBase;
import com.vallevel.standard.service.database.bean.CourseBookBase;
import com.vallevel.standard.service.database.bean.CourseBookLessonBase;
import com.vallevel.standard.service.database.bean.CourseBookTagBase;
import com.vallevel.standard.service.database.bean.CourseBookTeacherBase;
import com.vallevel.standard.service.database.bean.CultureBase;
import com.vallevel.standard.service.database.bean.DeckBase;
import com.vallevel.standard.service.database.bean.DeckContentBase;
import com.vallevel.standard.service.database.bean.DownloadProgressBase;
import com.vallevel.standard.service.database.bean.DownloadProgressDetailBase;
import com.vallevel.standard.service.database.bean.Grade;
import com.vallevel.standard.service.database.bean.GroupBase;
import com.vallevel.standard.service.database.bean.Profile;
import com.vallevel.standard.service.database.bean.QuestionBase;
import com.vallevel.standard.service.database.bean.QuestionGradeBase;
import com.vallevel.standard.service.database.bean.QuestionTopicBase;
import com.vallevel.standard.service.database.bean.Role;
import com.vallevel.standard.service.database.bean.School;
import com.vallevel.standard.service.database.bean.SessionBase;
import com.vallevel.standard.service.database.bean.SessionContentBase;
import com.vallevel.standard.service.database.bean.SessionRecordingBase;
import com.vallevel.standard.service.database.bean.SessionStudentBase;
import com.vallevel.standard.service.database.bean.SessionStudentHistoryBase;
import com.vallevel.standard.service.database.bean.StudentBase;
import com.vallevel.standard.service.database.bean.Subject;
import com.vallevel.standard.service.database.bean.TagBase;
import com.vallevel.standard.service.database.bean.TeacherBase;
import com.vallevel.standard.service.database.bean.TeacherClassBase;
import com.vallevel.standard.service.database.bean.Topic;
import com.vallevel.standard.service.database.bean.UserRoleBase;
import com.vallevel.standard.service.database.bean.UsersBase;

import java.sql.SQLException;

/**
 * The service's offline database: one table per stored bean; a bean and its Base class share
 * the table.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
    // The file that the settings' Export copies out (LoginWebActivity.initWebView).
    private static final String DATABASE_NAME = "test3.db";
    /**
     * Any change of version runs onUpgrade, which drops every table and recreates it empty, so all
     * stored data is lost.
     */
    private static final int DATABASE_VERSION = 5;

    /**
     * Each stored bean class must appear here. Creation, upgrade, import preparation and clearing
     * all loop over this array, and a class left out gets no table.
     */
    private static final Class<?>[] TABLES = {
            AnswerBase.class, ClassGroupBase.class, CourseBookBase.class, CourseBookLessonBase.class,
            CourseBookTagBase.class, CourseBookTeacherBase.class, CultureBase.class, DeckBase.class,
            DeckContentBase.class, DownloadProgressBase.class, DownloadProgressDetailBase.class, Grade.class,
            GroupBase.class, Profile.class, QuestionBase.class, QuestionGradeBase.class, QuestionTopicBase.class,
            Role.class, School.class, SessionBase.class, SessionContentBase.class, SessionRecordingBase.class,
            SessionStudentBase.class, SessionStudentHistoryBase.class, StudentBase.class, Subject.class,
            TagBase.class, TeacherBase.class, TeacherClassBase.class, Topic.class, UserRoleBase.class,
            UsersBase.class
    };

    /**
     * Created once and shared. getHelper builds it from the application context so no activity is
     * held, and it is synchronized so two threads cannot create two helpers.
     */
    private static DatabaseHelper instance;

    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static synchronized DatabaseHelper getHelper(Context context) {
        if (instance == null)
            instance = new DatabaseHelper(context.getApplicationContext());
        return instance;
    }

    /**
     * Same instance as getHelper.
     */
    public static DatabaseHelper getInstance(Context context) {
        return getHelper(context);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        createTables(connectionSource);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            // Dropping ignores missing tables. A SQLException ends the loop, and tables not yet
            // dropped keep their rows, because createTables only adds tables that are missing.
            for (Class<?> table : TABLES)
                TableUtils.dropTable(connectionSource, table, true);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        createTables(connectionSource);
    }

    private void createTables(ConnectionSource connectionSource) {
        try {
            for (Class<?> table : TABLES)
                TableUtils.createTableIfNotExists(connectionSource, table);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /** Opens (and on first use creates) the database. */
    public void open() {
        getWritableDatabase();
    }

    /** Makes sure every table exists before downloaded data is written. */
    public void prepareImport() {
        open();
        // Runs the same create-if-missing pass as onCreate, for tables missing from a database
        // that already exists.
        createTables(getConnectionSource());
    }

    /** Empties every table. */
    public void clearAll() {
        try {
            // Deletes rows only; the schema stays. An error stops at the failing table.
            for (Class<?> table : TABLES)
                TableUtils.clearTable(getConnectionSource(), table);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
