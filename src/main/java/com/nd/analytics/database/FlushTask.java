/*
 * Drains the cipher helper's pending queue into its tables while holding the helper's lock, then
 * clears flushScheduled. A single entity is inserted into the event's table, and each member of a
 * batch is inserted the same way. After each insert, the table named by the entity itself is
 * marked enabled.
 */
package com.nd.analytics.database;

import com.nd.analytics.model.entity.AnalyticsEntity;
import com.nd.analytics.model.entity.BaseSingleEntity;
import com.nd.analytics.model.entity.BatchEntity;

import java.util.List;

class FlushTask implements Runnable {
    final AnalyticsCipherDataHelper dataHelper;

    FlushTask(AnalyticsCipherDataHelper analyticsCipherDataHelper) {
        this.dataHelper = analyticsCipherDataHelper;
    }

    public void run() {
        synchronized (this.dataHelper) {
            while (!this.dataHelper.pendingQueue.isEmpty()) {
                try {
                    // A null poll ends the drain early, even if isEmpty had just reported items.
                    PendingEvent event = this.dataHelper.pendingQueue.poll();
                    if (event != null) {
                        String tableName = event.getTableName();
                        AnalyticsEntity entity = event.getEntity();
                        if (entity instanceof BaseSingleEntity) {
                            this.dataHelper.insertEntity(tableName, (BaseSingleEntity) entity);
                            this.dataHelper.setTableEnabled(((BaseSingleEntity) entity).getTableName(), true);
                        } else if (entity instanceof BatchEntity) {
                            List<BaseSingleEntity> list = ((BatchEntity) entity).getEntities();
                            // A batch with a null or empty list inserts nothing.
                            if (list != null && list.size() > 0) {
                                for (BaseSingleEntity temp : list) {
                                    this.dataHelper.insertEntity(tableName, temp);
                                    this.dataHelper.setTableEnabled(temp.getTableName(), true);
                                }
                            }
                        }
                    } else {
                        break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Cleared only after the queue is empty and while the lock is still held.
            this.dataHelper.flushScheduled = false;
        }
    }
}
