package com.obvetec.school.request;

/**
 * Body of the password change: the new password (MD5 hex) and the SMS code sent to the user.
 */
public class ModifyPasswordRequest {

    private String password;
    private String code;

    public void setPassword(String password) {
        this.password = password;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
