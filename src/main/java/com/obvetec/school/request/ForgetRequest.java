package com.obvetec.school.request;

/**
 * Body of the forgotten password reset: mobile number, SMS code and the new password (MD5 hex).
 */
public class ForgetRequest {

    private String mobile;
    private String code;
    private String password;

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
