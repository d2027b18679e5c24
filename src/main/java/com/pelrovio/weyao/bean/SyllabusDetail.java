/*
 * Holds one timetable entry (class, weekday, course name, place, teacher, a from/to range and a
 * week from/to range) and turns raw maps into such entries. parseMapList walks a list of maps,
 * copies the text fields by cast and the numeric fields through a text-to-double-to-int
 * conversion, and returns a new list; toString prints every field.
 */
package com.pelrovio.weyao.bean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SyllabusDetail {
    private String className;
    private Integer courseWeekDay;
    private String courseName;
    private String coursePlace;
    private String courseTeacher;
    private Integer courseFrom;
    private Integer courseTo;
    private Integer courseWeekFrom;
    private Integer courseWeekTo;

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public Integer getCourseWeekDay() {
        return courseWeekDay;
    }

    public void setCourseWeekDay(Integer courseWeekDay) {
        this.courseWeekDay = courseWeekDay;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public String getCoursePlace() {
        return coursePlace;
    }

    public void setCoursePlace(String coursePlace) {
        this.coursePlace = coursePlace;
    }

    public String getCourseTeacher() {
        return courseTeacher;
    }

    public void setCourseTeacher(String courseTeacher) {
        this.courseTeacher = courseTeacher;
    }

    public Integer getCourseFrom() {
        return courseFrom;
    }

    public void setCourseFrom(Integer courseFrom) {
        this.courseFrom = courseFrom;
    }

    public Integer getCourseTo() {
        return courseTo;
    }

    public void setCourseTo(Integer courseTo) {
        this.courseTo = courseTo;
    }

    public Integer getCourseWeekFrom() {
        return courseWeekFrom;
    }

    public void setCourseWeekFrom(Integer courseWeekFrom) {
        this.courseWeekFrom = courseWeekFrom;
    }

    public Integer getCourseWeekTo() {
        return courseWeekTo;
    }

    public void setCourseWeekTo(Integer courseWeekTo) {
        this.courseWeekTo = courseWeekTo;
    }

    /**
     * Builds one new entry per map, in input order, and never reads or changes this instance, so
     * any throwaway instance can serve as the caller. An empty list gives an empty list; a null
     * list throws NullPointerException at the loop.
     */
    public List<SyllabusDetail> parseMapList(List<Map> data){
        List<SyllabusDetail> syllabusDetailList = new ArrayList<>();
        for (Map map : data) {
            SyllabusDetail syllabusDetail = new SyllabusDetail();
            // Text fields are cast directly: a missing key stays null, but a value that is not a
            // String throws ClassCastException.
            syllabusDetail.setClassName((String) map.get("className"));
            syllabusDetail.setCourseName((String) map.get("courseName"));
            syllabusDetail.setCourseTeacher((String) map.get("courseTeacher"));
            syllabusDetail.setCoursePlace((String) map.get("coursePlace"));
            // Numbers go through text so both integer and decimal values work: 3 and 3.0 become
            // "3" and "3.0", parse to 3.0 and cast to 3, while 2.9 truncates to 2. A missing key
            // concatenates to "null", which makes parseDouble throw NumberFormatException and
            // aborts the whole list.
            syllabusDetail.setCourseWeekDay((int) Double.parseDouble(map.get("courseWeekDay")+""));
            syllabusDetail.setCourseFrom((int) Double.parseDouble(map.get("courseFrom")+""));
            syllabusDetail.setCourseTo((int) Double.parseDouble(map.get("courseTo")+""));
            syllabusDetail.setCourseWeekFrom((int) Double.parseDouble(map.get("courseWeekFrom")+""));
            syllabusDetail.setCourseWeekTo((int) Double.parseDouble(map.get("courseWeekTo")+""));
            syllabusDetailList.add(syllabusDetail);
        }
        return syllabusDetailList;
    }

    @Override
    public String toString() {
        return "SyllabusDetail{" +
                "className='" + className + '\'' +
                ", courseWeekDay=" + courseWeekDay +
                ", courseName='" + courseName + '\'' +
                ", coursePlace='" + coursePlace + '\'' +
                ", courseTeacher='" + courseTeacher + '\'' +
                ", courseFrom=" + courseFrom +
                ", courseTo=" + courseTo +
                ", courseWeekFrom=" + courseWeekFrom +
                ", courseWeekTo=" + courseWeekTo +
                '}';
    }
}
