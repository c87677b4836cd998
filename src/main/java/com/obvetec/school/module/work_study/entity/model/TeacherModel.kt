package com.obvetec.school.module.work_study.entity.model

/**
 *  @Description 老师模型
 */
data class TeacherModel(
    val user_id: Int = 0,
    val name: String = "",
    val is_leader: Int = 0,
    val subject: String = "",
    val imid: String = "",
    val mobile: String = ""
)
