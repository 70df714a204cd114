/*
 * An OptionReport that also lists the names of the students who picked that option; the list is
 * stored by reference, as passed.
 */
package com.vallevel.standard.service.database.contract;

import java.util.List;

public class ChoiceOptionReport extends OptionReport {
    List<String> studentNames;

    public void setStudentNames(List<String> studentNames) {
        this.studentNames = studentNames;
    }
}
