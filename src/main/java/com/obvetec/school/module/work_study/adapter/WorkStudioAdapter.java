/*
 * Shows a mixed feed of work tasks (homework, exams, schedule records and achievements) in a
 * single recycler list. getContentViewType turns each item's concrete class into a numeric view
 * type, getContentViewId turns that number into the matching helper's layout, and onBindViewHolder
 * sends the item to the same helper. All four helpers share one listener and receive the adapter
 * itself. getItemById finds a task by its task id.
 */
package com.obvetec.school.module.work_study.adapter;

import com.obvetec.school.module.work_study.contract.OnWorkStudioAdapterListener;
import com.obvetec.school.module.work_study.entity.AchievementInfo;
import com.obvetec.school.module.work_study.entity.ExamInfo;
import com.obvetec.school.module.work_study.entity.HomeworkInfo;
import com.obvetec.school.module.work_study.entity.IWorkTask;
import com.obvetec.school.module.work_study.entity.model.ScheduleRepRecordModel;
import com.obvetec.school.module.work_study.ui.AchievementListViewHelper;
import com.obvetec.school.module.work_study.ui.ExamViewHelper;
import com.obvetec.school.module.work_study.ui.HomeWorkViewHelper;
import com.obvetec.school.module.work_study.ui.ScheduleHelper;
import com.obvetec.sdk.base.widget.adaptor.BaseRecyclerAdapter;
import com.obvetec.sdk.base.widget.adaptor.SmartViewHolder;

import java.util.Collection;

public class WorkStudioAdapter extends BaseRecyclerAdapter<IWorkTask> {

    /**
     * Class id kept for callers; it stays 0 until set.
     */
    private int classId;

    public void setClassId(int classId) {
        this.classId = classId;
    }

    public int getClassId() {
        return this.classId;
    }

    public WorkStudioAdapter(Collection<IWorkTask> datas) {
        super(datas);
    }

    @Override
    protected int getContentViewId(int viewType) {
        // The numbers must match getContentViewType (1 homework, 4 exam, 3 schedule, 5
        // achievement); TYPE_NORMAL and any other value fall back to the homework layout.
        if (viewType == 1) {
            return HomeWorkViewHelper.getContentViewId();
        } else if (viewType == 4) {
            return ExamViewHelper.getContentViewId();
        } else if (viewType == 3) {
            return ScheduleHelper.getContentViewId();
        } else if (viewType == 5) {
            return AchievementListViewHelper.getContentViewId();
        }
        return HomeWorkViewHelper.getContentViewId();
    }


    @Override
    public int getContentViewType(int position) {
        // Only the concrete classes listed here get their own type; any other IWorkTask returns
        // TYPE_NORMAL.
        if (getItem(position) instanceof HomeworkInfo) {
            return 1;
        } else if (getItem(position) instanceof ExamInfo) {
            return 4;
        } else if (getItem(position) instanceof ScheduleRepRecordModel) {
            return 3;
        } else if (getItem(position) instanceof AchievementInfo) {
            return 5;
        }
        return TYPE_NORMAL;
    }

    @Override
    protected void onBindViewHolder(SmartViewHolder holder, IWorkTask model, int position) {
        // The class checks follow the same order as getContentViewType. An IWorkTask of any other
        // class matches no branch, so its row is inflated with the homework layout and left
        // unbound.
        if (model instanceof HomeworkInfo) {
            HomeWorkViewHelper.displayHomeWorkInfo(holder, (HomeworkInfo) model, position, mOnWorkStudioAdapterListener, this);
        } else if (model instanceof ExamInfo) {
            ExamViewHelper.displayExamInfo(holder, (ExamInfo) model, position, mOnWorkStudioAdapterListener, this);
        } else if (model instanceof ScheduleRepRecordModel) {
            ScheduleHelper.displayCourseScheduleInfo(holder, (ScheduleRepRecordModel) model, position, mOnWorkStudioAdapterListener, this);
        } else if (model instanceof AchievementInfo) {
            AchievementListViewHelper.displayAchievementInfo(holder, (AchievementInfo) model, position, mOnWorkStudioAdapterListener, this);
        }

    }

    /**
     * Shared listener for every row kind; it is null until setWorkStudioAdapterListener is called.
     */
    private OnWorkStudioAdapterListener mOnWorkStudioAdapterListener;

    public void setWorkStudioAdapterListener(OnWorkStudioAdapterListener onWorkStudioAdapterListener) {
        this.mOnWorkStudioAdapterListener = onWorkStudioAdapterListener;
    }

    /**
     * 获取任务
     */
    public IWorkTask getItemById(int id) {
        // Linear scan by getTaskId across all task kinds that returns the first match, or null
        // when none matches or the list is empty.
        for (IWorkTask task : this.mList) {
            if (id == task.getTaskId()) {
                return task;
            }
        }
        return null;
    }

}
