/*
 * Turns one week's timetable into a flat list of grid cells and serves them to a RecyclerView.
 * setCourses builds the list in a fixed order: one month cell, one cell per section time, then,
 * for each day sorted by weekDay, a header followed by cells for sections 1 to 7. In those cells a
 * free section gets an empty cell, and adjacent matching courses are merged into one cell that
 * spans up to four sections. Day numbers and the month come from Calendar with Monday as the first
 * day, for this week (0), the previous week (-1) or the next week (any other value). setCourses
 * also sets the shared MAX_WEEK_COUNT that getWeekItemWidth divides by, so it must run before any
 * holder binds.
 */
package com.obvetec.sdk.base.widget.schedule

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView
import com.obvetec.sdk.base.R
import com.obvetec.sdk.base.utils.Dimens
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar

/**
 * These must equal the type number each CourseInfoItem passes (EmptyInfo 0, CourseWeekInfo 2,
 * MonthInfo 4), because getItemViewType returns that number unchanged.
 */
private const val TYPE_EMPTY = 0
private const val TYPE_SECTION = 1
private const val TYPE_WEEK_DAY = 2
private const val TYPE_COURSE_ITEM = 3
private const val TYPE_MONTH_INFO = 4

class CourserAdapter constructor(
    val block :(Int,String,Int,Int) -> Unit
) : RecyclerView.Adapter<CourseHolder>() {
    /**
     * The merge loop counts section up from 1 while it is below this value, so one course cell
     * spans at most 4 sections.
     */
    private val MAX_LINKED_SECTION_NUM = 4
    private var mCourseInfoList = emptyList<CourseInfoItem>()

    companion object {
        // Shared by every adapter instance, and zero until setCourses runs.
        var MAX_WEEK_COUNT = 0
    }

    fun setCourses(
        weekCourse: Timetable,
        currentWeek: Int,
        currentTeacherId: Int,
        isMyself: Boolean,
        weekCount: Int
    ) {
        MAX_WEEK_COUNT = weekCount

        val lst = mutableListOf<CourseInfoItem>()
        // This is the month (1 to 12) of the week being shown.
        lst.add(MonthInfo(getMonthIfo(currentWeek)))

        val courseTimeList = weekCourse.courseTimeList.map {
            CourseSectionInfo(it.sectionNum, it.sectionStartTime, it.sectionEndTime)
        }
        lst.addAll(courseTimeList)

        // After sorting, index 0 is the lowest weekDay and reads the first entry of the
        // Monday-first date list, so the list must hold at most seven days.
        weekCourse.list.sortedBy { it.weekDay }
            .forEachIndexed { index, item ->
                addWeekDayCourse(
                    lst, item,
                    getWeekInfo(index, currentWeek),
                    setCurrentWeekDayIsSelect(index, currentWeek),
                    currentTeacherId,
                    isMyself
                )
            }
        mCourseInfoList = lst.toList()
        notifyDataSetChanged()
    }

    private fun getMonthIfo(currentWeek: Int): Int {
        return when (currentWeek) {
            0 -> getCurrentWeekInfoToMonth()
            -1 -> getPreWeekInfoToMonth()
            else -> getNextWeekInfoToMonth()
        }
    }

    private fun getWeekInfo(index: Int, currentWeek: Int): String {
        return when (currentWeek) {
            0 -> getCurrentWeekInfo()[index]
            -1 -> getPreWeekInfo()[index]
            else -> getNextWeekInfo()[index]
        }
    }

    /**
     * True only for this week's day whose day of month equals today's. For example, with today the
     * 14th and a Wednesday, index 2 reads "14" and is selected.
     */
    private fun setCurrentWeekDayIsSelect(index: Int, currentWeek: Int): Boolean {
        return currentWeek == 0 && Integer.parseInt(getCurrentWeekInfo()[index]) == getDay(System.currentTimeMillis())
    }

    /**
     * 添加每天的课程
     * @param lst MutableList<CourseInfoItem>
     * @param weekDay WeekCourseList
     */
    private fun addWeekDayCourse(
        lst: MutableList<CourseInfoItem>,
        weekDay: WeekCourseList,
        day: String,
        isSelect: Boolean,
        currentTeacherId: Int,
        isMyself: Boolean
    ) {
        // weekDay runs from 1 (Monday) to 7 (Sunday); any other value gets an empty label.
        val strWeek = when (weekDay.weekDay) {
            1 -> "周一"
            2 -> "周二"
            3 -> "周三"
            4 -> "周四"
            5 -> "周五"
            6 -> "周六"
            7 -> "周日"
            else -> ""
        }
        lst.add(CourseWeekInfo(weekDay.weekDay, weekDay.weekDay.toString(), strWeek, day, isSelect))
        // Keyed by sectionNum; if two courses share a section, the later one wins.
        val infoMap = weekDay.courseList.toMap {
            it.sectionNum
        }
        // Walks sections 1 to 7 and emits one cell per step, either an empty cell or one course
        // cell spanning section slots. For example, if sections 2, 3 and 4 match and 5 differs,
        // the span is 3 and idx jumps from 2 to 5.
        var idx = 1
        while (idx < 8) {
            val item = infoMap[idx]
            if (item == null) {
                lst.add(EmptyInfo)
                idx++
                continue
            }
            // 合并相邻的相同课程节次
            var section = 1
            while (section < MAX_LINKED_SECTION_NUM) {
                val info = infoMap[idx + section]
                // teacherId and courseId are not compared, so a merged cell carries the ids of its
                // first section.
                if (info == null || info.subjectId != item.subjectId
                    || info.subjectName != item.subjectName
                    || info.classNum != item.classNum
                    || info.gradeNum != item.gradeNum
                ) {
                    break
                }
                section++
            }
            lst.add(
                CourseItemInfo(
                    item.teacherId,
                    item.courseId,
                    item.subjectName,
                    item.toSubjectName,
                    item.classNum,
                    item.gradeNum,
                    item.subjectId,
                    currentTeacherId,
                    isMyself,
                    section
                )
            )
            idx += section
        }

    }

    /**
     * Day of month in the default time zone.
     */
    fun getDay(time: Long): Int {
        val c = Calendar.getInstance()
        c.timeInMillis = time
        return c.get(Calendar.DAY_OF_MONTH)
    }

    /**
     * With Monday as the first day, setting DAY_OF_WEEK moves to this week's Monday; going back 7
     * days gives last Monday, and its month is returned.
     */
    fun getPreWeekInfoToMonth(): Int {
        val c = Calendar.getInstance()
        c.firstDayOfWeek = Calendar.MONDAY
        c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY)
        c.add(Calendar.DATE, -7)
        return c[Calendar.MONTH] + 1
    }

    /**
     * Returns seven day-of-month strings from Monday to Sunday, so they wrap at the month end, for
     * example "30", "31", "1".
     */
    fun getPreWeekInfo(): List<String> {
        var dateList = mutableListOf<String>()
        val format: DateFormat = SimpleDateFormat("M-dd")//如果需要时分秒，可以转化成"yyyy-MM-dd HH:mm:ss"

        val c = Calendar.getInstance()
        c.firstDayOfWeek = Calendar.MONDAY
        c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY)//获取本周一的日期
        c.add(Calendar.DATE, -7)


        val monday = arrayOfNulls<String>(7)
        for (i in 0..6) {
            dateList.add("" + c.get(Calendar.DAY_OF_MONTH))
            monday[i] = format.format(c.time)
            c.add(Calendar.DATE, 1)
        }
        return dateList
    }

    fun getCurrentWeekInfo(): List<String> {
        var dateList = mutableListOf<String>()
        val format: DateFormat = SimpleDateFormat("M-dd")//如果需要时分秒，可以转化成"yyyy-MM-dd HH:mm:ss"
        val c = Calendar.getInstance()
        c.firstDayOfWeek = Calendar.MONDAY
        c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY)//获取本周一的日期

        val monday = arrayOfNulls<String>(7)
        for (i in 0..6) {
            dateList.add("" + c.get(Calendar.DAY_OF_MONTH))
            monday[i] = format.format(c.time)
            c.add(Calendar.DATE, 1)
        }
        return dateList
    }

    /**
     * Uses today's month, while the previous-week and next-week versions use that week's Monday.
     */
    fun getCurrentWeekInfoToMonth(): Int {
        val c = Calendar.getInstance()
        return c[Calendar.MONTH] + 1
    }

    /**
     * Same walk as getPreWeekInfo, starting from next Monday.
     */
    fun getNextWeekInfo(): List<String> {
        var dateList = mutableListOf<String>()
        val format: DateFormat = SimpleDateFormat("M-dd")//如果需要时分秒，可以转化成"yyyy-MM-dd HH:mm:ss"
        val c = Calendar.getInstance()
        c.firstDayOfWeek = Calendar.MONDAY
        c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY)//获取本周一的日期
        c.add(Calendar.DATE, 7)
        val monday = arrayOfNulls<String>(7)
        for (i in 0..6) {
            dateList.add("" + c.get(Calendar.DAY_OF_MONTH))
            monday[i] = format.format(c.time)
            c.add(Calendar.DATE, 1)
        }
        return dateList
    }

    fun getNextWeekInfoToMonth(): Int {
        val c = Calendar.getInstance()
        c.firstDayOfWeek = Calendar.MONDAY
        c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY)//获取本周一的日期
        c.add(Calendar.DATE, 7)
        return c[Calendar.MONTH] + 1
    }

    fun getCourseInfoItem(position: Int): CourseInfoItem {
        return mCourseInfoList[position]
    }

    override fun getItemCount(): Int {
        return mCourseInfoList.size
    }

    override fun getItemViewType(position: Int): Int {
        return mCourseInfoList[position].type
    }

    /**
     * Any unknown view type, including 0, falls through to EmptyHolder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CourseHolder {
        return when (viewType) {
            TYPE_COURSE_ITEM -> CourseItemHolder(
                parent.inflateChild(R.layout.sdk_item_schedule_course),
                block
            )
            TYPE_WEEK_DAY -> CourseWeekHolder(parent.inflateChild(R.layout.sdk_item_schedule_week))
            TYPE_SECTION -> CourseSectionHolder(parent.inflateChild(R.layout.sdk_item_schedule_time))
            TYPE_MONTH_INFO -> CourseMonthHolder(parent.inflateChild(R.layout.sdk_item_schedule_month))
            else -> {
                EmptyHolder(parent.inflateChild(R.layout.sdk_item_schedule_empty))
            }
        }
    }

    override fun onBindViewHolder(holder: CourseHolder, position: Int) {
        holder.bind(mCourseInfoList[position])
    }

}

/**
 * Later elements overwrite earlier ones that map to the same key, and the result is a read-only
 * copy.
 */
fun <T, V> List<T>.toMap(map: (T) -> V): Map<V, T> {
    val t = mutableMapOf<V, T>()
    this.forEach {
        val v = map(it)
        t[v] = it
    }
    return t.toMap()
}

/**
 * The parent supplies the layout params, and the default of false leaves adding the view to
 * RecyclerView.
 */
fun ViewGroup.inflateChild(@LayoutRes layoutRes: Int, attach: Boolean = false): View =
    LayoutInflater.from(context).inflate(layoutRes, this, attach)

/**
 * With 1080 px width, density 3 and 7 columns: (1080 - 135) / 7 = 135, minus 3 gives 132. If
 * MAX_WEEK_COUNT is still 0, the integer division throws ArithmeticException.
 */
fun getWeekItemWidth(view: View): Int {
    val screenWidth = view.resources.displayMetrics.widthPixels
    val weekItemWidth = (screenWidth - getMonthItemWidth()) / CourserAdapter.MAX_WEEK_COUNT
    return weekItemWidth - Dimens.dpToPx(1f)
}

/**
 * Renamed because this extension and the function above would otherwise share one JVM name and
 * parameter list.
 */
@JvmName("weekItemWidthOf")
fun View.getWeekItemWidth(): Int = getWeekItemWidth(this)

/**
 * Fixed 45 dp width of the left month and section column.
 */
fun getMonthItemWidth(): Int {
    return Dimens.dpToPx(45f)
}
