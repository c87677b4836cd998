/*
 * Adds no state or behaviour to its parent; the constructor forwards all six arguments unchanged
 * and in the same order.
 */
package com.obvetec.school.module.work_study.entity;

public class ClassMemberEntity extends ClassMemberChildrenItemInfo {
    public ClassMemberEntity(String mName, String mTeacherSubject, int mStatus, boolean isLast, String mPhone,String userImid) {
        super(mName, mTeacherSubject, mStatus, isLast, mPhone,userImid);
    }
}
