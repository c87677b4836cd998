/*
 * Binds a list of grades into single-text rows of item_grade_info, each showing the grade_name of
 * its model. The view type is ignored, so every row uses that layout.
 */
package com.obvetec.school.module.work_study.adapter

import android.widget.TextView

import com.obvetec.school.R
import com.obvetec.school.module.work_study.entity.model.GradeListModel
import com.obvetec.sdk.base.widget.adaptor.BaseRecyclerAdapter
import com.obvetec.sdk.base.widget.adaptor.SmartViewHolder

class GradeInfoAdapter(data: MutableList<GradeListModel>) : BaseRecyclerAdapter<GradeListModel>(data) {

    override fun getContentViewId(viewType: Int): Int {
        return R.layout.item_grade_info
    }

    override fun onBindViewHolder(
        holder: SmartViewHolder,
        model: GradeListModel,
        position: Int
    ) {
        val title: TextView = holder.getView(R.id.tv_grade_title) as TextView
        title.text = model.grade_name
    }
}
