/*
 * Recycler adapter for achievement rows that leaves both the row layout and all row binding to
 * AchievementListViewHelper, passing the adapter itself along with each row and its position. It
 * also holds a class id that the owner sets and reads back through getClassId.
 */
package com.obvetec.school.module.work_study.adapter;

import android.app.Activity;

import com.obvetec.school.module.work_study.entity.AchievementInfo;
import com.obvetec.school.module.work_study.ui.AchievementListViewHelper;
import com.obvetec.sdk.base.widget.adaptor.BaseRecyclerAdapter;
import com.obvetec.sdk.base.widget.adaptor.SmartViewHolder;

import java.util.Collection;

public class AchievementAdapter extends BaseRecyclerAdapter<AchievementInfo>{
    private Activity mActivity;
    /**
     * Set through setClassId and read back through getClassId; this class never reads it itself.
     */
    private int classId;

    public void setClassId(int classId) {
        this.classId = classId;
    }

    public int getClassId() {
        return classId;
    }

    public AchievementAdapter(Activity activity, Collection<AchievementInfo> list) {
        super(list);
        mActivity = activity;
    }


    @Override
    protected int getContentViewId(int viewType) {
        return AchievementListViewHelper.getContentViewId();
    }

    @Override
    protected void onBindViewHolder(SmartViewHolder holder, AchievementInfo model, int position) {
        AchievementListViewHelper.displayAchievementInfo(holder,model,position,this);
    }
}
