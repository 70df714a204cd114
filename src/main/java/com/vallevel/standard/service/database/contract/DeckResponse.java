/*
 * Names a deck and lists the ids of its content items; that list starts empty.
 */
package com.vallevel.standard.service.database.contract;

import java.util.ArrayList;
import java.util.List;

public class DeckResponse {
    String id;
    String name;
    List<String> contentIds = new ArrayList<String>();

    public String getId() {
        return id;
    }

    public List<String> getContentIds() {
        return contentIds;
    }
}
