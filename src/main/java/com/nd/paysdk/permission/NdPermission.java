/*
 * Serializable value object for one requested permission, which lets it be put into an Intent or a
 * Bundle; the constructor sets all four public fields.
 */
package com.nd.paysdk.permission;

import java.io.Serializable;

/**
 * 申请的一项权限：权限名、所属分组（去设置提示用）、用途说明、是否必需
 */
public class NdPermission implements Serializable {
    public String permission;
    public String group;
    public String description;
    public boolean necessary;

    public NdPermission(String permission, String group, String description, boolean necessary) {
        this.permission = permission;
        this.group = group;
        this.description = description;
        this.necessary = necessary;
    }
}
