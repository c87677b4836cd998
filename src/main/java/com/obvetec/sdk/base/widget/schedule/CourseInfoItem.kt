package com.obvetec.sdk.base.widget.schedule

//type 1 节次(CourseSectionInfo)，3 课程表内容(CourseItemInfo)
sealed class CourseInfoItem(val type: Int,var spanCount: Int = 1)
