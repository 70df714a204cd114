package com.vallevel.standard.service.database.contract;

import java.util.ArrayList;
import java.util.List;

/** A page of course book collections (tags): {"items":[...]}. */
public class CollectionListResponse {
    List<CollectionItem> items = new ArrayList<CollectionItem>();

    public List<CollectionItem> getItems() {
        return items;
    }
}
