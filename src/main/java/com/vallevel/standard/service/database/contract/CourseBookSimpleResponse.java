/*
 * Holds the summary of a course book as listed for a user, with every field exposed to Gson, and
 * derives status codes from its tag ids that sort it into collections. getCourseBookStatusByTag
 * builds on getCourseBookStatus, and both read only tagIds.
 */
package com.vallevel.standard.service.database.contract;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class CourseBookSimpleResponse {
    @Expose
    String id;
    @Expose
    String ownerId;
    @Expose
    String title;
    @Expose
    String image;
    @Expose
    String description;
    /** The assignment status, e.g. "assigned". */
    @Expose
    String status;
    @Expose
    boolean downloaded;
    @Expose
    List<String> tagIds = new ArrayList<String>();

    /**
     * Compared against a collection's id, ignoring case, in getCourseBookStatusByTag.
     */
    public static final String Id_Uncategorized_Collection = "00000000-0000-0000-0000-000000000001";
    public static final String Id_All_Collection = "00000000-0000-0000-0000-000000000000";

    /** The same book of another owner is another entry. */
    public String getUuId() {
        // Id "AB" with ownerId "Cd" gives "ab_cd", so the same book held by two owners yields two
        // keys.
        return (id + "_" + ownerId).toLowerCase();
    }

    /** 11: the book carries tags, 10: it carries none. */
    public int getCourseBookStatus() {
        return tagIds != null && tagIds.size() > 0 ? 11 : 10;
    }

    /** 22: the book carries the tag; 21: an untagged book and the uncategorized collection; 20: else. */
    public int getCourseBookStatusByTag(CollectionItem tag) {
        if (tagIds != null) {
            // Tag ids match ignoring case: tagIds ["A1"] and a tag whose id is "a1" give 22.
            for (String tagId : tagIds) {
                if (tagId.equalsIgnoreCase(tag.getId()))
                    return 22;
            }
        }
        // Reached only when no tag matched; a book with null or empty tagIds under the
        // uncategorized collection gives 21, while a tagged book there gives 20.
        if (getCourseBookStatus() == 10 && Id_Uncategorized_Collection.equalsIgnoreCase(tag.getId()))
            return 21;
        return 20;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public String getStatus() {
        return status;
    }

    public boolean isDownloaded() {
        return downloaded;
    }
}
