package com.obvetec.school.module.work_study.entity.model

import com.google.gson.annotations.SerializedName
import com.obvetec.school.module.work_study.entity.ClassMemberEntity
import com.obvetec.school.module.work_study.entity.PermissionTransferMemberEntity
import com.obvetec.school.utils.CommonStrUtil

/**
 * 描述：班级详细信息
 * @param class_id name 班级id名称
 * @param class_num name 班级数
 * @param grade_num name 年级编号
 * @param gradeName name 年级名称
 * @param is_headmaster name 是否名班主任 0不是1是
 * @param apply_num name 处于申请中 成员数量
 * @param headmaster_name name 班主任名
 * @param student_total_num name 学生总数
 * @param student_bind_num name 绑定学生数
 * @param teacher_total_num name 老师总数
 * @param teacher_bind_num name 绑定老师数
 * @param command name 签名
 */
data class ClassDetailModel(

        val class_id: Int = 0,
        val class_num: Int = 0,
        val grade_num: Int = 0,
        val is_headmaster: Int = 0,
        val apply_num: Int = 0,
        val headmaster_name: String = "",
        val student_total_num: Int = 0,
        val student_bind_num: Int = 0,
        val teacher_total_num: Int = 0,
        val teacher_bind_num: Int = 0,

        val class_name: String = "",
        val command: String = "",
        val teacher_list: MutableList<TeacherModel> = mutableListOf(),
        val student_list: MutableList<StudentModel> = mutableListOf(),
        val teacherMemberList: List<ClassMemberEntity> = mutableListOf(),
        val studentMemberList: List<ClassMemberEntity> = mutableListOf(),

        val permissionTransferMemberList: List<PermissionTransferMemberEntity> = mutableListOf(),

        @SerializedName("grade_name")
        val gradeName: String = ""

) {

    /**
     * Builds the display name from this model's grade name, grade number and class number.
     * gradeName is filled from the JSON key "grade_name", while grade_num and class_num keep their
     * own field names as keys.
     */
    fun getTotalClassName(): String {

        // The last argument is always false here, and the name is rebuilt on every call rather
        // than stored.
        return CommonStrUtil.packageTotalClassName(gradeName, grade_num, class_num, false)

    }

}
