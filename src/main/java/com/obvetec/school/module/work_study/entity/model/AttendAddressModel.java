package com.obvetec.school.module.work_study.entity.model;

/**
 * Reply of the (deprecated) attendance address query. The address now comes with AttendInfoModel,
 * so nothing reads this reply.
 */
public class AttendAddressModel {
}
