/*
 * Empty public class with no fields, methods or declared constructor.
 */
package com.obvetec.school.module.work_study.entity.model;

public class ClassScheduleModel_$$ExternalSynthetic0 {}
