package com.tornevio.standard.bean;

import com.google.gson.annotations.Expose;

/**
 * The white-label registration form: the common one plus gender ("1" male, "0" female) and the
 * church (school) code, which is only used to look the school up.
 */
public class RegRequest extends com.vallevel.domain.RegRequest {
    @Expose
    public String gender;

    public String church;
}
