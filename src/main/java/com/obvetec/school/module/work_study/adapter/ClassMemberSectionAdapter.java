/*
 * Assigns each node of the flattened class member tree a view type by its class: group headers get
 * 0 and member rows get 1. BaseNodeAdapter sends each type to the provider registered with the
 * same item type. So these numbers must match the item types of the two providers added in the
 * constructor.
 */
package com.obvetec.school.module.work_study.adapter;

import com.chad.library.adapter.base.BaseNodeAdapter;
import com.chad.library.adapter.base.entity.node.BaseNode;
import com.obvetec.school.module.work_study.entity.ClassMemberChildrenItemInfo;
import com.obvetec.school.module.work_study.entity.ClassMemberGroupInfo;

import java.util.List;

/**
 * Expandable class member list: ClassMemberGroupInfo headers (view type 0) with their
 * ClassMemberChildrenItemInfo rows (view type 1).
 */
public class ClassMemberSectionAdapter extends BaseNodeAdapter {

    private static final int TYPE_GROUP = 0;
    private static final int TYPE_MEMBER = 1;

    public ClassMemberSectionAdapter() {
        super();
        addNodeProvider(new ClassMemberGroupProvider());
        addNodeProvider(new ClassMemberChildrenItemProvider());
    }

    @Override
    protected int getItemType(List<? extends BaseNode> data, int position) {
        BaseNode node = data.get(position);
        if (node instanceof ClassMemberGroupInfo) {
            return TYPE_GROUP;
        } else if (node instanceof ClassMemberChildrenItemInfo) {
            return TYPE_MEMBER;
        }
        // Any other node class gets -1.
        return -1;
    }
}
