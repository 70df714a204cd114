package com.tornevio.standard.bean;

import com.vallevel.domain.ClassSummary;

/**
 * A teacher class as api/teacherclass lists it; the same record as the app's ClassSummary.
 */
public class TeacherClassResponse extends ClassSummary {
}
