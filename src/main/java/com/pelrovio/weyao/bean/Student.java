/*
 * Holds the student record bound from the academic office. It is either filled from the first
 * record of a server reply, or built empty and set field by field before being saved to the
 * profile. Every field is a String exactly as the server sent it, with no parsing or checking.
 */
package com.pelrovio.weyao.bean;

import java.util.List;
import java.util.Map;

/**
 * 绑定的教务处学生信息
 */
public class Student {
    private String stuNumber;
    private String stuName;
    private String birthday;
    private String sex;
    private String schoolYear;
    private String nation;
    private String major;
    private String college;
    private String stuClass;
    private String id;
    private String grade;
    private String stuFrom;
    private String politics;
    private String stuStatus;

    /**
     * Leaves every field null; callers fill only the fields they need and the rest stay null.
     */
    public Student() {
    }

    /** data的第一条记录为学生的各项信息 */
    public Student(List data) {
        // Only the first record is read, so an empty list throws IndexOutOfBoundsException and any
        // further records are ignored.
        Map map = (Map) data.get(0);
        // Each value is cast straight to String. A missing key leaves null, and a number, which
        // Gson gives as a Double, would throw ClassCastException.
        stuNumber = (String) map.get("stuNumber");
        stuName = (String) map.get("stuName");
        birthday = (String) map.get("birthday");
        sex = (String) map.get("sex");
        schoolYear = (String) map.get("schoolYear");
        nation = (String) map.get("nation");
        major = (String) map.get("major");
        college = (String) map.get("college");
        stuClass = (String) map.get("stuClass");
        id = (String) map.get("id");
        grade = (String) map.get("grade");
        stuFrom = (String) map.get("stuFrom");
        politics = (String) map.get("politics");
        stuStatus = (String) map.get("stuStatus");
    }

    /**
     * The getters and setters below are plain field access with no validation, so any string,
     * including null, is accepted.
     */
    public String getStuNumber() {
        return stuNumber;
    }

    public void setStuNumber(String stuNumber) {
        this.stuNumber = stuNumber;
    }

    public String getStuName() {
        return stuName;
    }

    public void setStuName(String stuName) {
        this.stuName = stuName;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getSchoolYear() {
        return schoolYear;
    }

    public void setSchoolYear(String schoolYear) {
        this.schoolYear = schoolYear;
    }

    public String getNation() {
        return nation;
    }

    public void setNation(String nation) {
        this.nation = nation;
    }

    public String getMajor() {
        return major;
    }

    public void setMajor(String major) {
        this.major = major;
    }

    public String getCollege() {
        return college;
    }

    public void setCollege(String college) {
        this.college = college;
    }

    public String getStuClass() {
        return stuClass;
    }

    public void setStuClass(String stuClass) {
        this.stuClass = stuClass;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getStuFrom() {
        return stuFrom;
    }

    public void setStuFrom(String stuFrom) {
        this.stuFrom = stuFrom;
    }

    public String getPolitics() {
        return politics;
    }

    public void setPolitics(String politics) {
        this.politics = politics;
    }

    public String getStuStatus() {
        return stuStatus;
    }

    public void setStuStatus(String stuStatus) {
        this.stuStatus = stuStatus;
    }
}
