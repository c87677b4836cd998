/*
 * Holds the fields of a homework posting as plain mutable values, each with a getter and a setter.
 * Apart from the int is_now, every field is a String, so times, ids and id lists are stored
 * exactly as the caller formats them, and nothing here parses or checks them. Unset strings stay
 * null and is_now stays 0.
 */
package com.obvetec.school.request;

public class PostHomeWorkRequest {

    private String release_time;
    private String deadline_time;
    private String content;
    private int is_now;
    /**
     * The friend and group targets are each a single String, not a list, so any separator inside
     * them is the caller's choice.
     */
    private String friend_ids;
    private String group_ids;
    private String class_id;
    private String subject_id;

    private String friend_send_desc;
    private String group_send_desc;
    /**
     * id is a String here, unlike the int homework ids in the sign and complete requests.
     */
    private String id;

    public String getSubject_id() {
        return subject_id;
    }

    public void setSubject_id(String subject_id) {
        this.subject_id = subject_id;
    }

    public String getRelease_time() {
        return release_time;
    }

    public void setRelease_time(String release_time) {
        this.release_time = release_time;
    }

    public String getDeadline_time() {
        return deadline_time;
    }

    public void setDeadline_time(String deadline_time) {
        this.deadline_time = deadline_time;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getIs_now() {
        return is_now;
    }

    public void setIs_now(int is_now) {
        this.is_now = is_now;
    }

    public String getFriend_ids() {
        return friend_ids;
    }

    public void setFriend_ids(String friend_ids) {
        this.friend_ids = friend_ids;
    }

    public String getGroup_ids() {
        return group_ids;
    }

    public void setGroup_ids(String group_ids) {
        this.group_ids = group_ids;
    }

    public String getClass_id() {
        return class_id;
    }

    public void setClass_id(String class_id) {
        this.class_id = class_id;
    }

    public String getFriend_send_desc() {
        return friend_send_desc;
    }

    public void setFriend_send_desc(String friend_send_desc) {
        this.friend_send_desc = friend_send_desc;
    }

    public String getGroup_send_desc() {
        return group_send_desc;
    }

    public void setGroup_send_desc(String group_send_desc) {
        this.group_send_desc = group_send_desc;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
