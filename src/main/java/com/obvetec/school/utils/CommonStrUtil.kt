/*
 * Builds a display label for a school class by joining a grade part and a class part, with
 * resource strings fetched through RealIMClient.
 */
package com.obvetec.school.utils

import android.text.TextUtils
import com.obvetec.school.R
import com.obvetec.sdk.base.utils.DataUtils
import com.obvetec.sdk.im.core.client.RealIMClient

object CommonStrUtil {
    fun packageTotalClassName(
        gradeName: String,
        gradeNum: Int, classNum: Int,
        needBrackets: Boolean
    ): String {
        var gradeText = ""
        var classText = ""
        // An empty gradeName makes the grade part gradeNum as a Chinese numeral plus the short
        // grade string; needBrackets only wraps classNum in parentheses. For example, an empty
        // name with gradeNum 3, classNum 2 and needBrackets true gives int2CnNum(3) + grade_short
        // + "(2)" + classes1.
        if (TextUtils.isEmpty(gradeName)) {
            if (needBrackets) {
                gradeText += DataUtils.int2CnNum(gradeNum) + RealIMClient.getString(R.string.grade_short)
                classText += "($classNum)${RealIMClient.getString(R.string.classes1)}"
            } else {
                gradeText += DataUtils.int2CnNum(gradeNum) + RealIMClient.getString(R.string.grade_short)
                classText += "$classNum${RealIMClient.getString(R.string.classes1)}"
            }
        } else {
            if (needBrackets) {
                gradeText += gradeName
                classText += "($classNum)${RealIMClient.getString(R.string.classes1)}"
            } else {
                gradeText = gradeName
                classText += "$classNum${RealIMClient.getString(R.string.classes1)}"
            }
        }
        return gradeText + classText
    }
}
