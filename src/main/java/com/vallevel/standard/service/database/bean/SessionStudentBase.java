/*
 * Holds one student's enrolment in a session: the two ids, a completion percentage and two dates.
 * Session reads these rows to count students, find uncompleted ones and check enrolment.
 */
package com.vallevel.standard.service.database.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import java.util.Date;

@DatabaseTable(tableName = "SessionStudent")
public class SessionStudentBase {
    @DatabaseField(columnName = "SessionId")
    private String sessionId;
    @DatabaseField(columnName = "StudentId")
    private String studentId;
    /**
     * Session.GetStudentsOfUncompleted treats any value below 100 as uncompleted. It has a getter
     * but no setter here, so only rows read from the database carry a value.
     */
    @DatabaseField(columnName = "CompletePercentage")
    private int completePercentage;
    @DatabaseField(columnName = "DateAdded")
    private Date dateAdded;
    @DatabaseField(columnName = "DateUpload")
    private Date dateUpload;

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getStudentId() {
        return studentId;
    }

    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }

    public int getCompletePercentage() {
        return completePercentage;
    }

    public void setDateAdded(Date dateAdded) {
        this.dateAdded = dateAdded;
    }
}
