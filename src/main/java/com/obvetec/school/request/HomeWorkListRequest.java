package com.obvetec.school.request;

/**
 * One page of a class's homework list, filtered by subject (0 for all) and list type.
 */
public class HomeWorkListRequest extends BaseRequest {

    private int class_id;
    private int subject_id;
    private int type;

    public void setClass_id(int class_id) {
        this.class_id = class_id;
    }

    public void setSubject_id(int subject_id) {
        this.subject_id = subject_id;
    }

    public void setType(int type) {
        this.type = type;
    }
}
