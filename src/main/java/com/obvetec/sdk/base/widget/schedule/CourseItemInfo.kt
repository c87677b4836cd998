/*
 * Type 3 grid cell data for one lesson; spanCount sets how many section rows high the cell is.
 */
package com.obvetec.sdk.base.widget.schedule

class CourseItemInfo(
        val teacherId: Int,
        val id: Int,
        val subjectName: String,
        val toSubjectName : String,
        val classNum: Int,
        val gradeNum:Int,
        val subjectId : Int,//课程id
        val currentTeacherId: Int,//当前老师
        val isMyself: Boolean,//是否为自己
        spanCount: Int
)
    : CourseInfoItem(3,spanCount)
