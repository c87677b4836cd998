/*
 * Month cell holding a month from 1 to 12, item type 4.
 */
package com.obvetec.sdk.base.widget.schedule

class MonthInfo(
    val currentMonth: Int
) :CourseInfoItem(4)
