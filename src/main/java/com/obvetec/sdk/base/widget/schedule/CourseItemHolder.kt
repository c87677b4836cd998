/*
 * Renders one lesson cell of the timetable grid. Each bind sets the cell to the weekday column
 * width; for CourseItemInfo items it also sets the height from spanCount, shows the subject with
 * an optional replacement subject and an optional grade/class label, and picks the "mine" or
 * default colors. Taps go to the block callback with the adapter position, a grade+class string,
 * the item id and the teacher id. Items of any other type only get their width set.
 */
package com.obvetec.sdk.base.widget.schedule

import android.graphics.Paint
import android.util.TypedValue
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.obvetec.sdk.base.R
import com.obvetec.sdk.base.utils.Dimens

class CourseItemHolder(v: View,
                       val block: ((sectionPosition:Int,subjectName: String, subjectID: Int, teacherId: Int) -> Unit))
    : CourseHolder(v) {

    /**
     * Height of one section row in pixels; a cell spanning N sections is N times this, so
     * spanCount 2 gives the pixel size of 150dp.
     */
    val baseHeight = Dimens.dpToPx(75f)
    private val llRootView = itemView.findViewById<FrameLayout>(R.id.fl_rootView)
    private val llView = itemView.findViewById<LinearLayout>(R.id.ll_course)
    private val tvSubject = itemView.findViewById<TextView>(R.id.tvSubject)
    private val tvToSubject = itemView.findViewById<TextView>(R.id.tvToSubject)
    private val tvClass = itemView.findViewById<TextView>(R.id.tvClass)

    override fun bind(courseInfoItem: CourseInfoItem) {
        val layoutParams = llRootView.layoutParams
        layoutParams.width = itemView.getWeekItemWidth()
        llRootView.layoutParams = layoutParams
        itemView.requestLayout()

        if (courseInfoItem is CourseItemInfo) {
            itemView.layoutParams.height = baseHeight * courseInfoItem.spanCount
            // A non-empty toSubjectName means the lesson was replaced: the original subject is
            // struck through and shrunk to 10sp, and the new subject is shown at 12sp.
            if (courseInfoItem.toSubjectName != "") {
                tvSubject.paintFlags = tvSubject.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                tvToSubject.visibility = View.VISIBLE
                tvToSubject.text = courseInfoItem.toSubjectName
                tvToSubject.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
                tvSubject.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f)
                tvClass.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8f)
            } else {
                // Both branches set the strike flag, visibility and text sizes because
                // RecyclerView reuses holders, and a cell could otherwise keep the look of an
                // earlier bind.
                tvSubject.paintFlags = tvSubject.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
                tvToSubject.visibility = View.GONE
                tvSubject.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
                tvClass.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8f)
            }
            if (courseInfoItem.isMyself) {
                tvClass.visibility = View.VISIBLE
                // The label joins the raw numbers, e.g. gradeNum 3 and classNum 2 give "3年2班".
                tvClass.text = "${courseInfoItem.gradeNum}年${courseInfoItem.classNum}班"
            } else {
                tvClass.visibility = View.GONE
            }
            tvSubject.text = courseInfoItem.subjectName

            itemView.setOnClickListener {
                // The position is read when the tap happens, not at bind time, so it follows later
                // moves; RecyclerView can report NO_POSITION here.
                val integer = adapterPosition
                // The parameter named subjectName receives gradeNum and classNum joined as text,
                // e.g. 3 and 12 give "312", and subjectID receives the item id.
                block.invoke(integer,""+courseInfoItem.gradeNum+courseInfoItem.classNum,courseInfoItem.id,  courseInfoItem.teacherId)
            }

            // The "mine" style applies only when a current teacher is set (0 means none) and
            // matches this lesson's teacher. Each branch sets every color, so reused cells never
            // keep the other style.
            if (courseInfoItem.currentTeacherId != 0 && courseInfoItem.teacherId == courseInfoItem.currentTeacherId) {
                llView.setBackgroundResource(R.drawable.bg_schedule_course_mine)
                tvToSubject.setTextColor(itemView.resources.getColor(R.color.schedule_subject_text_mine))
                tvSubject.setTextColor(itemView.resources.getColor(R.color.schedule_subject_text_mine))
                tvClass.setTextColor(itemView.resources.getColor(R.color.schedule_subject_text_mine))
            } else {
                llView.setBackgroundResource(R.drawable.bg_schedule_course_default)
                tvToSubject.setTextColor(itemView.resources.getColor(R.color.schedule_subject_text))
                tvSubject.setTextColor(itemView.resources.getColor(R.color.schedule_subject_text))
                tvClass.setTextColor(itemView.resources.getColor(R.color.schedule_subject_text))
            }

        }
    }


}
