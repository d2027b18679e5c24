/*
 * Plain holder for a class's syllabus record: its class name, a week value kept as text and an
 * integer version number, each read and written through its getter and setter.
 */
package com.pelrovio.weyao.bean;

public class Syllabus {
    private String className;
    private String classWeek;
    private Integer version;

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getClassWeek() {
        return classWeek;
    }

    public void setClassWeek(String classWeek) {
        this.classWeek = classWeek;
    }

    public Integer getVersion() {
        return version;
    }

    public void setVersion(Integer version) {
        this.version = version;
    }
}
