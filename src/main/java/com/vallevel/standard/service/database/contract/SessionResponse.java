/*
 * Describes one session as the service returns it: code, status, type, visibility, group type,
 * owners, dates, display and meeting settings, completion, and its deck, group and class links.
 * The int fields status, type, sessionVisibility and groupType hold the value numbers of the
 * nested enums, and getSessionType maps type back to its enum. A custom adapter lets type arrive
 * as either a number or a SessionType name, and buildUrl joins a base URL with relative paths.
 */
package com.vallevel.standard.service.database.contract;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SessionResponse extends ResponseBase {
    @Expose
    String sessionCode;
    int status;
    /**
     * Exposed and read through TypeValue, so JSON may carry 2 or "SelfPaced" and both store 2.
     */
    @Expose
    @JsonAdapter(TypeValue.class)
    int type;
    int sessionVisibility;
    int groupType;
    String ownerId;
    String teacherId;
    String schoolId;
    String courseBookId;
    Date startDate;
    Date endDate;
    @Expose
    String orientation;
    float percentPassed;
    /**
     * Reads either key name but always writes allowEditAfterSubmit.
     */
    @SerializedName(value = "allowEditAfterSubmit", alternate = "isAllowEditAfterSubmit")
    boolean allowEditAfterSubmit;
    boolean displayUserIcon;
    String clientShowResult;
    boolean useZoom;
    String zoomMeetingID;
    String zoomMeetingPwd;
    boolean downloadFileSuccess;
    /**
     * ResponseMapper fills this only when its completion flag is set and one of the session's
     * students matches the user.
     */
    int completePercentage;
    String contentId;
    ContentInfo content;
    List<String> studentIds = new ArrayList<String>();
    DeckResponse deck;
    GroupResponse group;
    ClassGroupResponse classGroup;
    TeacherClassResponse2 teacherClass;

    public enum SessionStatus {
        Active(1), Completed(2);

        public final int value;

        SessionStatus(int value) {
            this.value = value;
        }
    }

    /**
     * The type as its value (a package's 2) or by name, as the local service's lesson reply names it
     * ("SelfPaced") for the app and the service program alike; written as its value.
     */
    static class TypeValue extends TypeAdapter<Integer> {
        @Override
        public void write(JsonWriter out, Integer value) throws IOException {
            out.value(value);
        }

        @Override
        public Integer read(JsonReader in) throws IOException {
            // A string token is looked up by SessionType name, and a name matching no constant
            // throws IllegalArgumentException; any other token is read as an int.
            return in.peek() == JsonToken.STRING ? SessionType.valueOf(in.nextString()).value : in.nextInt();
        }
    }

    public enum SessionType {
        Interactive(1), SelfPaced(2);

        public final int value;

        SessionType(int value) {
            this.value = value;
        }
    }

    public enum SessionVisibility {
        Private(1), AllowReg(2), PublicWithPwd(4);

        public final int value;

        SessionVisibility(int value) {
            this.value = value;
        }
    }

    public enum SessionGroupType {
        StudentGroup(1), Class(2), ClassGroup(3);

        public final int value;

        SessionGroupType(int value) {
            this.value = value;
        }
    }

    /** The course content items a session of a package shows. */
    public static class ContentInfo {
        List<String> itemIds = new ArrayList<String>();

        public List<String> getItemIds() {
            return itemIds;
        }
    }

    /** Joins a base URL and a relative path with one slash; empty paths stay empty. */
    public static String buildUrl(String baseUrl, String path) {
        // Null paths, empty paths and paths starting with "http" come back unchanged.
        if (path == null || path.length() == 0 || path.startsWith("http"))
            return path;
        if (baseUrl == null)
            baseUrl = "";
        // A single trailing slash is dropped so the join never doubles it: "base/" with "a/b"
        // gives "base/a/b", and a null base with "a" gives "/a".
        if (baseUrl.endsWith("/"))
            baseUrl = baseUrl.substring(0, baseUrl.length() - 1);
        return baseUrl + (path.startsWith("/") ? path : "/" + path);
    }

    public String getSessionId() {
        return getId();
    }

    public String getSessionCode() {
        return sessionCode;
    }

    /** type holds the SessionType value. */
    public SessionType getSessionType() {
        // Any value matching neither constant, such as 0, falls back to Interactive.
        for (SessionType t : SessionType.values()) {
            if (t.value == type)
                return t;
        }
        return SessionType.Interactive;
    }

    public String getOrientation() {
        return orientation;
    }

    public void setTeacherId(String teacherId) {
        this.teacherId = teacherId;
    }

    public String getContentId() {
        return contentId;
    }

    public ContentInfo getContent() {
        return content;
    }

    public List<String> getStudentIds() {
        return studentIds;
    }

    public DeckResponse getDeck() {
        return deck;
    }

    public GroupResponse getGroup() {
        return group;
    }

    public ClassGroupResponse getClassGroup() {
        return classGroup;
    }

    public TeacherClassResponse2 getTeacherClass() {
        return teacherClass;
    }
}
