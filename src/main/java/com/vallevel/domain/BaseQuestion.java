package com.vallevel.domain;

/**
 * What the session screen reads of any question when it sets up the attachment tools.
 */
public interface BaseQuestion {
    String getQuestionTypeId();

    EnumType.EnumRecordType getRecordType();
}
