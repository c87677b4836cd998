/*
 * Draws a weekly timetable in two GridLayouts inflated into this LinearLayout: a header row with a
 * month cell plus one cell per weekday, and a course grid whose column 0 holds section labels and
 * whose other columns hold one cell per day and section. initViews draws an empty table with
 * default sizes. updateScheduleInfo clamps the sizes from a ScheduleInfo, clears both grids and
 * rebuilds the header, then the labels with the afternoon divider row, then the course cells.
 * Consecutive sections of one subject merge into a taller cell, and pressing a header cell presses
 * that day's cells through a shared string tag.
 */
package com.obvetec.sdk.base.widget.schedule;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvetec.sdk.base.R;
import com.obvetec.sdk.base.utils.DateUtil;
import com.obvetec.sdk.base.utils.Dimens;
import com.obvetec.sdk.base.widget.dialog.CustomerDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 一周课程表控件
 */
public class ScheduleCourseView extends LinearLayout {
    /**
     * Both colour arrays are indexed by a course's colorType, so index 0 serves every item whose
     * colorType was never set.
     */
    protected int[] mCourseBgColor = new int[]{0x22639CC3, 0x22159A71};//背景色
    /**
     * The same index also picks the text colour of the course name.
     */
    protected int[] mCourseTextColor = new int[]{0xFF639CC3, 0xFF159A71};//文字和按钮颜色
    protected int mNormalCourseBgColor = 0x99FBFBF2;//普通课程背景色
    protected int mNormalCourseTextColor = 0x33333333;//普通课程文本颜色
    /**
     * Width in pixels of the header's month cell. It is also subtracted from the screen width
     * before the rest is split among the day columns of both grids.
     */
    protected int mMonthViewWidth;//月视图宽度
    /**
     * Height in pixels of each section-label cell. Course cells set only a width, so each grid row
     * takes its height from its label.
     */
    protected int mCourseGridHeight;//课程表的每一小项的高度
    protected GridLayout mWeekLayout;
    protected GridLayout mCourseGridLayout;
    /**
     * After updateScheduleInfo this always lies between 5 and 7.
     */
    protected int mMaxWeekDay;//每周显示星期天数（默认周1到周5）
    /**
     * initViews starts at 7, but updateScheduleInfo only guarantees a minimum of 6.
     */
    protected int mMaxSectionDay;//每天最大节数（默认7节）
    /**
     * This is also the row index of the afternoon divider in the course grid.
     */
    protected int mMorningSection;//早课节数(默认4节)
    /**
     * Picks the week to draw: header dates count from the Monday of this time's week, and a today
     * column is only marked when this time falls in the current week.
     */
    protected long mTargetTime;//当前目标日期时间（默认当天时间）

    public ScheduleCourseView(Context context) {
        this(context, null);
    }

    public ScheduleCourseView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public ScheduleCourseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundColor(Color.WHITE);
        // Inflating with this view as root attaches the layout's children to it, so rootView is
        // this view and both grids are found inside it.
        View rootView = LayoutInflater.from(context).inflate(R.layout.sdk_view_schedule_course, this);
        mWeekLayout = rootView.findViewById(R.id.gd_week);
        mCourseGridLayout = rootView.findViewById(R.id.gd_course);
        // initViews uses both grid references, so it has to run after they are found.
        initViews(context);
    }


    /**
     * Draws the table with no data: section labels show only their number and every course cell is
     * empty.
     */
    protected void initViews(Context context) {
        mMonthViewWidth = Dimens.dpToPx(45);//月视图的宽度
        mCourseGridHeight = Dimens.dpToPx(65);
        mMaxWeekDay = 5;//每周5天
        mMaxSectionDay = 7;//每天最多7节课
        mMorningSection = 4;//早课4节
        mTargetTime = System.currentTimeMillis();
        //1、周一到周五，周六，周日
        mWeekLayout.setColumnCount(mMaxWeekDay + 1);
        mWeekLayout.setRowCount(1);
        // Column 0 takes the labels and one extra row takes the afternoon divider. With 7 sections
        // and 4 morning ones, rows 0-3 are morning, row 4 is the divider and rows 5-7 are
        // afternoon.
        mCourseGridLayout.setColumnCount(mMaxWeekDay + 1);//每周5天
        mCourseGridLayout.setRowCount(mMaxSectionDay + 1);//每天7节课
        showWeekLayout(mMaxWeekDay);
        showSectionTime(null, mMorningSection, mMaxWeekDay);
        showCourseList(null, mMaxWeekDay, mMaxSectionDay, mMorningSection);
    }

    /**
     * 更新视图
     */
    public void updateScheduleInfo(ScheduleInfo scheduleInfo) {
        // Out-of-range sizes are replaced: 8 days becomes 5, 3 sections becomes 6, and 0 morning
        // sections becomes 4. A ScheduleInfo built with its three-argument constructor leaves all
        // three at 0 and so gets 5, 6 and 4. A null argument throws here.
        mMaxWeekDay = (scheduleInfo.mMaxWeekDay >= 5 && scheduleInfo.mMaxWeekDay <= 7) ? scheduleInfo.mMaxWeekDay : 5;
        mMaxSectionDay = scheduleInfo.mMaxSectionDay >= 6 ? scheduleInfo.mMaxSectionDay : 6;
        mMorningSection = scheduleInfo.mMorningSection == 0 ? 4 : scheduleInfo.mMorningSection;
        // All four fields must be set before the show methods run, because those methods read
        // mMaxWeekDay, mMaxSectionDay and mTargetTime directly.
        mTargetTime = scheduleInfo.mTargetTime;

        //1、周一到周五，周六，周日
        mWeekLayout.removeAllViews();
        // Old cells are removed before the counts change, so no cell from the previous week or
        // grid size stays behind.
        mWeekLayout.setColumnCount(mMaxWeekDay + 1);
        mWeekLayout.setRowCount(1);
        showWeekLayout(mMaxWeekDay);
        mWeekLayout.requestLayout();

        //2、课程表
        mCourseGridLayout.removeAllViews();
        mCourseGridLayout.setColumnCount(mMaxWeekDay + 1);//每周5天
        mCourseGridLayout.setRowCount(mMaxSectionDay + 1);//每天7节课
        showSectionTime(scheduleInfo.sectionTimeList, mMorningSection, mMaxWeekDay);
        // getCourseMap may return null, in which case every course cell is drawn empty.
        showCourseList(scheduleInfo.getCourseMap(), mMaxWeekDay, mMaxSectionDay, mMorningSection);
        mCourseGridLayout.requestLayout();
    }

    public int[] getCourseBgColor() {
        return mCourseBgColor;
    }

    /**
     * 设置课程背景色
     *
     * @param colors {@link Color}e.g.:new int[]{Color.parseColor("#ff63639B"), Color.parseColor("#ff173371")}
     */
    public ScheduleCourseView setCourseBgColor(int[] colors) {
        // The array is stored as given and is read only when course cells are built, so existing
        // cells keep their colours until the next updateScheduleInfo.
        this.mCourseBgColor = colors;
        return this;
    }

    public int[] getCourseTextColor() {
        return mCourseTextColor;
    }

    /**
     * 设置课程文本颜色
     *
     * @param colors {@link Color}e.g.: new int[]{Color.parseColor("#ff63639B"), Color.parseColor("#ff173371")}
     */
    public ScheduleCourseView setCourseTextColor(int[] colors) {
        // Like the background colours, this applies only to cells built after the call.
        this.mCourseTextColor = colors;
        return this;
    }

    public int getNormalCourseBgColor() {
        return mNormalCourseBgColor;
    }

    /**
     * 设置普通课程背景色
     *
     * @param normalCourseBgColor {@link Color}e.g.: Color.parseColor("#ffE3E2f2")
     */
    public ScheduleCourseView setNormalCourseBgColor(int normalCourseBgColor) {
        mNormalCourseBgColor = normalCourseBgColor;
        return this;
    }

    public int getNormalCourseTextColor() {
        return mNormalCourseTextColor;
    }

    /**
     * 设置普通课程文本颜色
     *
     * @param normalCourseTextColor {@link Color}e.g.: Color.parseColor("#ff333333")
     */
    public ScheduleCourseView setNormalCourseTextColor(int normalCourseTextColor) {
        mNormalCourseTextColor = normalCourseTextColor;
        return this;
    }

    public int getMonthViewWidth() {
        return mMonthViewWidth;
    }

    /**
     * 设置月视图的宽度
     */
    public ScheduleCourseView setMonthViewWidth(int monthViewWidth) {
        // Read while the header and the course columns are laid out, so it takes effect at the
        // next rebuild.
        mMonthViewWidth = monthViewWidth;
        return this;
    }

    public ScheduleCourseView setCourseGridLayout(GridLayout courseGridLayout) {
        // Replaces the grid that updateScheduleInfo fills and that onClickWeekDayAction scans. The
        // inflated grid stays in the view hierarchy.
        mCourseGridLayout = courseGridLayout;
        return this;
    }

    public int getCourseGridHeight() {
        return mCourseGridHeight;
    }

    public ScheduleCourseView setCourseGridHeight(int courseGridHeight) {
        // Applies to section-label cells built at the next rebuild.
        mCourseGridHeight = courseGridHeight;
        return this;
    }

    /**
     * 显示周
     */
    protected void showWeekLayout(int weekDayCount) {
        //1、显示月视图
        View monthView = createMonthView();
        // The month cell sits in row 0, column 0, with a fixed height of 60dp and the configured
        // month width.
        GridLayout.Spec rowSpec = GridLayout.spec(0, 1f);
        GridLayout.Spec columnSpec = GridLayout.spec(0);
        GridLayout.LayoutParams params = new GridLayout.LayoutParams(rowSpec, columnSpec);
        params.width = mMonthViewWidth;
        params.height = Dimens.dpToPx(60);
        params.setMargins(2, 2, 2, 2);
        mWeekLayout.addView(monthView, params);

        //2、显示周一到周日
        int columnWidth = (Dimens.getScreenWidth(getContext()) - mMonthViewWidth) / mMaxWeekDay - Dimens.dpToPx(2);
        // Each header cell's date is counted from the Monday of mTargetTime's week.
        long mondayMillis = DateUtil.getThisMondayTime(mTargetTime);
        // Columns 1 to weekDayCount hold Monday onward, since column 0 is taken by the month cell.
        for (int i = 1; i <= weekDayCount; i++) {
            View weekDayView = createWeekDayView(mondayMillis, i);
            rowSpec = GridLayout.spec(0, 1f);
            columnSpec = GridLayout.spec(i);
            params = new GridLayout.LayoutParams(rowSpec, columnSpec);
            // columnWidth is the screen width left after the month cell, divided by the day count,
            // minus 2dp. For a 1080px screen at density 3, a 45dp (135px) month width and 5 days,
            // that is (1080 - 135) / 5 - 6 = 183px.
            params.width = columnWidth;
            params.setMargins(2, 2, 2, 2);
            mWeekLayout.addView(weekDayView, params);
        }
    }

    /**
     * Sets the pressed state of every course-grid child tagged "weekDay" + dayOfWeek, where
     * dayOfWeek is the 1-based column the header cell passed. Section labels and the divider have
     * null tags, for which TextUtils.equals returns false, so they are never changed.
     */
    protected void onClickWeekDayAction(boolean isToday, int dayOfWeek, boolean isPressed) {
        int childCount = mCourseGridLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = mCourseGridLayout.getChildAt(i);
            String tag = (String) child.getTag();
            if (TextUtils.equals("weekDay" + dayOfWeek, tag)) {
                child.setPressed(isPressed);
            }
        }
    }

    /**
     * 显示节数时间
     */
    protected void showSectionTime(List<ScheduleInfo.SectionTimeItem> sectionTimeList, int morningSectionCount, int weekDayCount) {
        //1、早上、下午分栏
        View blankView = createAfternoonBlankView();
        // The divider row sits at index morningSectionCount (row 4 with 4 morning sections) and
        // spans every column, including the label column.
        GridLayout.Spec rowSpec = GridLayout.spec(morningSectionCount);
        GridLayout.Spec columnSpec = GridLayout.spec(0, weekDayCount + 1, 1f);
        GridLayout.LayoutParams params = new GridLayout.LayoutParams(rowSpec, columnSpec);
        mCourseGridLayout.addView(blankView, params);

        //2、节数时间
        for (int i = 0; i < mMaxSectionDay; i++) {
            // Times are matched by list position, not by SectionTimeItem.getIndex(). A null or
            // shorter list leaves the remaining labels showing only their number. The loop count
            // comes from mMaxSectionDay, not from a parameter.
            ScheduleInfo.SectionTimeItem item = (sectionTimeList != null && sectionTimeList.size() > i ? sectionTimeList.get(i) : null);
            View timeView = createSectionTimeView(i + 1, item);
            // Afternoon sections move down one row to skip the divider. With 4 morning sections,
            // index 3 (section 4) stays in row 3 and index 4 (section 5) goes to row 5.
            rowSpec = GridLayout.spec((i >= morningSectionCount ? i + 1 : i), 1f);
            columnSpec = GridLayout.spec(0);
            params = new GridLayout.LayoutParams(rowSpec, columnSpec);
            params.width = Dimens.dpToPx(45);
            // This fixed height decides each row's height, because the course cells in that row
            // set no height.
            params.height = mCourseGridHeight;
            params.setMargins(2, 2, 2, 2);
            mCourseGridLayout.addView(timeView, params);
        }
    }

    /**
     * 显示课程信息
     */
    protected void showCourseList(Map<Integer, List<ScheduleInfo.CourseItem>> courseMap, int weekDayCount, int maxSectionDay, int morningSectionCount) {
        // Reused for every day and keyed by section number, so when a day lists two items for one
        // section, the later one wins.
        HashMap<Integer, ScheduleInfo.CourseItem> sectionCourseMap = new HashMap<>();
        // Same width rule as the header, except that it divides by the weekDayCount parameter.
        int columnWidth = (Dimens.getScreenWidth(getContext()) - mMonthViewWidth) / weekDayCount - Dimens.dpToPx(2);
        // Today's column is styled only when the shown week is the current one and the column's
        // 1-based day equals DateUtil.getDayOfWeek for the present moment.
        int weekDayOfToday = DateUtil.getDayOfWeek(System.currentTimeMillis());
        boolean isThisWeek = DateUtil.isThisWeek(mTargetTime);
        for (int dayOfWeek = 0; dayOfWeek < weekDayCount; dayOfWeek++) {
            //1、准备当天的课程信息
            if (courseMap != null) {
                // Cleared for each day so one day's courses never carry into the next. With a null
                // courseMap the map simply stays empty.
                sectionCourseMap.clear();
                // Days are looked up by a 1-based key, so key 1 fills column 1. A list under key 0
                // or above weekDayCount is never drawn.
                List<ScheduleInfo.CourseItem> dayCourseList = courseMap.get(dayOfWeek + 1);
                if (dayCourseList != null && dayCourseList.size() > 0) {
                    for (ScheduleInfo.CourseItem courseItem : dayCourseList) {
                        sectionCourseMap.put(courseItem.getSectionNum(), courseItem);
                    }
                }
            }
            //2、显示每一节课的信息
            for (int sectionIndex = 0; sectionIndex < maxSectionDay; sectionIndex++) {
                //显示1-7节的课
                int sectionNum = sectionIndex + 1;
                View courseView;
                int sectionDuration;
                // Only items whose section number lies between 1 and maxSectionDay are ever looked
                // up. Any other item is not drawn.
                ScheduleInfo.CourseItem courseItem = sectionCourseMap.get(sectionNum);
                if (courseItem != null) {
                    // Trace with 4 morning sections and one subject at sections 2 and 3: the
                    // duration is 2, the row is 2 - 1 = 1, and the cell spans rows 1-2.
                    // sectionIndex then jumps from 1 to 2, so the loop's increment resumes at
                    // section 4.
                    sectionDuration = calculationSection(sectionCourseMap, sectionNum, morningSectionCount);
                    // Morning section k goes to row k - 1 and afternoon section k goes to row k,
                    // matching the labels placed by showSectionTime.
                    sectionNum = (courseItem.getSectionNum() > morningSectionCount ? courseItem.getSectionNum() : courseItem.getSectionNum() - 1);
                    sectionIndex += (sectionDuration > 1 ? sectionDuration - 1 : 0);
                    courseView = createCourseView(courseItem, isThisWeek && dayOfWeek + 1 == weekDayOfToday);
                } else {
                    sectionDuration = 1;
                    courseView = createEmptyCourseView();
                    // Empty cells use the same mapping in 0-based form: morning index i goes to
                    // row i, afternoon index i goes to row i + 1.
                    sectionNum = (sectionIndex < morningSectionCount ? sectionIndex : sectionNum);
                }
                // Covers the -1 that calculationSection returns when it finds no course, so a span
                // is never below 1.
                if (sectionDuration < 1) {
                    sectionDuration = 1;
                }
                GridLayout.Spec rowSpec = GridLayout.spec(sectionNum, sectionDuration, 1f);
                GridLayout.Spec columnSpec = GridLayout.spec(dayOfWeek + 1);
                GridLayout.LayoutParams params = new GridLayout.LayoutParams(rowSpec, columnSpec);
                params.width = columnWidth;
                params.setMargins(2, 2, 2, 2);
                // This tag ties the cell to its header column for onClickWeekDayAction.
                courseView.setTag("weekDay" + (dayOfWeek + 1));
                mCourseGridLayout.addView(courseView, params);
            }
        }

    }

    /**
     * 计算同一科目连续的节数
     */
    protected int calculationSection(HashMap<Integer, ScheduleInfo.CourseItem> sectionCourseMap, int sectionNum, int morningSectionCount) {
        // Counts the consecutive sections, starting at sectionNum, that hold the same subjectId,
        // stopping at the first gap, a different subject or mMaxSectionDay. A run that starts at
        // section morningSectionCount never grows, and a run that starts earlier stops before that
        // section, so no span reaches past the divider. For example, with 4 morning sections, one
        // subject at sections 3 and 4 gives 1 for section 3.
        ScheduleInfo.CourseItem currentCourse = sectionCourseMap.get(sectionNum);
        if (currentCourse == null) {
            return -1;
        }
        int cycle = 1;
        for (int i = sectionNum; i < mMaxSectionDay; i++) {
            int sectionTag = i + 1;
            ScheduleInfo.CourseItem item = sectionCourseMap.get(sectionTag);
            // Only subjectId is compared, so two items with different courseIds but the same
            // subject merge, and only the first item's view is shown.
            if (item != null && item.getSubjectId() == currentCourse.getSubjectId()
                    && currentCourse.getSectionNum() != morningSectionCount
                    && !(currentCourse.getSectionNum() < morningSectionCount
                    && item.getSectionNum() >= morningSectionCount)) {
                cycle++;
            } else {
                break;
            }
        }
        return cycle;
    }

    /**
     * 创建月视图
     */
    protected View createMonthView() {
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.sdk_item_schedule_month, null);
        TextView tvMonth = rootView.findViewById(R.id.tvScheduleMonth);
        int month = DateUtil.getMonthOfYear(mTargetTime);
        // When mTargetTime lies in the current week, an earlier month is raised by one, and a
        // target from another year takes the current month. So a week that straddles a month or
        // year change shows today's month. A target in the last month with today in the first
        // month fails the less-than test, but it is not this year, so today's month is used.
        if (DateUtil.isThisWeek(mTargetTime)) {
            if (month < DateUtil.getMonthOfYear(System.currentTimeMillis())) {
                month = month + 1;
            } else {
                if (!DateUtil.isThisYear(mTargetTime)) {
                    month = DateUtil.getMonthOfYear(System.currentTimeMillis());
                }
            }
        }
        tvMonth.setText(String.format("%d\n月", month));
        return rootView;
    }

    /**
     * 创建周视图
     *
     * @param mondayTime 当前星期的周一时间
     * @param weekDay    周几
     */
    protected View createWeekDayView(long mondayTime, int weekDay) {
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.sdk_item_schedule_week, null);
        TextView tvWeek = rootView.findViewById(R.id.tvScheduleWeek);
        TextView tvDay = rootView.findViewById(R.id.tvScheduleDay);
        tvWeek.setText(String.format("周%s", DateUtil.getWeekNum(weekDay)));
        //日
        long weekDayTime = mondayTime + (weekDay - 1) * 24 * 60 * 60 * 1000;
        final boolean isToday = DateUtil.isToday(weekDayTime);//当前是否是今天的星期
        // Today's header shows a fixed character in a blue circle instead of the day of the month.
        if (isToday) {
            tvWeek.setTextColor(Color.parseColor("#FF5199F5"));
            tvDay.setText("今");
            tvDay.setBackgroundResource(R.drawable.bg_circle_18_blue);
            tvDay.setTextColor(Color.WHITE);
        } else {
            tvDay.setBackground(null);
            tvWeek.setTextColor(Color.parseColor("#333333"));
            tvDay.setTextColor(Color.parseColor("#999999"));
            tvDay.setText(DateUtil.formatDayOfMonth(weekDayTime));
        }
        // Pressing a header cell presses all of that day's course cells, and lifting or cancelling
        // releases them. Returning true consumes every event, so the cell keeps the whole gesture
        // and no click handling runs on it.
        rootView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    rootView.setPressed(true);
                    onClickWeekDayAction(isToday, weekDay, true);
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    onClickWeekDayAction(isToday, weekDay, false);
                    rootView.setPressed(false);
                }
                return true;
            }
        });
        return rootView;
    }

    /**
     * 创建上下午间隔的空行
     */
    protected View createAfternoonBlankView() {
        // A labelled divider that showSectionTime stretches across the grid row after the morning
        // sections.
        TextView afternoonView = new TextView(getContext());
        afternoonView.setHeight(Dimens.dpToPx(30));
        afternoonView.setBackgroundColor(Color.parseColor("#F9FBFD"));
        afternoonView.setText("下午");
        afternoonView.setGravity(Gravity.LEFT | Gravity.CENTER);
        afternoonView.setTextColor(Color.parseColor("#000000"));
        afternoonView.setPadding(Dimens.dpToPx(8), 0, 0, 0);
        return afternoonView;
    }

    /**
     * 创建节数
     */
    protected View createSectionTimeView(int sectionNum, ScheduleInfo.SectionTimeItem sectionTimeItem) {
        TextView sectionView = new TextView(getContext());
        sectionView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        sectionView.setTextColor(Color.parseColor("#333333"));
        sectionView.setGravity(Gravity.CENTER);
        sectionView.setBackgroundColor(Color.parseColor("#FFF9FBFD"));
        String showText;
        if (sectionTimeItem != null) {
            // Html.fromHtml treats the newline as plain whitespace, so the <br> tags produce the
            // three lines: number, start time and end time.
            showText = String.format("<big>%d</big>\n" + "<br>" +
                            "<font color='#999999'><small><small>%s<br>%s</small></small></font>",
                    sectionNum, sectionTimeItem.getStartTime(), sectionTimeItem.getEndTime());
        } else {
            showText = String.format("<big>%d</big>", sectionNum);
        }
        sectionView.setText(Html.fromHtml(showText));
        return sectionView;
    }

    /**
     * 显示空课程（没课）
     */
    protected View createEmptyCourseView() {
        // Placeholder for a section with no course. It uses the normal colours as they stand when
        // it is built.
        TextView nullCourse = new TextView(getContext());
        nullCourse.setGravity(Gravity.CENTER);
        nullCourse.setText("—");
        nullCourse.setTextColor(mNormalCourseTextColor);
        nullCourse.setBackgroundColor(mNormalCourseBgColor);
        return nullCourse;
    }

    /**
     * 显示课程信息
     */
    protected View createCourseView(final ScheduleInfo.CourseItem courseInfo, boolean isToday) {
        View courseView = LayoutInflater.from(getContext()).inflate(R.layout.view_schedule_course, null);
        // A rescheduled course shows its new subject name, otherwise the original name.
        CharSequence showLabel = !TextUtils.isEmpty(courseInfo.getToSubjectName()) ?
                courseInfo.getToSubjectName() : courseInfo.getSubjectName();
        int colorType = courseInfo.getColorType();
        // The text colour is chosen once here and used in both branches below.
        int textColor = colorType < mCourseTextColor.length ? mCourseTextColor[colorType] : mNormalCourseTextColor;
        TextView subjectNameTextView = courseView.findViewById(R.id.tv_name);
        TextView detailTextView = courseView.findViewById(R.id.tv_detail);
        subjectNameTextView.setGravity(Gravity.CENTER);
        subjectNameTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        if (isToday) {
            // A colorType beyond mCourseTextColor uses the normal text colour, and one beyond
            // mCourseBgColor falls back to a transparent background.
            subjectNameTextView.setTextColor(textColor);
            detailTextView.setTextColor(textColor);
            subjectNameTextView.setTextSize(16);
            // resetAlphaColor raises the default 0x22 alpha to 0x40, so today's cells look
            // stronger than the rest of the week.
            courseView.setBackgroundColor(colorType < mCourseBgColor.length ? resetAlphaColor(mCourseBgColor[colorType]) : 0x00000000);
        } else {
            subjectNameTextView.setTextSize(14);
            subjectNameTextView.setTextColor(textColor);
            detailTextView.setTextColor(textColor);
            courseView.setBackgroundColor(colorType < mCourseBgColor.length ? mCourseBgColor[colorType] : 0x00000000);
        }
        // The extra image stays visible only for rescheduled courses.
        if (TextUtils.isEmpty(courseInfo.getToSubjectName())) {
            courseView.findViewById(R.id.iv_bg).setVisibility(View.GONE);
        }
        courseView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickCourseAction(courseInfo);
            }
        });
        subjectNameTextView.setText(showLabel);
        // The detail text is always hidden, so only the name shows.
        detailTextView.setVisibility(View.GONE);
        return courseView;
    }

    /**
     * 点击课程项触发事件
     */
    protected void onClickCourseAction(ScheduleInfo.CourseItem courseInfo) {
        // Only rescheduled courses open the dialog; clicks on any other course do nothing.
        if (TextUtils.isEmpty(courseInfo.getToSubjectName())) {
            return;
        }
        CustomerDialog customerDialog = new CustomerDialog(getContext());
        customerDialog.setTitle("调课详情");
        // Html.fromHtml renders the original name grey and struck through, and the new name in
        // dark text.
        String showLabel = String.format("原 <font color='#999999'><strike>%s课</strike></font> 调成 <font color='#333333'>%s</font>课", courseInfo.getSubjectName(), courseInfo.getToSubjectName());
        customerDialog.setMessage(Html.fromHtml(showLabel));
        customerDialog.setPositiveButton("知道了", null);
        customerDialog.show();
    }

    /**
     * 处理颜色的不透明度
     */
    protected int resetAlphaColor(int color) {
        // & binds tighter than |, so the RGB bits are kept and the alpha is forced to 0x40 (64 of
        // 255). For example, 0x22639CC3 becomes 0x40639CC3.
        return (color & 0x00ffffff | 0x40000000);//不透明度25%
    }
}
