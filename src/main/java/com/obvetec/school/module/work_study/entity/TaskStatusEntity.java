/*
 * Integer codes for exam, homework, schedule, submission and join-request states and types,
 * grouped by prefix. Values repeat across groups, so a code has meaning only beside its group.
 */
package com.obvetec.school.module.work_study.entity;

public class TaskStatusEntity {
    public static final int EXAM_STATUS_NOT_PUBLISH = 0, EXAM_STATUS_PUBLISH = 1, EXAM_STATUS_END = 2;
    public static final int EXAM_ACHIEVEMENT_STATUS_UNPUBLISH = 0, EXAM_ACHIEVEMENT_STATUS_PUBLISH = 1;
    public static final int HOMEWORK_STATUS_NOT_PUBLISH = 0, HOMEWORK_STATUS_PUBLISH = 1, HOMEWORK_STATUS_END = 2, HOMEWORK_STATUS_DONE = 3;
    public static final int HOMEWORK_SUBMIT_TYPE = 0;//0:路径指定到提交老师（教师提交）
    /**
     * Attachment types 1 to 4 number the same kinds, in the same order, as
     * APPLY_SUBMIT_ICON_SUBMIT through APPLY_SUBMIT_WORD_SUBMIT.
     */
    public static final int HOMEWORK_ATTACHMENT_TYPE_ICON = 1, HOMEWORK_ATTACHMENT_TYPE_VOICE = 2, HOMEWORK_ATTACHMENT_TYPE_VIDEO = 3, HOMEWORK_ATTACHMENT_TYPE_TEXT = 4;
    public static final int EXAM_TYPE_UNIT_TEST = 1;//考试类型:单元考试
    public static final int EXAM_TYPE_UNIFIED_EXAMINATION = 2;//考试类型:统一考试
    /**
     * Schedule status uses 0 for published, whereas exam and homework statuses use 1, so these
     * values must not be compared across groups.
     */
    public static final int SCHEDULE_STATUS_PUBLISH = 0, SCHEDULE_STATUS_END = 1;
    public static final int APPLY_SUBMIT_NO_SUBMIT = 0;//提交类型:暂不提交
    public static final int APPLY_SUBMIT_ICON_SUBMIT = 1;//提交类型:纯图提交
    public static final int APPLY_SUBMIT_VOICE_SUBMIT = 2;//提交类型:音频提交
    public static final int APPLY_SUBMIT_VIDEO_SUBMIT = 3;//提交类型:视频提交
    public static final int APPLY_SUBMIT_WORD_SUBMIT = 4;//提交类型:文本提交

    public static final int ACHIEVEMENT_TYPE_UNIT_TEST = 1;//成绩类型：单元考试
    public static final int ACHIEVEMENT_TYPE_UNIFIED_EXAMINATION = 2;//成绩类型：统一考试

    public static final int APPLY_JOIN_CLASS_STATUS_CHECKING = 0, APPLY_JOIN_CLASS_STATUS_AGREE = 1, APPLY_JOIN_CLASS_STATUS_REFUSE = 2;//申请加班状态:审核中、已同意加班、已拒绝加班
}
