/*
 * Links a subject id to a mutable list of ClassificationModel entries.
 */
package com.obvetec.school.module.work_study.entity.model

data class SubjectClassificationModel(
    val subject_id: Int = 0,
    val classification_list: MutableList<ClassificationModel> = mutableListOf()
)
