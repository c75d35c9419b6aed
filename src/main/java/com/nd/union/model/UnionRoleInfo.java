/*
 * The role details a game reports; every field is a string, including level, VIP level and
 * creation time.
 */
package com.nd.union.model;

/**
 * 游戏上报的角色信息
 */
public class UnionRoleInfo {
    public String roleId;
    public String roleName;
    public String roleLevel;
    public String roleCreateTime;
    public String roleVipLevel;
    public String serverId;
    public String serverName;
    public String zoneId;
    public String zoneName;
}
