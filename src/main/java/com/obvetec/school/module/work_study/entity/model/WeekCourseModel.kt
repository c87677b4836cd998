/*
 * Groups one weekday's date and course list; isSelect alone stays mutable after construction.
 */
package com.obvetec.school.module.work_study.entity.model

data class WeekCourseModel(
    val week_day:Int,//周几
    val day:String,//哪一天
    val course_list: List<CourseModel>,
    var isSelect:Boolean
)
