package com.obvetec.school.request;

/**
 * Body of binding a new mobile number to the account, checked by an SMS code.
 */
public class BindRequest {

    private String mobile;
    private String code;

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
