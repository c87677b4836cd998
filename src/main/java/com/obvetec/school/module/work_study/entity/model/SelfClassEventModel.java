package com.obvetec.school.module.work_study.entity.model;

/**
 * Push message about a self-built class: the class and its new member status (1 member, 2
 * waiting for review, 3 refused).
 */
public class SelfClassEventModel {

    private int class_id;
    private int status;

    public int getClass_id() {
        return class_id;
    }

    public int getStatus() {
        return status;
    }
}
