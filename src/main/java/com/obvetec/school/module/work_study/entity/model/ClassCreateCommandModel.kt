/*
 * Wraps a single command string, empty by default.
 */
package com.obvetec.school.module.work_study.entity.model

data class ClassCreateCommandModel(val command:String = "")
