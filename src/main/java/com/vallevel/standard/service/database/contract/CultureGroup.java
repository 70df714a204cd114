/*
 * Groups name and value pairs under one culture string; the item list starts empty.
 */
package com.vallevel.standard.service.database.contract;

import java.util.ArrayList;
import java.util.List;

public class CultureGroup {
    String culture;
    List<CultureItem> items = new ArrayList<CultureItem>();

    public String getCulture() {
        return culture;
    }

    public List<CultureItem> getItems() {
        return items;
    }
}
