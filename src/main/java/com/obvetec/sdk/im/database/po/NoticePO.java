/*
 * Plain holder for one notice entry: a friend invitation, a school announcement or a system
 * message, told apart by type, with its text, picture, sender, read mark, creation time and
 * invitation answer. It has no behaviour beyond getters and setters.
 */
package com.obvetec.sdk.im.database.po;

public class NoticePO {
    //邀请好友
    public static final int INVITE_TYPE = 0;
    /**
     * INVITE_AGREE shares the value 0 with INVITE_TYPE but belongs to agreeStatus, not type.
     */
    public static final int INVITE_AGREE = 0; //此条被邀请联系人未处理
    public static final int INVITE_DISAGREE = 1; //此条被邀请联系人已拒绝

    //学校公告
    public static final int TYPE_SCHOOL_NOTICE = 1;
    //系统消息
    public static final int TYPE_SYSTEM = 2;

    /**
     * Being a Long wrapper, id stays null until it is set.
     */
    private Long id;

    /**
     * type and agreeStatus both default to 0, so a fresh object reads as a friend invitation not
     * yet handled.
     */
    private int type = INVITE_TYPE;
    private String title;
    private String content;
    private String noticePic;
    private String from;
    /**
     * Defaults to 0, so a new object starts out unread.
     */
    private int isNewNotice;//0:未读，1：已读
    private long noticeCreateTime;
    private int agreeStatus = INVITE_AGREE;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getNoticePic() {
        return noticePic;
    }

    public void setNoticePic(String noticePic) {
        this.noticePic = noticePic;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public int getIsNewNotice() {
        return isNewNotice;
    }

    public void setIsNewNotice(int isNewNotice) {
        this.isNewNotice = isNewNotice;
    }

    public long getNoticeCreateTime() {
        return noticeCreateTime;
    }

    public void setNoticeCreateTime(long noticeCreateTime) {
        this.noticeCreateTime = noticeCreateTime;
    }

    public int getAgreeStatus() {
        return agreeStatus;
    }

    public void setAgreeStatus(int agreeStatus) {
        this.agreeStatus = agreeStatus;
    }
}
