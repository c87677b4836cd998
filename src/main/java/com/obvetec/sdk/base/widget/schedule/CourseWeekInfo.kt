/*
 * Header cell for one day column, with item type 2; toString puts strWeek after a 周 prefix and day
 * on a second line.
 */
package com.obvetec.sdk.base.widget.schedule

class CourseWeekInfo(
    val id: Int,//排序id
    val week: String,//周几
    val strWeek: String,//周几
    val day: String,//几号
    var isSelect: Boolean
) : CourseInfoItem(2) {
    override fun toString(): String {
        return "周$strWeek\n$day"
    }
}
