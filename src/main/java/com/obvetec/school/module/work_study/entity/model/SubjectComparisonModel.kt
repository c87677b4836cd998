package com.obvetec.school.module.work_study.entity.model

/**
 *  @Description 科目对比模型
 */
data class SubjectComparisonModel(
    val subject_name: String = "",
    val actual_num: Int = 0,
    val score: String = "",
    val max_score: String = "",
    val min_score: String = "",
    val avg_score: String = ""
)
