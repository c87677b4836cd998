/*
 * Shows exam rows in a recycler list, with ExamViewHelper supplying both the row layout and the
 * binding. The adapter keeps a class id and an optional listener for its callers, and passes both
 * the listener and itself to the helper on every bind. getItemById looks up a held exam by its
 * exam id.
 */
package com.obvetec.school.module.work_study.adapter;

import android.app.Activity;

import com.obvetec.school.module.work_study.contract.OnExamAdapterListener;
import com.obvetec.school.module.work_study.entity.ExamInfo;
import com.obvetec.school.module.work_study.ui.ExamViewHelper;
import com.obvetec.sdk.base.widget.adaptor.BaseRecyclerAdapter;
import com.obvetec.sdk.base.widget.adaptor.SmartViewHolder;

import java.util.Collection;

public class ExamAdapter extends BaseRecyclerAdapter<ExamInfo>{

    private OnExamAdapterListener mOnExamAdapterListener;
    private Activity mActivity;

    public ExamAdapter(Activity activity,Collection<ExamInfo> datas) {
        super(datas);
        mActivity = activity;
    }

    @Override
    protected int getContentViewId(int viewType) {
        return ExamViewHelper.getContentViewId();
    }

    /**
     * Class id kept for callers; it stays 0 until setClassId is called.
     */
    private int mClassId;

    public int getClassId() {
        return mClassId;
    }

    public void setClassId(int classId) {
        this.mClassId = classId;
    }

    @Override
    protected void onBindViewHolder(SmartViewHolder holder, ExamInfo model, int position) {
        // The listener is passed as it stands, so it is null until setExamAdapterListener has been
        // called.
        ExamViewHelper.displayExamInfo(holder,model,position,mOnExamAdapterListener,this);

    }

    /**
     * 通过考试id查找考试实体
     * @param id  考试Id
     * @return  考试实体
     */
    public ExamInfo getItemById(int id) {
        // Linear scan of the base adapter's list that returns the first exam whose id matches;
        // when nothing matches, including an empty list, the result is null.
        for (ExamInfo info : this.mList) {
            if (id == info.getExamId()) {
                return info;
            }
        }
        return null;
    }

    public void setExamAdapterListener(OnExamAdapterListener examAdapterListener) {
        this.mOnExamAdapterListener = examAdapterListener;
    }
}
