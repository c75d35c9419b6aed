package com.nd.analytics.model.entity;

/**
 * Payload of a heartbeat report.
 */
public class HeartEntity extends AnalyticsEntity {
}
