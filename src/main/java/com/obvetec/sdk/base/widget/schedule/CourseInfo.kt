/*
 * Immutable course record for one section: subject names, teacher, subject, grade and class
 * numbers.
 */
package com.obvetec.sdk.base.widget.schedule

data class CourseInfo(
        val courseId: Int,
        val sectionNum: Int,
        val subjectName: String,
        val toSubjectName: String,
        val teacherId: Int,
        val subjectId: Int,
        val classNum: Int,
        val gradeNum: Int
)
