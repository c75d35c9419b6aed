package com.nd.analytics.database;

import com.nd.analytics.model.entity.AnalyticsEntity;

/**
 * An entity waiting in AnalyticsCipherDataHelper's queue for FlushTask to write it.
 */
class PendingEvent {
    private final String tableName;
    private final AnalyticsEntity entity;

    PendingEvent(String tableName, AnalyticsEntity entity) {
        this.tableName = tableName;
        this.entity = entity;
    }

    String getTableName() {
        return tableName;
    }

    AnalyticsEntity getEntity() {
        return entity;
    }
}
