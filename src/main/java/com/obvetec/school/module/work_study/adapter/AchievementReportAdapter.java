/*
 * Score report list in which each row shows the seat number, name, score, grade rank, class rank
 * as a medal or a number, and the change since the previous ranking. Each page of data is merged
 * in through loadmore, which keeps the whole list in ascending order of class rank.
 */
package com.obvetec.school.module.work_study.adapter;

import android.app.Activity;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvetec.school.R;
import com.obvetec.school.module.work_study.entity.ScoreInfo;
import com.obvetec.sdk.base.widget.adaptor.BaseRecyclerAdapter;
import com.obvetec.sdk.base.widget.adaptor.SmartViewHolder;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;

public class AchievementReportAdapter extends BaseRecyclerAdapter<ScoreInfo>{
    private Activity mActivity;

    public AchievementReportAdapter(Activity activity, Collection<ScoreInfo> list) {
        super(list);
        mActivity = activity;
    }

    @Override
    public BaseRecyclerAdapter<ScoreInfo> loadmore(Collection<ScoreInfo> list) {
        if (list != null && !list.isEmpty()) {
            mList = appendAbsent(mList, list);
            Collections.sort(mList, new Comparator<ScoreInfo>() {
                @Override
                public int compare(ScoreInfo t1, ScoreInfo t2) {
                    // Ranks are compared as longs; rows with equal ranks keep their relative order
                    // because Collections.sort is stable.
                    return Long.compare(t1.getClassRanking(),t2.getClassRanking()) ;
                }
            });
            notifyDataSetChanged();
        }
        return this;
    }

    @Override
    protected int getContentViewId(int viewType) {
        return R.layout.list_item_achievement_report;
    }

    @Override
    protected void onBindViewHolder(SmartViewHolder holder, ScoreInfo model, int position) {
        TextView tv_class_ranking=(TextView) holder.getView(R.id.tv_class_ranking);
        ImageView iv_class_ranking=(ImageView) holder.getView(R.id.iv_class_ranking);
        TextView tv_seat_num=(TextView) holder.getView(R.id.tv_seat_num);
        TextView tv_student_name=(TextView) holder.getView(R.id.tv_student_name);
        TextView tv_student_score=(TextView) holder.getView(R.id.tv_student_score);
        TextView tv_grade_ranking=(TextView) holder.getView(R.id.tv_grade_ranking);
        TextView tv_class_ranking_status=(TextView) holder.getView(R.id.tv_class_ranking_status);
        tv_seat_num.setText(String.valueOf(model.getSeatNum()));
        tv_student_name.setText(model.getStudentName());
        // A zero score is shown as the plain text 0 without going through the BigDecimal
        // conversion.
        if (model.getScore() == 0){
            tv_student_score.setText("0");
        }else {
            tv_student_score.setText(convertDoubleToString(model.getScore()));
        }
        tv_grade_ranking.setText(model.getGradeRankingStr());
        // Ranks 1 to 3 replace the number with a gold, silver or bronze image, and any other rank,
        // including 0, shows the number as text. Both views get their visibility set in every
        // branch because recycled holders keep the previous row's state.
        switch (model.getClassRanking()){
            case 1:
                iv_class_ranking.setVisibility(View.VISIBLE);
                tv_class_ranking.setVisibility(View.GONE);
                iv_class_ranking.setImageResource(R.mipmap.ic_gold);
                break;
            case 2:
                iv_class_ranking.setVisibility(View.VISIBLE);
                tv_class_ranking.setVisibility(View.GONE);
                iv_class_ranking.setImageResource(R.mipmap.ic_silver);
                break;
            case 3:
                iv_class_ranking.setVisibility(View.VISIBLE);
                tv_class_ranking.setVisibility(View.GONE);
                iv_class_ranking.setImageResource(R.mipmap.ic_bronze);
                break;
            default:
                tv_class_ranking.setVisibility(View.VISIBLE);
                iv_class_ranking.setVisibility(View.GONE);
                tv_class_ranking.setText(String.valueOf(model.getClassRanking()));
                break;
        }
        // An old rank of 0 is treated as having no earlier ranking and shows a dash. A larger rank
        // number is a drop: rank 5 from an old rank of 2 shows an orange down arrow with 3, rank 2
        // from an old rank of 5 shows a green up arrow with 3, and equal ranks show a dash.
        if (model.getOldClassRanking() == 0){
            tv_class_ranking_status.setText("-");
        }else {
            if (model.getClassRanking() > model.getOldClassRanking()){
                tv_class_ranking_status.setText(Html.fromHtml(String.format("<font color='#FF9A26'>↓ %s</font>",model.getClassRanking()-model.getOldClassRanking())));
            }else if (model.getClassRanking() < model.getOldClassRanking()){
                tv_class_ranking_status.setText(Html.fromHtml(String.format("<font color='#21A675'>↑ %s</font>",model.getOldClassRanking()-model.getClassRanking())));
            }else {
                tv_class_ranking_status.setText("-");
            }
        }
    }
    /**
     * Goes through String.valueOf so the BigDecimal holds the short decimal form of the double
     * rather than its exact binary value; for example, 0.1 stays 0.1 instead of a long binary
     * expansion.
     */
    private String convertDoubleToString(double val){
        //使用stripTrailingZeros().toPlainString()，可以去除末尾为0的零数字，
        //并以字符串格式也不是科学计数法显示，
        // 如输入1.100000，返回字符串1.1，
        // 输入100.0，返回字符串100
        return new BigDecimal(String.valueOf(val)).stripTrailingZeros().toPlainString();
    }
}
