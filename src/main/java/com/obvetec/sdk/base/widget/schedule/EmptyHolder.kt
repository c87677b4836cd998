/*
 * Holder for free section cells; each bind sets its root frame's width from getWeekItemWidth and
 * requests a new layout.
 */
package com.obvetec.sdk.base.widget.schedule

import android.view.View
import android.widget.FrameLayout
import com.obvetec.sdk.base.R

class EmptyHolder constructor(v: View) : CourseHolder(v) {
    private val llRootView: FrameLayout = v.findViewById(R.id.fl_root)
    override fun bind(courseInfoItem: CourseInfoItem) {
        val lp = llRootView.layoutParams
        lp.width = getWeekItemWidth(itemView)
        llRootView.layoutParams = lp
        itemView.requestLayout()
    }
}
