/*
 * Builds the outcome payload. buildRequest stores the given base parameters, or an empty object
 * when they are null, and converts each event with toEventJson. It then passes the array to
 * buildPayload, which adds a timestamp and names the array according to eventType.
 */
package com.ironsource.mediationsdk.events;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The type Outcome event request.
 */

final class OutcomeEventRequest extends EventRequest {
    /**
     * Instantiates a new Outcome event request.
     *
     * @param eventType the event type
     */
    OutcomeEventRequest(int eventType) {
        this.eventType = eventType;
    }
    
    @Override
    public final String getUrl() {
        return "https://outcome-ssp.supersonicads.com/mediation?adUnit=3";
    }
    
    @Override
    public final String getName() {
        return "outcome";
    }
    
    @Override
    public final String buildRequest(ArrayList<Event> batch, JSONObject param) {
        this.baseParams = param == null ? new JSONObject() : param;
        JSONArray eventsJson = new JSONArray();
        if (batch != null && !batch.isEmpty()) {
            for (Event event : batch) {
                JSONObject eventJson = toEventJson(event);
                // Events whose JSON could not be built are dropped, so the array can be shorter
                // than the batch. A null or empty batch gives an empty array.
                if (eventJson != null) {
                    eventsJson.put(eventJson);
                }
            }
        }
        
        
        return buildPayload(eventsJson);
    }
    
}
