/*
 * On a load result, copies a non-empty entity list into the cipher helper with insertAll. On
 * success or failure alike, it then releases the AnalyticsDbHelper instance tied to the same
 * context.
 */
package com.nd.analytics.database;

import com.nd.analytics.model.entity.AnalyticsEntity;
import com.nd.analytics.model.entity.BaseSingleEntity;

import java.util.ArrayList;
import java.util.List;

class EntityQueryCallback implements AnalyticsDbHelper.QueryListener<List<BaseSingleEntity>>{

    final AnalyticsCipherDataHelper dataHelper;

    EntityQueryCallback(AnalyticsCipherDataHelper analyticsCipherDataHelper) {
        this.dataHelper = analyticsCipherDataHelper;
    }

    public void onSuccess(List<BaseSingleEntity> singleEntityList) {
        // A null or empty list skips the insert but still reaches the release below.
        if (singleEntityList != null && !singleEntityList.isEmpty()) {
            List<AnalyticsEntity> entities = new ArrayList();
            for (BaseSingleEntity entity : singleEntityList) {
                entities.add(entity);

            }
            this.dataHelper.insertAll(entities);
        }

        AnalyticsDbHelper.getInstance(this.dataHelper.context).release();
    }

    public void onFailure(int code, String message) {
        AnalyticsDbHelper.getInstance(this.dataHelper.context).release();
    }
}
