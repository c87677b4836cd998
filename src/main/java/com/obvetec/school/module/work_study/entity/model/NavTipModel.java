package com.obvetec.school.module.work_study.entity.model;

/**
 * Unread count of one workbench card. type: 1 homework, 2 notice, 3 schedule, 4 test, 5
 * achievement, 6 emotion.
 */
public class NavTipModel {

    private int type;
    private int num;

    public int getType() {
        return type;
    }

    public int getNum() {
        return num;
    }
}
