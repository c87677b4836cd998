/*
 * One guardian of a student; absent fields default to empty strings or zero.
 */
package com.obvetec.school.module.work_study.entity.model

data class GuardianModel(
    val name: String = "",
    val is_main: Int = 0,
    val type: String = "",
    val imid: String = ""
)
