/*
 * A total count with its per-level breakdown of AchievementPercentInfo entries.
 */
package com.obvetec.school.module.work_study.entity

data class ClassScoreSectionInfo(val totalNum: Int,
                                 val classificationList: List<AchievementPercentInfo>)
