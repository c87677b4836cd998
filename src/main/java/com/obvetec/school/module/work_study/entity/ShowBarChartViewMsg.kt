/*
 * Icon, level and float number for one bar, defaulting to zero or empty.
 */
package com.obvetec.school.module.work_study.entity

data class ShowBarChartViewMsg(val icon: Int = 0,
                               val level: String = "",
                               val number: Float = 0f) {
}
