package com.nd.overseas.request.entity;

/**
 * The logged-in account's bind state the server reports on a session refresh (LoginRequest).
 */
public class BindEmailInfo {
    private String email;
    private String phone;

    public BindEmailInfo(String email, String phone) {
        this.email = email;
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
