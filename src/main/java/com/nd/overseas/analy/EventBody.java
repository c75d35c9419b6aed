/*
 * Holds the four strings of one event, fixed in the constructor and read back through getters.
 * Nothing checks or trims them, so any of them may be null or empty.
 */
package com.nd.overseas.analy;

/**
 * One analytics event a web page submits through the JS bridge.
 */
public class EventBody {
    private final String eventCode;
    private final String eventName;
    private final String extr;
    private final String category;

    public EventBody(String eventCode, String eventName, String extr, String category) {
        this.eventCode = eventCode;
        this.eventName = eventName;
        this.extr = extr;
        this.category = category;
    }

    public String getEventCode() {
        return eventCode;
    }

    public String getEventName() {
        return eventName;
    }

    public String getExtr() {
        return extr;
    }

    public String getCategory() {
        return category;
    }
}
