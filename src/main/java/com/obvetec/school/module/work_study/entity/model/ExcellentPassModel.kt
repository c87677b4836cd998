/*
 * Holds one class's excellent and pass rates as strings, together with its grade and class
 * numbers.
 */
package com.obvetec.school.module.work_study.entity.model

import com.google.gson.annotations.SerializedName
import com.obvetec.school.utils.CommonStrUtil

/**
 * 及格率
 */
data class ExcellentPassModel(
    val excellent_rate: String = "",
    val pass_rate: String = "",
    val class_num: Int = 0,
    val grade_num: Int = 0,
    @SerializedName("grade_name") val gradeName: String = ""
) {
    /**
     * Builds the class label by handing gradeName, grade_num, class_num and needBrackets to
     * CommonStrUtil.
     */
    fun getTotalClassName(needBrackets: Boolean) =
        CommonStrUtil.packageTotalClassName(gradeName, grade_num, class_num, needBrackets)
}
