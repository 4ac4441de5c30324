/*
 * Carries an integer event type with an optional string payload. The one-argument constructor
 * leaves the payload null, so callers of getEventData must handle null.
 */
package com.priterel.dance.model;

public class MsgEvent {
    public String mEventData;
    public int mEventType;

    public MsgEvent(int eventType) {
        mEventType = eventType;
    }

    public MsgEvent(int eventType, String eventData) {
        mEventType = eventType;
        mEventData = eventData;
    }

    public String getEventData() {
        return mEventData;
    }

    public int getEventType() {
        return mEventType;
    }
}
