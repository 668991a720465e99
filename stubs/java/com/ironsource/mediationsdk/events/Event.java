// Stand-in for the event type of the ironSource mediation SDK's events package (not on Maven Central):
// only the getters that the in-tree events.EventRequest/OutcomeEventRequest call.
package com.ironsource.mediationsdk.events;

public interface Event {
    int getEventId();

    long getTimestamp();

    String getAdditionalData();
}
