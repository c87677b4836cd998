/*
 * Bundles a score summary, a class score section and three lists into one achievement detail
 * record.
 */
package com.obvetec.school.module.work_study.entity.model

/**
 * The three lists default to empty when omitted, while both non-list fields must be passed, even
 * if null.
 */
data class AchievementDetailModel(val basic_situation: BaseSituation?,
                                  val subject_comparison_list: List<SubjectComparisonModel> = ArrayList(),
                                  val subject_classification_list: List<SubjectClassificationModel> = ArrayList(),
                                  val class_score_section: ClassScoreSection?,
                                  val excellent_pass_list:List<ExcellentPassModel> = ArrayList())
