/*
 * Describes a tag in a tree, linked to its parent both by parentId and by a parent reference, with
 * its children in a list that starts empty.
 */
package com.vallevel.standard.service.database.contract;

import java.util.ArrayList;
import java.util.List;

public class TagResponse extends TagBase {
    String id;
    String name;
    String code;
    String parentId;
    TagResponse parent;
    List<TagResponse> children = new ArrayList<TagResponse>();

    /** A copy without children. */
    public TagResponse copy() {
        // The copy shares the same parent object and gets its own empty children list, so adding
        // children to the copy leaves the source's list untouched.
        TagResponse tag = new TagResponse();
        tag.id = id;
        tag.name = name;
        tag.code = code;
        tag.parentId = parentId;
        tag.image = image;
        tag.parent = parent;
        return tag;
    }

    public String getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getParentId() {
        return parentId;
    }

    public TagResponse getParent() {
        return parent;
    }

    public List<TagResponse> getChildren() {
        return children;
    }
}
