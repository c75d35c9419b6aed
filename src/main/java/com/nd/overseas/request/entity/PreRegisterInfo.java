package com.nd.overseas.request.entity;

/**
 * A user name and password the server proposes for a new account.
 */
public class PreRegisterInfo {
    private String userName;
    private String password;

    public PreRegisterInfo(String userName, String password) {
        this.userName = userName;
        this.password = password;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }
}
