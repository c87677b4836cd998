/*
 * Holds the display data for one user: id, avatar, nickname, contact remark, a shown id and a
 * small per-group alias table. The two refresh overloads copy fields from a contact row or from a
 * group-member join row. The contact form leaves group aliases untouched, and the group form does
 * not set the shown id.
 */
package com.obvetec.sdk.im.service.cache;

import android.text.TextUtils;
import android.util.LruCache;

import com.obvetec.sdk.im.common.utils.pingyin.Strings;
import com.obvetec.sdk.im.database.po.ContactPO;
import com.obvetec.sdk.im.database.po.GroupMemberJoinResult;

public class SimpleUserInfo {

    private String imId;

    private String avatar;

    private String nickname;

    private String remarkName;

    private String showId;


    /**
     * Keeps aliases for at most 10 groups. The least recently used group is evicted, after which
     * containGroup reports that group missing again.
     */
    private LruCache<String, String> aliasInGroupMap = new LruCache<>(10);


    public String getImId() {
        return imId;
    }

    public void setImId(String imId) {
        this.imId = imId;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getRemarkName() {
        return remarkName;
    }


    public void setRemarkName(String remarkName) {
        this.remarkName = remarkName;
    }

    /**
     * True for any stored alias, including an empty one, since putAliasInGroup stores null as an
     * empty string. This method has no null guard, and android.util.LruCache.get throws
     * NullPointerException on a null key.
     */
    public boolean containGroup(String groupId) {
        return aliasInGroupMap.get(groupId) != null;
    }

    public String getAliasInGroup(String groupId) {
        if (groupId == null) {
            return null;
        }
        return aliasInGroupMap.get(groupId);
    }

    public void putAliasInGroup(String groupId, String aliasInGroup) {
        if (groupId == null) {
            return;
        }
        aliasInGroupMap.put(groupId, Strings.nullToEmpty(aliasInGroup));
    }

    public String getShowId() {
        return showId;
    }

    public void setShowId(String showId) {
        this.showId = showId;
    }

    public void refresh(ContactPO contactPO) {
        this.setImId(contactPO.getImId());
        this.setNickname(contactPO.getNickname());
        this.setRemarkName(contactPO.getRemark());
        this.setAvatar(contactPO.getHead());
        this.setShowId(contactPO.getShowImId());

    }

    public void refresh(GroupMemberJoinResult groupMemberJoinResult) {
        this.setImId(groupMemberJoinResult.getImId());
        // Prefers the contact name when it is non-empty; for example, contact_name "" with
        // nickname "n1" gives "n1".
        this.setNickname(TextUtils.isEmpty(groupMemberJoinResult.getContact_name())?
                groupMemberJoinResult.getNickname()
                :groupMemberJoinResult.getContact_name());
        this.setRemarkName(groupMemberJoinResult.getContact_remark());
        this.setAvatar(groupMemberJoinResult.getAvatar());
        // The member row's remark becomes the alias for that group, which also makes containGroup
        // true for it.
        this.putAliasInGroup(groupMemberJoinResult.getGroupId(), groupMemberJoinResult.getRemark());
    }
}
