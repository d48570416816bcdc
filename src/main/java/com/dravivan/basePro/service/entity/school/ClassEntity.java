package com.dravivan.basePro.service.entity.school;

import java.util.ArrayList;
import java.util.List;

/**
 * A class of a school, with its subjects and the ids of the children (students) in it that
 * belong to the user.
 */
public class ClassEntity {

    private String classId;
    private String schoolId;
    private String className;
    private String scheduleFileId;
    private List<Integer> children = new ArrayList<Integer>();
    private List<String> list = new ArrayList<String>();

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public String getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getScheduleFileId() {
        return scheduleFileId;
    }

    public void setScheduleFileId(String scheduleFileId) {
        this.scheduleFileId = scheduleFileId;
    }

    public List<Integer> getChildren() {
        return children;
    }

    public void setChildren(List<Integer> children) {
        this.children = children;
    }

    public List<String> getList() {
        return list;
    }

    /**
     * Id of the first child in this class, or -1 when there is none.
     */
    public int getFirstChildId() {
        if (children != null && !children.isEmpty() && children.get(0) != null) {
            return children.get(0);
        }
        return -1;
    }
}
