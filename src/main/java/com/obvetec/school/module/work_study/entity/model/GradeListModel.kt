/*
 * Pairs a grade's numeric id with its name, one entry per grade.
 */
package com.obvetec.school.module.work_study.entity.model

data class GradeListModel(
    val grade_id: Int,
    val grade_name: String
)
