package com.nd.analytics.sdk.config;

/**
 * When stored events are uploaded: DEFAULT when a bucket reaches the trigger count, IMMEDIATELY
 * after each event, RESUME at each (re)start of the engine, INTERVAL also every time interval.
 */
public enum PostPolicy {
    DEFAULT, IMMEDIATELY, RESUME, INTERVAL
}
