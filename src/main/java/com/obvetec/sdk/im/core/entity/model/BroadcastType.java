/*
 * Older deprecated broadcast codes: group info change is 1 and friend apply is 2.
 */
package com.obvetec.sdk.im.core.entity.model;

@Deprecated
public interface BroadcastType {

    /**
     * 加好友
     * 申请
     */
    int FRIEND_APPLY = 2;

    /**
     * 修改群信息、成员、群主关系等信息
     */
    int GROUP_INFO_CHANGE = 1;
}
