package com.nd.overseas.permission;

import java.io.Serializable;

/**
 * One runtime permission to ask for: its name in the system, the name and reason shown to the
 * user, and whether the SDK insists on it (no cancel).
 */
public class PermissionInfo implements Serializable {
    public String permission;
    public String name;
    public String message;
    public boolean forced;

    public PermissionInfo(String permission, String name, String message, boolean forced) {
        this.permission = permission;
        this.name = name;
        this.message = message;
        this.forced = forced;
    }
}
