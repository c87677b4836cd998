/*
 * Holds the homework form as a mutable bean with one getter and one setter per field. No method
 * checks or converts its value, so each String field stays null, and selfClass stays false, until
 * its setter runs. Because the class implements Serializable, the whole object can go through Java
 * serialization, but only if every field's value is serializable.
 */
package com.obvetec.school.module.work_study.entity;

import com.obvetec.sdk.im.common.widget.zzbox.ZzResourceBox;

import java.io.Serializable;

/**
 * Snapshot of the homework form shown on the preview screen. Every value is display text taken
 * from the form; urls joins the attachment URLs with commas.
 */
public class PreWorkSendEntity implements Serializable {

    /**
     * This is a primitive, so it reads false rather than null until setSelfClass is called.
     */
    private boolean selfClass;
    private String subject;
    private String className;
    private String title;
    private String content;
    /**
     * This stays null until setResType runs, so a reader must check it before use.
     */
    private ZzResourceBox.ZzResourceBoxType resType;
    /**
     * The setter and getter keep the joined string exactly as given; splitting it on commas is
     * left to whoever reads it.
     */
    private String urls;
    private String subWay;
    private String sendTime;
    private String endTime;
    private String selectMemberTitle;
    private String selectMember;

    public boolean isSelfClass() {
        return selfClass;
    }

    public void setSelfClass(boolean selfClass) {
        this.selfClass = selfClass;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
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

    /**
     * This returns the stored reference itself, which may be null.
     */
    public ZzResourceBox.ZzResourceBoxType getResType() {
        return resType;
    }

    public void setResType(ZzResourceBox.ZzResourceBoxType resType) {
        this.resType = resType;
    }

    public String getUrls() {
        return urls;
    }

    public void setUrls(String urls) {
        this.urls = urls;
    }

    public String getSubWay() {
        return subWay;
    }

    public void setSubWay(String subWay) {
        this.subWay = subWay;
    }

    public String getSendTime() {
        return sendTime;
    }

    public void setSendTime(String sendTime) {
        this.sendTime = sendTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getSelectMemberTitle() {
        return selectMemberTitle;
    }

    public void setSelectMemberTitle(String selectMemberTitle) {
        this.selectMemberTitle = selectMemberTitle;
    }

    public String getSelectMember() {
        return selectMember;
    }

    public void setSelectMember(String selectMember) {
        // Like every setter here, this overwrites the value without validation, so null or empty
        // strings are accepted.
        this.selectMember = selectMember;
    }
}
