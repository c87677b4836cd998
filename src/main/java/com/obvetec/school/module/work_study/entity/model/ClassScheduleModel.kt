package com.obvetec.school.module.work_study.entity.model

import com.google.gson.annotations.SerializedName

/**
 * 描述：班级历史课程
 * @param gradeName name 年级名称

 * @param week_num name 第几周
 * @param course_start_time name 周次开始时间
 * @param course_time_list name 本次课程时间配置
 * @param list name 本周课程时间列表
 */

data class ClassScheduleModel(
        val class_id: Int,
        val class_num: Int,
        val grade_num: Int,
        val week_total: Int,
        val week_num: Int,
        val course_start_time: Long,
        val course_end_time: Long,
        val course_time_list: MutableList<TimeList>,
        val list: MutableList<WeekCourseModel>,
        @SerializedName("grade_name")
        val gradeName: String = ""

)
