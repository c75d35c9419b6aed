package com.nd.analytics.model.entity;

/**
 * Payload of the init report.
 */
public class InitEntity extends AnalyticsEntity {
}
