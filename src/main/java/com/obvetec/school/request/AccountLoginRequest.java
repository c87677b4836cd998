package com.obvetec.school.request;

/**
 * Body of the account and password login. The password is the MD5 hex of what the user typed.
 */
public class AccountLoginRequest {

    private String account;
    private String password;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
