/*
 * Extends BaseRequest with an int homework id and an int type, each exposed through a plain getter
 * and setter.
 */
package com.obvetec.school.request;

public class HomeWorkCompleteRequest extends BaseRequest {

    private int homework_id;
    private int type;

    public int getHomework_id() {
        return homework_id;
    }

    public void setHomework_id(int homework_id) {
        this.homework_id = homework_id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
