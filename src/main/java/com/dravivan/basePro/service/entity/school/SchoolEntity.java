/*
 * Holds a school's id and name together with a list of its classes.
 */
package com.dravivan.basePro.service.entity.school;

import java.util.ArrayList;
import java.util.List;

/**
 * A school with the user's classes in it.
 */
public class SchoolEntity {

    private String schoolId;
    private String schoolName;
    /**
     * Starts empty and has no setter. Classes are added through getClasses, which returns this
     * live list.
     */
    private List<ClassEntity> classes = new ArrayList<ClassEntity>();

    public String getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public List<ClassEntity> getClasses() {
        return classes;
    }
}
