package com.dravivan.basePro.service.entity.school;

import java.util.ArrayList;
import java.util.List;

/**
 * School details of one user: the user's own role, and the schools, classes and children linked
 * to that user.
 */
public class SchoolUserExtrasInfo {

    private SchoolUser self;

    private List<SchoolEntity> schools = new ArrayList<SchoolEntity>();

    private List<ClassEntity> classes = new ArrayList<ClassEntity>();

    private List<SchoolUser> children = new ArrayList<SchoolUser>();

    public SchoolUser getself() {
        return self;
    }

    public void setself(SchoolUser self) {
        this.self = self;
    }

    public List<SchoolEntity> getSchools() {
        return schools;
    }

    public List<ClassEntity> getClasses() {
        return classes;
    }

    public List<SchoolUser> getChildren() {
        return children;
    }
}
