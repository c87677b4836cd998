/*
 * Shows class score entries in the item_class_score layout, filling in title, subject, publisher
 * and exam time, and tinting the subject badge by subject type. A tap on a row's root layout
 * reports that row's model through the IScoreClick callback given to the constructor.
 */
package com.obvetec.school.module.work_study.adapter;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvetec.school.R;
import com.obvetec.school.base.model.ClassScoreModel;
import com.obvetec.school.module.work_study.widget.HomeWorkSubjectView;
import com.obvetec.sdk.base.widget.adaptor.BaseRecyclerAdapter;
import com.obvetec.sdk.base.widget.adaptor.SmartViewHolder;

import java.util.List;

public class ScoreClassAdapter extends BaseRecyclerAdapter<ClassScoreModel> {

    private Context mContext;
    private IScoreClick mIScoreClick;

    /**
     * The callback is called directly on every row tap, so it needs to be non-null.
     */
    public ScoreClassAdapter(Context context, List<ClassScoreModel> datas, IScoreClick iScoreClick) {
        super(datas);
        mContext = context;
        mIScoreClick = iScoreClick;
    }

    @Override
    protected void onBindViewHolder(SmartViewHolder holder, ClassScoreModel model, int position) {
        LinearLayout llRoot = (LinearLayout) holder.getView(R.id.ll_root);
        HomeWorkSubjectView subjectView = (HomeWorkSubjectView) holder.getView(R.id.view_subject);
        TextView tvTitle = (TextView) holder.getView(R.id.tv_score_title);
        TextView tvSubjectName = (TextView) holder.getView(R.id.tv_score_subject_name);
        TextView tvPublisher = (TextView) holder.getView(R.id.tv_score_publisher);
        TextView tvExamTime = (TextView) holder.getView(R.id.tv_score_exam_time);
        tvTitle.setText(model.getTitle());
        tvSubjectName.setText(model.getSubject());
        tvPublisher.setText(model.getPublisher());
        tvExamTime.setText(model.getExamTime());
        // The subject badge background is chosen from the model's subject type by
        // HomeWorkSubjectView.
        subjectView.setSubjectBg(model .getSubjectType());

        // The lambda captures the model bound at this moment, so a recycled holder reports its
        // current row and not an earlier one.
        llRoot.setOnClickListener(v -> mIScoreClick.onCheckInfoItem(model));


    }

    @Override
    protected int getContentViewId(int viewType) {
        return R.layout.item_class_score;
    }


    /**
     * Callback for a tap on a score row; it receives the model of the row that was tapped.
     */
    public interface IScoreClick{
        void  onCheckInfoItem(ClassScoreModel scoreModel);
    }
}
