/*
 * Immutable data holder grouping class and grade numbers with course-time and weekly course lists.
 */
package com.obvetec.sdk.base.widget.schedule

data class Timetable(
    val classId: Int,
    val classNum: Int,
    val gradeNum: Int,
    val courseTimeList: List<CourseTimeList>,
    val list: List<WeekCourseList>
)
