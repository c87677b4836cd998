/*
 * Renders the month cell of the schedule grid. The root width is fixed at 45dp for every item. For
 * MonthInfo items it shows the month number with 月 on the next line.
 */
package com.obvetec.sdk.base.widget.schedule

import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.obvetec.sdk.base.R
import com.obvetec.sdk.base.utils.Dimens

class CourseMonthHolder(v: View) : CourseHolder(v) {

  private val tvScheduleMonth = itemView.findViewById<TextView>(R.id.tvScheduleMonth)
    private  val rlRoot = itemView.findViewById<RelativeLayout>(R.id.rl_root)


    override fun bind(courseInfoItem: CourseInfoItem) {
        val layoutParams = rlRoot.layoutParams
        layoutParams.width = Dimens.dpToPx(45f)
        rlRoot.layoutParams = layoutParams
        itemView.requestLayout()
        if (courseInfoItem is MonthInfo) {
            // For example, currentMonth 9 shows "9" above "月".
            tvScheduleMonth.text = "${courseInfoItem.currentMonth}\n月"
        }
    }

}
