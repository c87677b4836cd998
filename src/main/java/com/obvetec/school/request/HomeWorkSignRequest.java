/*
 * Extends BaseRequest with an int homework id and an int type.
 */
package com.obvetec.school.request;

public class HomeWorkSignRequest extends BaseRequest {

    private int homework_id;
    private int type;


    /**
     * The id accessors read and write homework_id; this class has no getHomework_id.
     */
    public int getId() {
        return homework_id;
    }

    public void setId(int id) {
        this.homework_id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
