package com.obvetec.school.module.work_study.entity;

import com.chad.library.adapter.base.entity.node.BaseNode;

import java.util.List;

/**
 * A member row of the class member tree (a leaf node). role is the teacher's subject or the
 * student's post; isLeader is non-zero for the class administrator.
 */
public class ClassMemberChildrenItemInfo extends BaseNode {

    private final String name;
    private final String role;
    private final int isLeader;
    private final boolean lastMember;
    private final String phone;
    private final String imid;

    public ClassMemberChildrenItemInfo(String name, String role, int isLeader, boolean lastMember,
                                       String phone, String imid) {
        this.name = name;
        this.role = role;
        this.isLeader = isLeader;
        this.lastMember = lastMember;
        this.phone = phone;
        this.imid = imid;
    }

    public String getName() {
        return name;
    }

    public String getRole() {
        return role;
    }

    public int getIsLeader() {
        return isLeader;
    }

    /**
     * True for the last row of its group, which gets the rounded bottom.
     */
    public boolean isLastMember() {
        return lastMember;
    }

    public String getImid() {
        return imid;
    }

    /**
     * Members have no children.
     */
    @Override
    public List<BaseNode> getChildNode() {
        return null;
    }
}
