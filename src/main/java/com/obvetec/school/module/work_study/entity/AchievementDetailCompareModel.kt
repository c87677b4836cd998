/*
 * One subject's comparison row: a count plus full, high, low and average scores, with every score
 * kept as a string rather than a number.
 */
package com.obvetec.school.module.work_study.entity

data class AchievementDetailCompareModel(val subjectTitle: String,
                                         val count: Int,
                                         val fullScore: String,
                                         val highScore: String,
                                         val lowScore: String,
                                         val averageScore: String) {
}
