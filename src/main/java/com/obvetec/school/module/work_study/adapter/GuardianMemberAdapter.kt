/*
 * Binds guardian rows that show a main or secondary badge plus the guardian's type and name, using
 * holder.text for the two plain fields.
 */
package com.obvetec.school.module.work_study.adapter

import android.graphics.Color
import android.widget.TextView

import com.obvetec.school.R
import com.obvetec.school.module.work_study.entity.ClassMemberGuardianEntity
import com.obvetec.sdk.base.widget.adaptor.BaseRecyclerAdapter
import com.obvetec.sdk.base.widget.adaptor.SmartViewHolder

class GuardianMemberAdapter(data: MutableList<ClassMemberGuardianEntity>) :
    BaseRecyclerAdapter<ClassMemberGuardianEntity>(data) {

    override fun getContentViewId(viewType: Int): Int {
        return R.layout.item_member_guardian_info
    }

    override fun onBindViewHolder(
        holder: SmartViewHolder,
        model: ClassMemberGuardianEntity,
        position: Int
    ) {
        val isMainView: TextView = holder.getView(R.id.tv_member_primary) as TextView
        // Only is_main equal to 1 counts as main, giving a yellow background and orange text; any
        // other value, including 0, shows the gray secondary badge. Both branches set the
        // background, the color and the text, so a recycled row never keeps the previous row's
        // badge.
        if (model.is_main == 1) {
            isMainView.setBackgroundResource(R.drawable.bg_radius_5_yellow)
            isMainView.setTextColor(Color.parseColor("#FF9A26"))
            isMainView.text = "主"
        } else {
            isMainView.setBackgroundResource(R.drawable.bg_radius_5_gray)
            isMainView.setTextColor(Color.parseColor("#999999"))
            isMainView.text = "次"
        }

        holder.text(R.id.tv_member_type, model.type)
        holder.text(R.id.tv_member_name, model.name)
    }
}
