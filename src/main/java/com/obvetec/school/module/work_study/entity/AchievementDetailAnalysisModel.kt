/*
 * A title paired with classScore and gradleScore values, both held as strings.
 */
package com.obvetec.school.module.work_study.entity

data class AchievementDetailAnalysisModel(val title: String,
                                          val classScore: String,
                                          val gradleScore: String)
