/*
 * Wraps a list of single events so they can be handled as one entity; the list is kept as given,
 * not copied.
 */
package com.nd.analytics.model.entity;

import java.util.List;

/**
 * Several events stored together.
 */
public class BatchEntity extends AnalyticsEntity {
    private final List<BaseSingleEntity> entities;

    public BatchEntity(List<BaseSingleEntity> entities) {
        this.entities = entities;
    }

    public List<BaseSingleEntity> getEntities() {
        return entities;
    }
}
