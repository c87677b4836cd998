/*
 * Field-only holder, read and written directly, that bundles course times, week counters, class
 * ids and a ScheduleInfo.
 */
package com.obvetec.school.module.work_study.entity;

import com.obvetec.sdk.base.widget.schedule.ScheduleInfo;

public class ClassScheduleInfo {
   public long mCourseStartTime,mCourseEndTime;
   public int mWeekTotal,mWeekNum,classId,filterClassId;
   public ScheduleInfo mScheduleInfo;
}
