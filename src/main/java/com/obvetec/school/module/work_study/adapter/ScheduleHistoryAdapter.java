/*
 * Shows schedule record rows, with ScheduleHistoryHelper supplying the layout and the row binding.
 * The adapter adds no state of its own beyond the activity given to it.
 */
package com.obvetec.school.module.work_study.adapter;

import android.app.Activity;
import android.graphics.ColorMatrix;
import android.graphics.Paint;

import com.obvetec.school.module.work_study.entity.model.ScheduleRepRecordModel;
import com.obvetec.school.module.work_study.ui.ScheduleHistoryHelper;
import com.obvetec.sdk.base.widget.adaptor.BaseRecyclerAdapter;
import com.obvetec.sdk.base.widget.adaptor.SmartViewHolder;

import java.util.Collection;

public class ScheduleHistoryAdapter extends BaseRecyclerAdapter<ScheduleRepRecordModel>{

    private Activity mActivity;

    public ScheduleHistoryAdapter(Activity activity,Collection<ScheduleRepRecordModel> collection) {
        super(collection);
        mActivity = activity;
    }

    @Override
    protected int getContentViewId(int viewType) {
        return ScheduleHistoryHelper.getContentViewId();
    }

    @Override
    protected void onBindViewHolder(SmartViewHolder holder, ScheduleRepRecordModel model, int position) {
        // A new Paint and a new ColorMatrix are created on every bind, so no row shares these
        // drawing objects with another row.
        ScheduleHistoryHelper.displayCourseScheduleInfo(holder,model,position,new Paint(),new ColorMatrix(),this);

    }

}
