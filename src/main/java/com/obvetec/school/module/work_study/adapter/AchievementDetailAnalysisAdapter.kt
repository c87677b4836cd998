/*
 * Binds analysis rows into one shared item layout. Each row shows a title, a class score and,
 * unless the adapter is in unit-test mode, a grade score.
 */
package com.obvetec.school.module.work_study.adapter

import android.view.View

import com.obvetec.school.R
import com.obvetec.school.module.work_study.entity.AchievementDetailAnalysisModel
import com.obvetec.school.module.work_study.widget.AutoFitTextView
import com.obvetec.sdk.base.widget.adaptor.BaseRecyclerAdapter
import com.obvetec.sdk.base.widget.adaptor.SmartViewHolder

class AchievementDetailAnalysisAdapter(
    data: MutableList<AchievementDetailAnalysisModel>,
    isUnitTest: Boolean
) : BaseRecyclerAdapter<AchievementDetailAnalysisModel>(data) {

    /**
     * Read on every bind, so changing it affects only rows bound afterwards.
     */
    var mIsUnitTest: Boolean = isUnitTest

    override fun getContentViewId(viewType: Int): Int {
        return R.layout.item_achievement_analysis
    }

    override fun onBindViewHolder(
        holder: SmartViewHolder,
        model: AchievementDetailAnalysisModel,
        position: Int
    ) {
        val title: AutoFitTextView = holder.getView(R.id.tv_achievement_title) as AutoFitTextView
        title.text = model.title
        val classTitle: AutoFitTextView =
            holder.getView(R.id.tv_achievement_class) as AutoFitTextView
        classTitle.text = "班级  " + model.classScore
        val gradeTitle: AutoFitTextView =
            holder.getView(R.id.tv_achievement_gradle) as AutoFitTextView
        // In unit-test mode the grade line is hidden and its text is left unset. Otherwise it
        // shows the prefix followed by gradleScore, so a score of 85 becomes 年级  85.
        if (mIsUnitTest) {
            gradeTitle.visibility = View.GONE
        } else {
            gradeTitle.text = "年级  " + model.gradleScore
        }
    }
}
