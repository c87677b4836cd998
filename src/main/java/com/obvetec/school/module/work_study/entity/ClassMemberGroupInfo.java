package com.obvetec.school.module.work_study.entity;

import com.chad.library.adapter.base.entity.node.BaseExpandNode;
import com.chad.library.adapter.base.entity.node.BaseNode;

import java.util.List;

/**
 * A group header of the class member tree (teachers or students) holding its member rows. Starts
 * expanded.
 */
public class ClassMemberGroupInfo extends BaseExpandNode {

    private final List<BaseNode> childNode;
    private final String title;
    private final int count;

    public ClassMemberGroupInfo(List<BaseNode> childNode, String title, int count) {
        this.childNode = childNode;
        this.title = title;
        this.count = count;
    }

    public String getTitle() {
        return title;
    }

    public int getCount() {
        return count;
    }

    @Override
    public List<BaseNode> getChildNode() {
        return childNode;
    }
}
