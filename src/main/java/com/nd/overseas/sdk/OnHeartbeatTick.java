/*
 * Callback with no arguments, called on each heartbeat tick.
 */
package com.nd.overseas.sdk;

public interface OnHeartbeatTick {
    void onTick();
}
