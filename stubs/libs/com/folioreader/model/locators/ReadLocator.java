// Stand-in for the folioreader fork's ReadLocator: a reading position (book and chapter href) as JSON.
package com.folioreader.model.locators;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only the book and chapter, unlike FolioReader's ReadLocator, which also keeps a position
 * inside the chapter.
 */
public class ReadLocator {
    private final String bookId;
    private final String href;

    public ReadLocator(String bookId, String href) {
        this.bookId = bookId;
        this.href = href;
    }

    /** Null for null or unreadable JSON. */
    public static ReadLocator fromJson(String json) {
        if (json == null) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(json);
            return new ReadLocator(object.optString("bookId", null), object.optString("href", null));
        } catch (JSONException e) {
            return null;
        }
    }

    public String toJson() {
        try {
            JSONObject object = new JSONObject();
            object.put("bookId", bookId);
            object.put("href", href);
            return object.toString();
        } catch (JSONException e) {
            return null;
        }
    }

    public String getBookId() {
        return bookId;
    }

    public String getHref() {
        return href;
    }
}
