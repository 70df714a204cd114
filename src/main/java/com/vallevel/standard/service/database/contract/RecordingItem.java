/*
 * Describes one session recording: its id, content id, recording type and URL path, with getters
 * for the type and the URL.
 */
package com.vallevel.standard.service.database.contract;

import com.vallevel.standard.service.database.enums.EnumType.EnumSessionRecordType;

public class RecordingItem {
    String id;
    String contentId;
    EnumSessionRecordType type;
    String url;

    public EnumSessionRecordType getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }
}
