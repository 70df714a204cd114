/*
 * Serializable record of whether the item with a given data id has been viewed; both the id and
 * the flag can be changed after construction.
 */
package com.vallevel.domain;

import java.io.Serializable;

public class UnViewFileStatus implements Serializable {

    private String dataId;
    private boolean isView;

    public UnViewFileStatus(String dataId, boolean isView) {
        this.dataId = dataId;
        this.isView = isView;
    }

    public String getDataId() {
        return dataId;
    }

    public boolean isView() {
        return isView;
    }

    public void setDataId(String dataId) {
        this.dataId = dataId;
    }

    public void setView(boolean view) {
        isView = view;
    }
}
