/*
 * Parcelable bundle of selector launch options: an action code from the ACTION_ constants plus a
 * user id, group id, chat id and chat type. The fragment reads it from its arguments under
 * EXTRA_SELECT, and isNeedHeaderSel decides whether the picked-items strip is shown. writeToParcel
 * and the Parcel constructor have to stay in step, writing and reading the same five fields in the
 * same order: int, string, string, int, string.
 */
package com.obvetec.sdk.im.module.select;

import android.os.Parcel;
import android.os.Parcelable;

public class SelectArgument implements Parcelable {

    /**
     * Bundle key shared by the launcher that stores this object and the fragment that reads it
     * back.
     */
    public static final String EXTRA_SELECT = "SELECT_ARGUMENTS";

    public static final int ACTION_NONE = 0;
    public static final int ACTION_FROWARD = 1;
    public static final int ACTION_NEW_CHAT = 2;
    public static final int ACTION_INVITE = 3;
    public static final int ACTION_SEND_CONTACT_CARD = 4;
    public static final int ACTION_VIEW_ALL_GROUP_MEMBER = 5;
    public static final int ACTION_SELECT_MENTION_MEMBER = 6;
    public static final int ACTION_TRANSFORM_GROUP_OWNER = 7;
    public static final int ACTION_REMOVE_GROUP_MEMBER = 8;
    public static final int ACTION_SET_GROUP_MANAGER = 9;

    private int action = ACTION_NONE;
    private String imId;
    private String groupId;
    /**
     * -1 marks a chat type that was never set.
     */
    private int chatType = -1;
    private String chatId;

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public String getImId() {
        return imId;
    }

    public void setImId(String imId) {
        this.imId = imId;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public int getChatType() {
        return chatType;
    }

    public void setChatType(int chatType) {
        this.chatType = chatType;
    }

    public String getChatId() {
        return chatId;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public boolean isNeedHeaderSel() {
        // Only the new-chat and invite actions show the strip; every other action, including
        // ACTION_NONE, hides it.
        return action == ACTION_NEW_CHAT || action == ACTION_INVITE;
    }

    public SelectArgument() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Adding or reordering a field here needs the same change in the Parcel constructor, or
        // later fields read the wrong values.
        dest.writeInt(this.action);
        dest.writeString(this.imId);
        dest.writeString(this.groupId);
        dest.writeInt(this.chatType);
        dest.writeString(this.chatId);
    }

    protected SelectArgument(Parcel in) {
        this.action = in.readInt();
        this.imId = in.readString();
        this.groupId = in.readString();
        this.chatType = in.readInt();
        this.chatId = in.readString();
    }

    public static final Parcelable.Creator<SelectArgument> CREATOR = new Parcelable.Creator<SelectArgument>() {
        @Override
        public SelectArgument createFromParcel(Parcel source) {
            return new SelectArgument(source);
        }

        @Override
        public SelectArgument[] newArray(int size) {
            return new SelectArgument[size];
        }
    };
}
