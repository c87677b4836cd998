/*
 * Binds grade-level distribution rows. Each row shows a colored circle picked by the level letter,
 * the letter itself, its percentage in brackets and a head count.
 */
package com.obvetec.school.module.work_study.adapter

import android.widget.ImageView
import android.widget.TextView

import com.obvetec.school.R
import com.obvetec.school.module.work_study.entity.AchievementPercentInfo
import com.obvetec.sdk.base.widget.adaptor.BaseRecyclerAdapter
import com.obvetec.sdk.base.widget.adaptor.SmartViewHolder

class AchievementPercentAdapter(data: MutableList<AchievementPercentInfo>) :
    BaseRecyclerAdapter<AchievementPercentInfo>(data) {

    override fun getContentViewId(viewType: Int): Int {
        return R.layout.item_achievement_percent_layout
    }

    override fun onBindViewHolder(
        holder: SmartViewHolder,
        model: AchievementPercentInfo,
        position: Int
    ) {
        val level: ImageView = holder.getView(R.id.iv_level) as ImageView
        // Only the exact letters A to E map to a circle drawable. Any other level, including a
        // lowercase a, sets no background in this bind.
        when (model.level) {
            "A" -> {
                level.setBackgroundResource(R.drawable.shape_circle_a)
            }
            "B" -> {
                level.setBackgroundResource(R.drawable.shape_circle_b)
            }
            "C" -> {
                level.setBackgroundResource(R.drawable.shape_circle_c)
            }
            "D" -> {
                level.setBackgroundResource(R.drawable.shape_circle_d)
            }
            "E" -> {
                level.setBackgroundResource(R.drawable.shape_circle_e)
            }
        }

        val levelTxt: TextView = holder.getView(R.id.tv_level) as TextView
        levelTxt.text = model.level

        val percent: TextView = holder.getView(R.id.tv_percent) as TextView
        // The percent is wrapped in brackets with a percent sign, so 35 becomes (35%).
        percent.text = "(" + model.percent.toString() + "%)"

        val number: TextView = holder.getView(R.id.tv_num) as TextView
        // The count gets the 人 suffix, so 12 shows as 12人.
        number.text = "${model.num}人"
    }
}
