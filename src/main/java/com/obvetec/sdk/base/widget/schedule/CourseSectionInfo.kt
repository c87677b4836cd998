/*
 * Type 1 cell data: section number with start and end times.
 */
package com.obvetec.sdk.base.widget.schedule

class CourseSectionInfo(val id: Int,
                        val startTime: String,
                        val endTime: String)
    : CourseInfoItem(1)
