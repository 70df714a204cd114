package com.vallevel.domain;

import com.google.gson.annotations.Expose;

/**
 * A school found by registration code (api/school/{code}); the reset-password reply carries the
 * school's contact text in contractStr.
 */
public class ChannelSchoolResponse {
    @Expose
    private String id;
    @Expose
    private String schoolName;
    @Expose
    private String churchDefaultClassId;
    @Expose
    private String contractStr;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public String getChurchDefaultClassId() {
        return churchDefaultClassId;
    }

    public void setChurchDefaultClassId(String churchDefaultClassId) {
        this.churchDefaultClassId = churchDefaultClassId;
    }

    public String getContractStr() {
        return contractStr;
    }
}
