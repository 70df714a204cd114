/*
 * A ContentStatus plus the content body, whether recording is allowed, and its child contents,
 * which form a tree.
 */
package com.vallevel.standard.service.database.contract;

import java.util.ArrayList;
import java.util.List;

public class ContentDetail extends ContentStatus {
    String body;
    boolean canRecord;
    List<ContentDetail> children = new ArrayList<ContentDetail>();
}
