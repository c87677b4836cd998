/*
 * Binds one row per subject comparison, filling six text views of a single layout from the model.
 * These are the subject title plus the count and the full, high, low and average scores, each
 * turned into text with toString.
 */
package com.obvetec.school.module.work_study.adapter

import android.widget.TextView

import com.obvetec.school.R
import com.obvetec.school.module.work_study.entity.AchievementDetailCompareModel
import com.obvetec.sdk.base.widget.adaptor.BaseRecyclerAdapter
import com.obvetec.sdk.base.widget.adaptor.SmartViewHolder

class AchievementDetailCompareAdapter(data: MutableList<AchievementDetailCompareModel>) :
    BaseRecyclerAdapter<AchievementDetailCompareModel>(data) {

    override fun getContentViewId(viewType: Int): Int {
        return R.layout.item_achievement_compare
    }

    override fun onBindViewHolder(
        holder: SmartViewHolder,
        model: AchievementDetailCompareModel,
        position: Int
    ) {
        val subjectName: TextView = holder.getView(R.id.tv_subject_name) as TextView
        subjectName.text = model.subjectTitle

        val examinationCount: TextView =
            holder.getView(R.id.tv_examination_count) as TextView
        // Each number is written in its plain toString form with no rounding or formatting. For
        // example, if a score is a Double, 92.5 shows as 92.5 and 90 shows as 90.0.
        examinationCount.text = model.count.toString()

        val fullMark: TextView = holder.getView(R.id.tv_full_mark) as TextView
        fullMark.text = model.fullScore.toString()

        val highScore: TextView = holder.getView(R.id.tv_high_score) as TextView
        highScore.text = model.highScore.toString()

        val lowScore: TextView = holder.getView(R.id.tv_low_score) as TextView
        lowScore.text = model.lowScore.toString()

        val averageScore: TextView = holder.getView(R.id.tv_average_score) as TextView
        averageScore.text = model.averageScore.toString()
    }
}
