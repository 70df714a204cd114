package com.vallevel.certificate;

import com.google.gson.annotations.Expose;

/**
 * One localized label of a school's resource group (api/resource/group/App): name and text.
 * The list is kept by the application and handed to the session process as JSON.
 */
public class Culture {
    @Expose
    private String name;
    @Expose
    private String value;
}
