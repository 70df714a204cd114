/*
 * Holds the columns of one Session row for ORMLite; Session extends it and uses the id and DeckId
 * for its queries. Several settings are plain int codes with no constants defined here, and date
 * columns are stored as java.util.Date. Source type and sequence can only be set through this
 * class.
 */
package com.vallevel.standard.service.database.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import java.util.Date;

@DatabaseTable(tableName = "Session")
public class SessionBase {
    /**
     * The only field marked id = true, so ORMLite treats Id as this table's primary key and uses
     * it for id-based DAO calls such as queryForId, update and delete.
     */
    @DatabaseField(columnName = "Id", id = true)
    private String id;
    @DatabaseField(columnName = "SessionCode")
    private String sessionCode;
    @DatabaseField(columnName = "Name")
    private String name;
    @DatabaseField(columnName = "OwnerId")
    private String ownerId;
    /**
     * Status, Type, SessionVisibility and GroupType are stored as raw ints. This class defines no
     * constants for them and accepts any value.
     */
    @DatabaseField(columnName = "Status")
    private int status;
    @DatabaseField(columnName = "Type")
    private int type;
    @DatabaseField(columnName = "SessionVisibility")
    private int sessionVisibility;
    @DatabaseField(columnName = "GroupType")
    private int groupType;
    @DatabaseField(columnName = "SchoolId")
    private String schoolId;
    @DatabaseField(columnName = "CourseBookId")
    private String courseBookId;
    /**
     * Id of the deck that Session.getDeckObj looks up. When it is null, that method returns null
     * without querying.
     */
    @DatabaseField(columnName = "DeckId")
    private String deckId;
    @DatabaseField(columnName = "GroupId")
    private String groupId;
    @DatabaseField(columnName = "ClassGroupId")
    private String classGroupId;
    @DatabaseField(columnName = "TeacherClassId")
    private String teacherClassId;
    /**
     * Start and end dates are stored independently. Nothing here checks that the start comes
     * before the end, or that either is set.
     */
    @DatabaseField(columnName = "StartDate")
    private Date startDate;
    @DatabaseField(columnName = "EndDate")
    private Date endDate;
    @DatabaseField(columnName = "AllowEditAfterSubmit")
    private boolean allowEditAfterSubmit;
    @DatabaseField(columnName = "DisplayUserIcon")
    private boolean displayUserIcon;
    @DatabaseField(columnName = "ClientShowResult")
    private String clientShowResult;
    /**
     * UseZoom, the meeting id and the meeting password are separate columns. Nothing here ties
     * them together, so a meeting id can be present while the flag is false.
     */
    @DatabaseField(columnName = "UseZoom")
    private boolean useZoom;
    @DatabaseField(columnName = "ZoomMeetingID")
    private String zoomMeetingID;
    @DatabaseField(columnName = "ZoomMeetingPwd")
    private String zoomMeetingPwd;
    @DatabaseField(columnName = "Orientation")
    private String orientation;
    /**
     * Stored as a float with no range check in this class.
     */
    @DatabaseField(columnName = "PercentPassed")
    private float percentPassed;
    /**
     * SourceType and Sequence have setters only. No getter in this class reads them back.
     */
    @DatabaseField(columnName = "SourceType")
    private int sourceType;
    @DatabaseField(columnName = "Sequence")
    private int sequence;
    @DatabaseField(columnName = "DateAdded")
    private Date dateAdded;

    /**
     * Returned unchanged. Session's child queries compare it as is rather than lowercased, unlike
     * Question.findById.
     */
    public String getId() {
        return id;
    }

    /**
     * Because Id is the primary key, changing it on a loaded object makes ORMLite's id-based calls
     * target the row with the new id, not the row it was read from.
     */
    public void setId(String id) {
        this.id = id;
    }

    public String getSessionCode() {
        return sessionCode;
    }

    public void setSessionCode(String sessionCode) {
        this.sessionCode = sessionCode;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSessionVisibility() {
        return sessionVisibility;
    }

    public void setSessionVisibility(int sessionVisibility) {
        this.sessionVisibility = sessionVisibility;
    }

    public int getGroupType() {
        return groupType;
    }

    public void setGroupType(int groupType) {
        this.groupType = groupType;
    }

    public String getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    public String getCourseBookId() {
        return courseBookId;
    }

    public void setCourseBookId(String courseBookId) {
        this.courseBookId = courseBookId;
    }

    public String getDeckId() {
        return deckId;
    }

    public void setDeckId(String deckId) {
        this.deckId = deckId;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getClassGroupId() {
        return classGroupId;
    }

    public void setClassGroupId(String classGroupId) {
        this.classGroupId = classGroupId;
    }

    public String getTeacherClassId() {
        return teacherClassId;
    }

    public void setTeacherClassId(String teacherClassId) {
        this.teacherClassId = teacherClassId;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public boolean isAllowEditAfterSubmit() {
        return allowEditAfterSubmit;
    }

    public void setAllowEditAfterSubmit(boolean allowEditAfterSubmit) {
        this.allowEditAfterSubmit = allowEditAfterSubmit;
    }

    public boolean isDisplayUserIcon() {
        return displayUserIcon;
    }

    public void setDisplayUserIcon(boolean displayUserIcon) {
        this.displayUserIcon = displayUserIcon;
    }

    public String getClientShowResult() {
        return clientShowResult;
    }

    public void setClientShowResult(String clientShowResult) {
        this.clientShowResult = clientShowResult;
    }

    public boolean isUseZoom() {
        return useZoom;
    }

    public void setUseZoom(boolean useZoom) {
        this.useZoom = useZoom;
    }

    public String getZoomMeetingID() {
        return zoomMeetingID;
    }

    public void setZoomMeetingID(String zoomMeetingID) {
        this.zoomMeetingID = zoomMeetingID;
    }

    public String getZoomMeetingPwd() {
        return zoomMeetingPwd;
    }

    public void setZoomMeetingPwd(String zoomMeetingPwd) {
        this.zoomMeetingPwd = zoomMeetingPwd;
    }

    public String getOrientation() {
        return orientation;
    }

    public void setOrientation(String orientation) {
        this.orientation = orientation;
    }

    public float getPercentPassed() {
        return percentPassed;
    }

    public void setPercentPassed(float percentPassed) {
        this.percentPassed = percentPassed;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public Date getDateAdded() {
        return dateAdded;
    }

    public void setDateAdded(Date dateAdded) {
        this.dateAdded = dateAdded;
    }
}
