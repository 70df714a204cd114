/*
 * Base for responses that carry an id and a name.
 */
package com.vallevel.standard.service.database.contract;

import com.google.gson.annotations.Expose;

public class ResponseBase {
    @Expose
    String id;
    String name;

    /**
     * Numbers the two source kinds as 1 and 2.
     */
    public enum SourceType {
        Web(1), SDCard(2);

        public final int value;

        SourceType(int value) {
            this.value = value;
        }
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
