/*
 * Models a user of the school module, with a role string and a tree of schools, each holding
 * classes, each holding child ids, and answers lookups over that tree. The role checks read '1'
 * flags at positions 0, 1 and 2 of the character string. The lookups walk schools, then classes,
 * then children in list order and return the first match. The overloads that take an int child id
 * skip null entries at every level; the String overloads do not check for nulls. The name and
 * children getters look only at the first school and its first class, and getSchoolName may query
 * SchoolTable to fill in a missing name and store it on that school.
 */
package com.dravivan.basePro.service.entity.school;

import android.text.TextUtils;

import com.dravivan.basePro.service.database.school.SchoolTable;
import com.lanmenix.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class SchoolUser {

    private int        userId;

    private String     character;

    private String     nickName;

    private int        head;

    private String     phone;

    /**
     * Starts empty; setSchools can replace it with null, which the int-based lookups and the
     * first-entry getters handle by returning 0 or null.
     */
    private List<SchoolEntity> schools = new ArrayList<SchoolEntity>();

    public SchoolUser() {
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getCharacter() {
        return character;
    }

    public void setCharacter(String character) {
        this.character = character;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public int getHead() {
        return head;
    }

    public void setHead(int head) {
        this.head = head;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public List<SchoolEntity> getSchools() {
        return schools;
    }

    public void setSchools(List<SchoolEntity> schools) {
        // A null list is only logged and is then stored anyway.
        if(null == schools){
            LogUtil.d("schools --- null");
        }
        this.schools = schools;
    }

    /**
     * Treats character as a string of '0'/'1' flags: "110" makes the user a teacher and a parent
     * but not a student. Each call writes the string to the debug log.
     */
    public boolean isTeacher(){
        LogUtil.d(getClass().getSimpleName(),"character --- " + character);
        return  !TextUtils.isEmpty(character) && character.charAt(0)
                == '1';
    }

    public boolean isParent(){
        // The length check keeps charAt in range: a one-character string such as "1" gives false
        // here instead of throwing.
        return  !TextUtils.isEmpty(character) && character.length() >= 2 && character.charAt(1)
                == '1';
    }

    public boolean isStudent(){
        return  !TextUtils.isEmpty(character) && character.length() >= 3 && character.charAt(2) == '1';
    }

    /**
     * Returns the first class whose id equals classId, searching schools and then classes in list
     * order, or null when there is no match.
     */
    public ClassEntity findClass(String classId) {
        for (SchoolEntity schoolEntity : schools) {
            List<ClassEntity> classEntities = schoolEntity
                    .getClasses();
            for (ClassEntity entity : classEntities) {
                if (entity.getClassId().equals(classId)) {
                    return entity;
                }
            }
        }
        return null;
    }

    /**
     * Only the first class with a matching id counts, and its first child id is returned. The
     * result 0 stands for "none found", so a real child id of 0 cannot be told apart from a miss.
     */
    public int findChild(String classId) {
        for (SchoolEntity schoolEntity : schools) {
            List<ClassEntity> classEntities = schoolEntity
                    .getClasses();
            for (ClassEntity entity : classEntities) {
                if (entity.getClassId().equals(classId)) {
                    List<Integer> children = entity.getChildren();
                    if(null != children && !children.isEmpty()){
                        return children.get(0);
                    }

                    // first matching class decides the result
                    return 0;
                }
            }
        }
        return 0;
    }

    /**
     * Acts as a membership test: it returns childId itself if any class in any school lists it,
     * else 0. For example, findChild(7) returns 7 as soon as some class's children contain 7.
     */
    public int findChild(int childId) {
        if(null == schools){
            return 0;
        }
        for (int i = 0; i < schools.size(); i++) {
            SchoolEntity entity = schools.get(i);
            if(null == entity){
                continue;
            }

            List<ClassEntity> classes = entity.getClasses();
            if(null == classes){
                continue;
            }

            for (int j = 0; j < classes.size(); j++) {
                ClassEntity classEntity  = classes.get(j);
                if(null == classEntity){
                    continue;
                }

                List<Integer> children = classEntity.getChildren();
                if(null == children){
                    continue;
                }

                for (int k = 0; k < children.size(); k++) {
                    Integer child = children.get(k);
                    if(null == child){
                        continue;
                    }

                    // Comparing an int with an Integer unboxes the Integer, so this is a numeric
                    // comparison rather than a comparison of object identity.
                    if(childId == child){
                        return child;
                    }
                }
            }
        }

        return 0;
    }

    /**
     * Walks the same tree as findChild(int) but returns the school that holds the first class
     * listing the child, or null.
     */
    public SchoolEntity findSchool(int childId) {
        if(null == schools){
            return null;
        }
        for (int i = 0; i < schools.size(); i++) {
            SchoolEntity entity = schools.get(i);
            if(null == entity){
                continue;
            }

            List<ClassEntity> classes = entity.getClasses();
            if(null == classes){
                continue;
            }

            for (int j = 0; j < classes.size(); j++) {
                ClassEntity classEntity  = classes.get(j);
                if(null == classEntity){
                    continue;
                }

                List<Integer> children = classEntity.getChildren();
                if(null == children){
                    continue;
                }

                for (int k = 0; k < children.size(); k++) {
                    Integer child = children.get(k);
                    if(null == child){
                        continue;
                    }

                    if(childId == child){
                        return entity;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Same walk again, returning the first class whose children include childId, or null.
     */
    public ClassEntity findClass(int childId) {
        if(null == schools){
            return null;
        }
        for (int i = 0; i < schools.size(); i++) {
            SchoolEntity entity = schools.get(i);
            if(null == entity){
                continue;
            }

            List<ClassEntity> classes = entity.getClasses();
            if(null == classes){
                continue;
            }

            for (int j = 0; j < classes.size(); j++) {
                ClassEntity classEntity  = classes.get(j);
                if(null == classEntity){
                    continue;
                }

                List<Integer> children = classEntity.getChildren();
                if(null == children){
                    continue;
                }

                for (int k = 0; k < children.size(); k++) {
                    Integer child = children.get(k);
                    if(null == child){
                        continue;
                    }

                    if(childId == child){
                        return classEntity;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Reads only schools[0].classes[0]; a user in several classes gets the first class's name, and
     * any null or empty level gives null.
     */
    public String getClassName(){
        if(null != schools && !schools.isEmpty()){
            SchoolEntity schoolEntity = schools.get(0);
            if(null != schoolEntity){
                List<ClassEntity> classEntities = schoolEntity.getClasses();
                if(null != classEntities && !classEntities.isEmpty()){
                    ClassEntity classEntity = classEntities.get(0);
                    if(null != classEntity){
                        return classEntity.getClassName();
                    }
                }
            }
        }

        return null;
    }

    public String getSchoolName(){
        if(null != schools && !schools.isEmpty()){
            SchoolEntity schoolEntity = schools.get(0);
            if(null != schoolEntity){
                // Fills the name lazily: if the school has an id but no name, it is read from
                // SchoolTable and written back, so later calls skip the query. If the query
                // returns an empty name, the next call queries again.
                if(!TextUtils.isEmpty(schoolEntity.getSchoolId()) && TextUtils.isEmpty(schoolEntity.getSchoolName())){
                    String schoolName = SchoolTable.getInstance().querySchoolName(schoolEntity.getSchoolId());
                    schoolEntity.setSchoolName(schoolName);
                }
                return schoolEntity.getSchoolName();
            }
        }

        return null;
    }

    /**
     * Returns the first class's own list rather than a copy, so changes made by the caller show up
     * in the entity; it is null when any level is missing.
     */
    public List<Integer> getChildren(){
        if(null != schools && !schools.isEmpty()){
            SchoolEntity schoolEntity = schools.get(0);
            if(null != schoolEntity){
                List<ClassEntity> classEntities = schoolEntity.getClasses();
                if(null != classEntities && !classEntities.isEmpty()){
                    ClassEntity classEntity = classEntities.get(0);
                    if(null != classEntity){
                        return classEntity.getChildren();
                    }
                }
            }
        }

        return null;
    }

    @Override
    public String toString() {
        return "SchoolUser [userId=" + userId + ", character=" + character + ", nickName=" + nickName + ", head=" + head + ", phone=" + phone + ", schools=" + schools + "]";
    }

}
