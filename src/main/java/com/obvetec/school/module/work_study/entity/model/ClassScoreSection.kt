package com.obvetec.school.module.work_study.entity.model

/**
 * 描述：班级成绩段分析
 * @param total_num name 总数
 */
data class ClassScoreSection(
        val total_num: Int = 0,
        val classification_list: MutableList<ClassificationModel> = mutableListOf()
)
