package com.obvetec.school.module.work_study.entity.model;

/**
 * Reply of the class statistics request. No screen requests or reads it yet.
 */
public class ClassDataModel {
}
