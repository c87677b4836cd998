/*
 * Holds class and grade score figures side by side, all kept as strings.
 */
package com.obvetec.school.module.work_study.entity.model

/**
 * Every field defaults to an empty string when omitted from the constructor.
 */
data class BaseSituation(val class_avg_score: String = "",val class_max_score: String = "",val class_min_score: String = "",val class_pass_num: String = "",
                         val grade_avg_score: String = "",val grade_max_score: String = "",val grade_min_score: String = "",val grade_pass_num: String = "")
