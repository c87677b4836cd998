/*
 * Gson-mapped payload with a top-level group_hash string and, under the key list, GroupMemberHash
 * entries that each pair a group_id with a member_hash.
 */
package com.obvetec.sdk.im.module.group.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class QIMReadyResult {
    @SerializedName(value = "group_hash")
    private String groupHash;
    /**
     * The JSON key is list, not the field name; changing the annotation value breaks the mapping.
     * A missing key leaves this null, not empty.
     */
    @SerializedName(value = "list")
    private List<GroupMemberHash> groupMemberHashList;

    public String getGroupHash() {
        return groupHash;
    }

    public void setGroupHash(String groupHash) {
        this.groupHash = groupHash;
    }

    public List<GroupMemberHash> getGroupMemberHashList() {
        return groupMemberHashList;
    }

    public void setGroupMemberHashList(List<GroupMemberHash> groupMemberHashList) {
        this.groupMemberHashList = groupMemberHashList;
    }

    /**
     * Static, so it needs no enclosing QIMReadyResult instance to be created.
     */
    public static class GroupMemberHash {
        @SerializedName(value = "group_id")
        private String groupId;
        /**
         * The JSON key member_hash is read into the field named hash.
         */
        @SerializedName(value = "member_hash")
        private String hash;

        public String getGroupId() {
            return groupId;
        }

        public void setGroupId(String groupId) {
            this.groupId = groupId;
        }

        public String getHash() {
            return hash;
        }

        public void setHash(String hash) {
            this.hash = hash;
        }
    }
}
