/*
 * Binds the left section column. It uses the getMonthItemWidth width, shows the section number and
 * the start and end times, and tints the background from the hour before the colon in startTime.
 */
package com.obvetec.sdk.base.widget.schedule

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.obvetec.sdk.base.R
import java.text.SimpleDateFormat
import java.util.Date

/**
 * 节次布局：显示节次和上下课时间，下午的节次使用不同背景
 */
class CourseSectionHolder(v: View) : CourseHolder(v) {

	private val tvSectionNum = itemView.findViewById<TextView>(R.id.tvSectionNum)
	private val tvStartTime = itemView.findViewById<TextView>(R.id.tvStartTime)
	private val tvEndTime = itemView.findViewById<TextView>(R.id.tvEndTime)
	private val rootView = itemView.findViewById<ViewGroup>(R.id.rootView)

	override fun bind(courseInfoItem: CourseInfoItem) {
		val layoutParams = rootView.layoutParams
		layoutParams.width = getMonthItemWidth()
		rootView.layoutParams = layoutParams
		itemView.requestLayout()
		if (courseInfoItem is CourseSectionInfo) {
			tvSectionNum.text = "${courseInfoItem.id}"
			tvStartTime.text = courseInfoItem.startTime
			tvEndTime.text = courseInfoItem.endTime
			// An empty startTime skips both background colors and leaves the view's current
			// background.
			if (courseInfoItem.startTime.isNotEmpty()) {
				// The hour is the text before the first colon, e.g. "14:05" gives "14", which is
				// 13 or later. startTime must contain a colon, or indexOf returns -1 and substring
				// throws.
				if (judgeTimeIsAfternoon(courseInfoItem.startTime.substring(0, courseInfoItem.startTime.indexOf(":")))) {
					rootView.setBackgroundColor(Color.parseColor("#FFDBE9F8"))
				} else {
					rootView.setBackgroundColor(Color.parseColor("#F5F7FA"))
				}
			}
		}
	}

	/**
	 * 判断给定的小时是否为下午，13点及之后为下午
	 * @param hh 小时
	 * @return true 为下午否则上午
	 */
	fun judgeTimeIsAfternoon(hh: String): Boolean {
		//获取Date
		val date = Date()
		// The hour string itself is the pattern. Digits are not pattern letters, so format returns
		// them unchanged and the current date has no effect: "08" gives "08", which parses to 8,
		// below 13. Text that is not numeric makes toInt throw.
		val simpleDateFormat = SimpleDateFormat(hh)
		val format = simpleDateFormat.format(date)
		if (format.toInt() >= 13)//小于13为上午
			return true
		return false

	}

}
