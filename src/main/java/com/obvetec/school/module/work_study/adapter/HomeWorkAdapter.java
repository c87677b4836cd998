/*
 * Shows homework rows in a recycler list, with HomeWorkViewHelper supplying both the row layout
 * and the binding. The adapter stores a class id and an optional listener, and hands both the
 * listener and itself to the helper on each bind. getItemById finds a held homework by its
 * homework id.
 */
package com.obvetec.school.module.work_study.adapter;

import com.obvetec.school.module.work_study.contract.OnHomeWorkAdapterListener;
import com.obvetec.school.module.work_study.entity.HomeworkInfo;
import com.obvetec.school.module.work_study.ui.HomeWorkViewHelper;
import com.obvetec.sdk.base.widget.adaptor.BaseRecyclerAdapter;
import com.obvetec.sdk.base.widget.adaptor.SmartViewHolder;

import java.util.Collection;

public class HomeWorkAdapter extends BaseRecyclerAdapter<HomeworkInfo>{

    private OnHomeWorkAdapterListener mHomeWorkAdapterListener;

    public HomeWorkAdapter(Collection<HomeworkInfo> collection) {
        super(collection);
    }

    @Override
    protected int getContentViewId(int viewType) {
        return HomeWorkViewHelper.getContentViewId();
    }

    /**
     * Class id kept for callers; it reads 0 until setClassId runs.
     */
    private int mClassId;

    public void setClassId(int classId) {
        this.mClassId = classId;
    }

    public int getClassId() {
        return this.mClassId;
    }

    @Override
    protected void onBindViewHolder(SmartViewHolder holder, HomeworkInfo model, int position) {
        // The listener field is null unless setHomeWorkAdapterListener was called first, and it is
        // forwarded unchanged.
        HomeWorkViewHelper.displayHomeWorkInfo(holder,model,position,mHomeWorkAdapterListener,this);

    }

    public void setHomeWorkAdapterListener(OnHomeWorkAdapterListener homeWorkAdapterListener) {
        this.mHomeWorkAdapterListener = homeWorkAdapterListener;
    }

    /**
     * 通过作业id获取
     * @param id  作业id
     * @return  作业对象
     */
    public HomeworkInfo getItemById(int id) {
        // Walks the held list in order and returns the first homework whose id equals the
        // argument, or null when there is no match or the list is empty.
        for (HomeworkInfo info : HomeWorkAdapter.this.mList) {
            if (id == info.getHomeworkId()) {
                return info;
            }
        }
        return null;
    }
}
