/*
 * Role with an id, a name and a list of role strings. Its toString returns the name, so it prints
 * as that label.
 */
package com.vallevel.domain;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class Role2 {
    @Expose
    private String id;
    @Expose
    private String name;
    @Expose
    private List<String> roleList;

    public String getId() {
        return id;
    }

    public void setRoleList(List<String> roleList) {
        this.roleList = roleList;
    }

    public String getName() {
        return name;
    }

    /**
     * Creates and keeps an empty list when none was set, so the result is never null.
     */
    public List<String> getRoleList() {
        if (roleList == null) {
            roleList = new ArrayList<>();
        }
        return roleList;
    }

    @Override
    public String toString() {
        return getName();
    }
}
