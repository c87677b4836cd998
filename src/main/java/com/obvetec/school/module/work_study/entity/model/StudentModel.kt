/*
 * One student with contact fields and a mutable list of guardians, empty by default.
 */
package com.obvetec.school.module.work_study.entity.model

data class StudentModel(
    val user_id: Int = 0,
    val name: String = "",
    val imid: String = "",
    val mobile: String = "",
    val position: String = "",
    val guardian_list: MutableList<GuardianModel> = mutableListOf()
)
