/*
 * Holds one class period's number, with its start and end times kept as strings.
 */
package com.obvetec.school.module.work_study.entity.model

data class TimeList(
    val section_num: Int,
    val section_start_time: String,
    val section_end_time: String
)
