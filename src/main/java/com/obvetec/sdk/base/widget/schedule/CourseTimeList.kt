/*
 * Section number paired with its start and end time strings.
 */
package com.obvetec.sdk.base.widget.schedule

data class CourseTimeList(
        val sectionNum: Int,
        val sectionStartTime: String,
        val sectionEndTime: String
)
