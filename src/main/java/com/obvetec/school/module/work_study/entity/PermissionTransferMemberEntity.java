/*
 * Serializable carrier for one member's userId, name, isLeader value, subject, imid and mobile,
 * with a plain getter and setter for each field.
 */
package com.obvetec.school.module.work_study.entity;

import java.io.Serializable;

/**
 * Every field is a primitive or a String, so default Java serialization covers the whole object
 * without custom hooks.
 */
public class PermissionTransferMemberEntity implements Serializable {
    private int userId,isLeader;
    private String name,subject,imid,mobile;

    /**
     * The argument order (userId, name, isLeader, subject, imid, mobile) differs from the field
     * declaration order, so positional callers must follow this signature.
     */
    public PermissionTransferMemberEntity(int userId, String name, int isLeader, String subject,String imid,String mobile) {
        this.userId = userId;
        this.name = name;
        this.isLeader = isLeader;
        this.subject = subject;
        this.imid = imid;
        this.mobile = mobile;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getIsLeader() {
        return isLeader;
    }

    public void setIsLeader(int isLeader) {
        this.isLeader = isLeader;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getImid() {
        return imid;
    }

    public void setImid(String imid) {
        this.imid = imid;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}
