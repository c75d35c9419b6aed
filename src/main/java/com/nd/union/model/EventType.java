package com.nd.union.model;

/**
 * 角色信息上报的事件类型 (UnionGameSDK.postRoleInfo, which no longer reports anything)
 */
public enum EventType {
}
