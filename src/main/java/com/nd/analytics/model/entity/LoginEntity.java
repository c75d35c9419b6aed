package com.nd.analytics.model.entity;

/**
 * A login event.
 */
public class LoginEntity extends BaseSingleEntity {
}
