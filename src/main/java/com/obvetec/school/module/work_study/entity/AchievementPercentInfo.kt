/*
 * One level with its count and a percent held as text.
 */
package com.obvetec.school.module.work_study.entity

data class AchievementPercentInfo(val level: String, val num: Int, val percent: String)
