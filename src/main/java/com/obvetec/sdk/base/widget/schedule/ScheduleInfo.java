/*
 * Carries one week's timetable into ScheduleCourseView.updateScheduleInfo, which reads these
 * fields directly from the same package: the sizes, the target time, the section times and the
 * courses per day. Sizes left at 0 are replaced in the view by 5 days, 6 sections and 4 morning
 * sections. courseMap is keyed by 1-based weekday, matching the grid column, and each CourseItem's
 * sectionNum picks its row. The nested classes have public no-argument constructors and setters,
 * and gradeName carries a Gson serialized name.
 */
package com.obvetec.sdk.base.widget.schedule;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

/**
 * 课程表推送信息实体
 */
public class ScheduleInfo {
    /**
     * The view accepts 5 to 7 and uses 5 otherwise.
     */
    protected int mMaxWeekDay;//每周显示星期天数（默认周1到周5）
    /**
     * The view raises values below 6 to 6.
     */
    protected int mMaxSectionDay;//每天最大节数（默认7节）
    /**
     * The view turns 0 into 4. This is the number of sections shown before the afternoon divider.
     */
    protected int mMorningSection;//早课节数(默认4节)
    /**
     * Same unit as System.currentTimeMillis(), which the view uses when nothing is given.
     */
    protected long mTargetTime;
    /**
     * Read by position: element i labels section i + 1, whatever its own index says.
     */
    protected List<ScheduleInfo.SectionTimeItem> sectionTimeList;
    /**
     * Key 1 fills the first day column. A null map leaves every course cell empty.
     */
    protected Map<Integer, List<ScheduleInfo.CourseItem>> courseMap; //每天的课表集合

    public int getMaxWeekDay() {
        return mMaxWeekDay;
    }

    public void setMaxWeekDay(int maxWeekDay) {
        mMaxWeekDay = maxWeekDay;
    }

    public int getMaxSectionDay() {
        return mMaxSectionDay;
    }

    public void setMaxSectionDay(int maxSectionDay) {
        mMaxSectionDay = maxSectionDay;
    }

    public int getMorningSection() {
        return mMorningSection;
    }

    public void setMorningSection(int morningSection) {
        mMorningSection = morningSection;
    }


    /**
     * One course in one section of one day. The view uses sectionNum for the row, subjectId to
     * merge runs, colorType for colours and toSubjectName to mark a reschedule.
     */
    public static class CourseItem {
        /**
         * Index into the view's colour arrays.
         */
        private int colorType;//颜色类型
        /**
         * 课程ID
         */
        private int courseId;
        /**
         * 属于那节课的编号
         */
        private int sectionNum;
        /**
         * 本节对应的科目名称
         */
        private String subjectName;
        /**
         * 当有调课的时候，这个属性将不为空
         */
        private String toSubjectName;
        /**
         * 员工ID
         */
        private int teacherId;
        /**
         * 对应的科目ID
         */
        private int subjectId;
        /**
         * 第几班
         */
        private int classNum;
        /**
         * 第几年级
         */
        private int gradeNum;
        /**
         *年级名称
         */
        @SerializedName("grade_name")
        private String gradeName;

        public CourseItem() {

        }

        /**
         * colorType is not a parameter, so it stays 0 and the item takes the first colour pair
         * until setColorType is called.
         */
        public CourseItem(int courseId, int sectionNum, String subjectName, String toSubjectName, int teacherId, int subjectId, int classNum, int gradeNum, String gradeName) {
            this.courseId = courseId;
            this.sectionNum = sectionNum;
            this.subjectName = subjectName;
            this.toSubjectName = toSubjectName;
            this.teacherId = teacherId;
            this.subjectId = subjectId;
            this.classNum = classNum;
            this.gradeNum = gradeNum;
            this.gradeName = gradeName;
        }

        public int getCourseId() {
            return courseId;
        }

        public void setCourseId(int courseId) {
            this.courseId = courseId;
        }

        /**
         * Must match the key the view looks the item up by. It is 1-based, and values outside 1 to
         * the section count are never drawn.
         */
        public int getSectionNum() {
            return sectionNum;
        }

        public void setSectionNum(int sectionNum) {
            this.sectionNum = sectionNum;
        }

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

        public int getTeacherId() {
            return teacherId;
        }

        public void setTeacherId(int teacherId) {
            this.teacherId = teacherId;
        }

        /**
         * Equal ids on back-to-back sections merge into one cell, even when courseId differs.
         */
        public int getSubjectId() {
            return subjectId;
        }

        public void setSubjectId(int subjectId) {
            this.subjectId = subjectId;
        }

        public int getClassNum() {
            return classNum;
        }

        public void setClassNum(int classNum) {
            this.classNum = classNum;
        }

        public int getGradeNum() {
            return gradeNum;
        }

        public void setGradeNum(int gradeNum) {
            this.gradeNum = gradeNum;
        }

        /**
         * Returns only subjectName. The view builds its own label and prefers toSubjectName.
         */
        public CharSequence getShowLabel(){
            return subjectName;
        }

        public void setColorType(int colorType) {
            this.colorType = colorType;
        }

        public int getColorType() {
            return colorType;
        }

        public String getGradeName() {
            return gradeName;
        }

        public void setGradeName(String gradeName) {
            this.gradeName = gradeName;
        }
    }

    /**
     * 节数标记
     */
    public static class SectionTimeItem {
        /**
         * Not read by the view, which matches times by list position.
         */
        private int index;//第几节
        private String startTime;//开始时间
        private String endTime;//结束时间

        public SectionTimeItem() {
        }

        public SectionTimeItem(int index, String startTime, String endTime) {
            this.index = index;
            this.startTime = startTime;
            this.endTime = endTime;
        }

        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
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
    }


    public ScheduleInfo() {

    }

    /**
     * Leaves the three size fields at 0, so the view applies its defaults.
     */
    public ScheduleInfo(long mTargetTime, List<ScheduleInfo.SectionTimeItem> sectionTimeList,
                        Map<Integer, List<ScheduleInfo.CourseItem>> courseMap) {
        this.mTargetTime = mTargetTime;
        this.sectionTimeList = sectionTimeList;
        this.courseMap = courseMap;
    }

    public long getTargetTime() {
        return mTargetTime;
    }

    public void setTargetTime(long targetTime) {
        this.mTargetTime = targetTime;
    }

    public List<SectionTimeItem> getSectionTimeList() {
        return sectionTimeList;
    }

    public void setSectionTimeList(List<SectionTimeItem> sectionTimeList) {
        this.sectionTimeList = sectionTimeList;
    }

    public Map<Integer, List<CourseItem>> getCourseMap() {
        return courseMap;
    }

    public void setCourseMap(Map<Integer, List<CourseItem>> courseMap) {
        this.courseMap = courseMap;
    }

}
