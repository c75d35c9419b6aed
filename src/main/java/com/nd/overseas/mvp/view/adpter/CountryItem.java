package com.nd.overseas.mvp.view.adpter;

/**
 * One row of the payment pickers' country and pay-way lists: its code and shown name.
 */
public class CountryItem {
    private String code;
    private String name;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
