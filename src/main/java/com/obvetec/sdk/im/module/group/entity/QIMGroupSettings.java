/*
 * Carries the current user's settings for one group: whether group messages are received, the
 * user's alias in the group and a custom group name. Instances come either from the setters or
 * from Builder, whose build copies its three fields into a new object. Any field left unset stays
 * null.
 */
package com.obvetec.sdk.im.module.group.entity;

public class QIMGroupSettings {
    /**
     * 接收群消息
     */
    public static final int GROUP_REV_MESSAGE = 0;
    /**
     * 不接收群消息
     */
    public static final int GROUP_NOT_REV_MESSAGE = 1;

    /**
     * 接收群消息：0 接收群消息  1 不接收群消息
     */
    private Integer receiveMessageOption;
    /**
     * 我在群内的昵称
     */
    private String mineAlias;
    /**
     * 为群自定义的名字
     */
    private String groupAlias;

    public void setReceiveMessageOption(Integer receiveMessageOption) {
        this.receiveMessageOption = receiveMessageOption;
    }

    public void setMineAlias(String mineAlias) {
        this.mineAlias = mineAlias;
    }

    public void setGroupAlias(String groupAlias) {
        this.groupAlias = groupAlias;
    }

    public Integer getReceiveMessageOption() {
        return receiveMessageOption;
    }

    public String getMineAlias() {
        return mineAlias;
    }

    public String getGroupAlias() {
        return groupAlias;
    }


    /**
     * The only way to get a Builder, since its constructor is private.
     */
    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private Integer receiveMessageOption;
        private String mineAlias;
        private String groupAlias;

        private Builder() {
        }

        /**
         * Not checked against GROUP_REV_MESSAGE or GROUP_NOT_REV_MESSAGE, so any integer or null
         * is accepted.
         */
        public Builder setReceiveMessageOption(Integer receiveMessageOption) {
            this.receiveMessageOption = receiveMessageOption;
            return this;
        }

        public Builder setMineAlias(String mineAlias) {
            this.mineAlias = mineAlias;
            return this;
        }

        public Builder setGroupAlias(String groupAlias) {
            this.groupAlias = groupAlias;
            return this;
        }

        /**
         * Each call makes a fresh instance. One Builder can therefore produce several settings
         * objects, and later setter calls on the Builder leave objects already built unchanged.
         */
        public QIMGroupSettings build() {
            QIMGroupSettings qimGroupSettings = new QIMGroupSettings();
            qimGroupSettings.setGroupAlias(groupAlias);
            qimGroupSettings.setMineAlias(mineAlias);
            qimGroupSettings.setReceiveMessageOption(receiveMessageOption);
            return qimGroupSettings;
        }

    }
}
