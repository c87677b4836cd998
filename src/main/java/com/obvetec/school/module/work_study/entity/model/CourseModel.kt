package com.obvetec.school.module.work_study.entity.model

/**
 * 课程
 */
data class CourseModel(
    val section_id: Int,
    val section_num: Int,
    val subject_name: String,
    val to_subject_name: String,
    val teacher_id: Int,
    val subject_id: Int
)
