package com.obvetec.school.request;

/**
 * Body of the SMS code login (which also registers a new mobile number).
 */
public class MobileLoginRequest {

    private String mobile;
    private String code;

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
