/*
 * Groups string keys for event data: Param holds key names, and TrackEventScope holds scope names,
 * All among them.
 */
package com.nd.union.model;

public interface UnionConstant {

    interface Param {
        String EventType = "eventType";
        String EventCode = "eventCode";
        /**
         * Not every value follows its field name: EventExtra maps to extra and EventCategory to
         * category.
         */
        String EventExtra = "extra";
        String EventParams = "eventParams";
        String EventName = "eventName";
        String EventCategory = "category";
        String TrackEventScope = "trackEventScope";
    }

    interface TrackEventScope {
        String All = "All";
        String NdAnalytics = "NdAnalytics";
        String AppsFlyer = "AppsFlyer";
        String Adjust = "Adjust";
        String Metrix = "Metrix";
        String Firebase = "Firebase";
        String Airbridge = "Airbridge";
    }
}
