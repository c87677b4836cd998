/*
 * Immutable data holder pairing a weekDay value with its CourseInfo entries and class/grade
 * numbers.
 */
package com.obvetec.sdk.base.widget.schedule

data class WeekCourseList(
    val weekDay: Int,
    val courseList: List<CourseInfo>,
    val classNum: Int,
    val gradeNum: Int
)
