/*
 * Binds a weekday header cell. The width comes from getWeekItemWidth so it lines up with the
 * lesson cells below. For CourseWeekInfo items it shows the weekday and day text, and marks the
 * selected day with a white oval and white text.
 */
package com.obvetec.sdk.base.widget.schedule

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.obvetec.sdk.base.R

/**
 * 给"星期"布局设置星期和日期
 */
class CourseWeekHolder(v: View) : CourseHolder(v) {
  private  val flRootView = itemView.findViewById<ViewGroup>(R.id.fl_root)
    private  val rootView = itemView.findViewById<ViewGroup>(R.id.rootView)
    private val tvWeek = itemView.findViewById<TextView>(R.id.tvScheduleWeek)
    private val tvDay = itemView.findViewById<TextView>(R.id.tvScheduleDay)

    override fun bind(courseInfoItem: CourseInfoItem) {
        val layoutParams = flRootView.layoutParams
        layoutParams.width = itemView.getWeekItemWidth()
        flRootView.layoutParams = layoutParams
        itemView.requestLayout()

        if (courseInfoItem is CourseWeekInfo) {
            tvWeek.text = courseInfoItem.strWeek
            tvDay.text = courseInfoItem.day
            if (courseInfoItem.isSelect) {
                tvDay.setBackgroundResource(R.drawable.sdk_shape_white_oval_25)
                tvDay.setTextColor(Color.WHITE)
            } else {
                // Unselected cells clear the rootView and tvDay backgrounds with color 0, which is
                // fully transparent. The selected branch never sets the rootView background.
                rootView.setBackgroundColor(0)
                tvDay.setBackgroundColor(0)
                tvDay.setTextColor(Color.parseColor("#999999"))
            }
        }
    }

}
