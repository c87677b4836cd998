package com.obvetec.school.http.repository.model;

import com.google.gson.annotations.SerializedName;
import com.obvetec.school.utils.CommonStrUtil;
import com.obvetec.sdk.im.repository.model.UserModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in teacher: the IM profile of UserModel plus the school binding and the teacher's
 * positions. A position with a class id belongs to a class; selfBuildStatus tells school classes
 * (0) from self-built ones (1 member, 2 waiting for review, 3 refused).
 */
public class MyUserModel extends UserModel {

    @SerializedName("teacher_id")
    private int teacherId;
    @SerializedName("teacher_name")
    private String teacherName;
    @SerializedName("school_name")
    private String schoolName;
    @SerializedName("job_num")
    private String jobNum;
    /**
     * 1 when the teacher is bound to a school, 0 otherwise.
     */
    @SerializedName("is_bind")
    private int isBind;
    @SerializedName("position_list")
    private List<PositionModel> positionList = new ArrayList<>();

    public int getTeacherId() {
        return teacherId;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public String getJobNum() {
        return jobNum;
    }

    public int getIsBind() {
        return isBind;
    }

    /**
     * The stored list itself, so removing from it changes this user. Empty when the reply had no
     * position_list key; null only if the server sent an explicit null.
     */
    public List<PositionModel> getPositionList() {
        return positionList;
    }

    /**
     * The positions that belong to a class (class id above 0), in list order. A new list on every
     * call; it is empty, never null.
     */
    public List<PositionModel> getClassList() {
        List<PositionModel> list = new ArrayList<>();
        if (positionList != null) {
            for (PositionModel positionModel : positionList) {
                if (positionModel.getClassId() > 0) {
                    list.add(positionModel);
                }
            }
        }
        return list;
    }

    /**
     * Display name of the class: the full grade and class name for a school class, the plain
     * class name for a self-built one. "" when the user has no position in that class.
     */
    public String getClassNameById(int classId) {
        if (positionList != null) {
            for (PositionModel positionModel : positionList) {
                if (positionModel.getClassId() == classId) {
                    return positionModel.getSelfBuildStatus() == 0
                            ? positionModel.getTotalClassName(true)
                            : positionModel.getClassName();
                }
            }
        }
        return "";
    }

    /**
     * 1 when the class is a self-built class of this user, 0 for a school class or a class the
     * user has no position in.
     */
    public int isSelfBuildClass(int classId) {
        if (positionList != null) {
            for (PositionModel positionModel : positionList) {
                if (positionModel.getClassId() == classId) {
                    return positionModel.getSelfBuildStatus() != 0 ? 1 : 0;
                }
            }
        }
        return 0;
    }

    /**
     * One job of the teacher. type 1 is grade leader (no class), 2 head teacher, 3 subject
     * teacher.
     */
    public static class PositionModel {
        private int type;
        @SerializedName("class_id")
        private int classId;
        @SerializedName("class_name")
        private String className;
        @SerializedName("class_num")
        private int classNum;
        @SerializedName("grade_num")
        private int gradeNum;
        @SerializedName(value = "grade_total_name", alternate = {"grade_name"})
        private String gradeTotalName;
        @SerializedName("subject_id")
        private int subjectId;
        @SerializedName("subject_name")
        private String subjectName;
        @SerializedName("group_id")
        private String groupId;
        @SerializedName("headmaster_name")
        private String headmasterName;
        @SerializedName("self_build_status")
        private int selfBuildStatus;

        public int getType() {
            return type;
        }

        public int getClassId() {
            return classId;
        }

        public String getClassName() {
            return className;
        }

        public int getClassNum() {
            return classNum;
        }

        public String getGradeTotalName() {
            return gradeTotalName;
        }

        public int getSubjectId() {
            return subjectId;
        }

        public String getSubjectName() {
            return subjectName;
        }

        public String getGroupId() {
            return groupId;
        }

        public String getHeadmasterName() {
            return headmasterName;
        }

        public int getSelfBuildStatus() {
            return selfBuildStatus;
        }

        public void setSelfBuildStatus(int selfBuildStatus) {
            this.selfBuildStatus = selfBuildStatus;
        }

        /**
         * Grade and class label, e.g. grade name + "(3)" + class word with brackets.
         */
        public String getTotalClassName(boolean needBrackets) {
            return CommonStrUtil.INSTANCE.packageTotalClassName(
                    gradeTotalName == null ? "" : gradeTotalName, gradeNum, classNum, needBrackets);
        }
    }
}
