/*
 * Adds resource paths and a lesson count to the course book summary fields.
 */
package com.vallevel.standard.service.database.contract;

import java.util.List;

public class CourseBookSummary extends CourseBookSimpleResponse {
    List<String> resources;
    int lessonCount;
}
