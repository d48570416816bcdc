/*
 * Keeps a department's id, name and staff list. The list is created empty with the object and has
 * no setter, so staff are added through the list that getStuffs returns.
 */
package com.dravivan.basePro.service.entity.department;

import com.dravivan.basePro.service.entity.UserEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * A department of the user's enterprise with its staff.
 */
public class DepartmentEntity {

    private String departmentId;
    private String departmentName;
    private List<UserEntity> stuffs = new ArrayList<UserEntity>();

    public String getDepartmentId() {
        return departmentId;
    }

    public void setDepartmentId(String departmentId) {
        this.departmentId = departmentId;
    }

    public String getDepartmentName() {
        return departmentName;
    }

    public void setDepartmentName(String departmentName) {
        this.departmentName = departmentName;
    }

    /**
     * Returns the held list itself, not a copy, so additions by the caller change this department.
     */
    public List<UserEntity> getStuffs() {
        return stuffs;
    }
}
