/*
 * Shows group members for selection in the shared selector fragment, with
 * RemoveGroupMemberPresenter driving it. It supplies member-specific equality, names, avatars and
 * divider rules. Members are matched by IM id, and the avatar comes from getAvatar.
 */
package com.obvetec.sdk.im.module.select.groupMember;

import android.text.TextUtils;

import com.obvetec.sdk.im.database.po.GroupMemberJoinResult;
import com.obvetec.sdk.im.module.select.CommonSelectorFragment;
import com.obvetec.sdk.im.module.select.SelectMemberPresenter;
import com.obvetec.sdk.im.module.select.groupMember.presenter.RemoveGroupMemberPresenter;

public class SelectGroupMemberFragment extends CommonSelectorFragment<GroupMemberJoinResult> {

    @Override
    protected SelectMemberPresenter doCreatePresenter() {
        selectArgument.getAction();
        // removal is the only supported action
        return new RemoveGroupMemberPresenter(this, selectArgument);
    }


    @Override
    protected SelectorDataProcessor<GroupMemberJoinResult> createDataProcessor() {
        return new SelectorDataProcessor<GroupMemberJoinResult>() {
            @Override
            public boolean isEquals(GroupMemberJoinResult o1, GroupMemberJoinResult o2) {
                // TextUtils.equals matches different objects with the same IM id and also treats
                // two null ids as equal.
                return TextUtils.equals(o1.getImId(), o2.getImId());
            }

            @Override
            public boolean itemNeedDivider(Object next) {
                return next instanceof GroupMemberJoinResult;
            }

            @Override
            public String getShowName(GroupMemberJoinResult obj) {
                return obj.getShowName();
            }

            @Override
            public String getHead(GroupMemberJoinResult obj) {
                return obj.getAvatar();
            }
        };
    }
}
