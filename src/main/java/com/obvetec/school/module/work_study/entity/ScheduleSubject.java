/*
 * Gson-mapped timetable lesson holding its section number, start and end time strings, weekday,
 * week number, subject and status. The to_* values describe where the lesson lands after
 * rescheduling. The accessors only read and write fields.
 */
package com.obvetec.school.module.work_study.entity;

import com.google.gson.annotations.SerializedName;

public class ScheduleSubject {
    @SerializedName("section_num")
    private int sectionNum;
    @SerializedName("section_start_time")
    private String startTime;
    @SerializedName("section_end_time")
    private String endTime;
    @SerializedName("week_day")
    private int weekDay;
    @SerializedName("week_num")
    private int weekNum;
    private long time;

    @SerializedName("subject_name")
    private String subjectName;
    @SerializedName("to_subject_name")
    private String toSubjectName;
    /**
     * Likewise mapped by field name, from the key status.
     */
    private int status;

    //本节课调课后新的日历
    @SerializedName("to_time")
    private long  toTime;
    /**
     * This is primitive, so an absent to_week_day leaves 0, while an absent to_week_num leaves
     * toWeekNum null.
     */
    @SerializedName("to_week_day")
    private int  toWeekDay;
    /**
     * Unlike the other fields this is a boxed Integer, so a missing to_week_num stays null and can
     * be told apart from week 0.
     */
    @SerializedName("to_week_num")
    private Integer toWeekNum;

    public String getSubjectName() {
        return subjectName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public String getToSubjectName() {
        return toSubjectName;
    }

    public void setToSubjectName(String toSubjectName) {
        this.toSubjectName = toSubjectName;
    }

    public int getSectionNum() {
        return sectionNum;
    }

    public void setSectionNum(int sectionNum) {
        this.sectionNum = sectionNum;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public int getWeekDay() {
        return weekDay;
    }

    public void setWeekDay(int weekDay) {
        this.weekDay = weekDay;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getWeekNum() {
        return weekNum;
    }

    public void setWeekNum(int weekNum) {
        this.weekNum = weekNum;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getToWeekDay() {
        return toWeekDay;
    }

    public void setToWeekDay(int toWeekDay) {
        this.toWeekDay = toWeekDay;
    }

    public long getToTime() {
        return toTime;
    }

    public void setToTime(long toTime) {
        this.toTime = toTime;
    }

    /**
     * May return null; unboxing the result into an int without a check throws
     * NullPointerException.
     */
    public Integer getToWeekNum() {
        return toWeekNum;
    }

    /**
     * Takes a primitive, so the field is non-null after any call; null can come only from the
     * initial state or from deserialization.
     */
    public void setToWeekNum(int toWeekNum) {
        this.toWeekNum = toWeekNum;
    }


}
