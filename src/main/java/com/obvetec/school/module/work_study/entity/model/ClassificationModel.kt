package com.obvetec.school.module.work_study.entity.model

/**
 * @param level name 分层评级
 * @param num name 该分层人数
 * @param percent name 该分层百分比
 */
data class ClassificationModel(
        val level: String = "",
        val num: Int = 0,
        val percent: String = ""

)
