/*
 * Base for request builders that turn a batch of events into one JSON payload string. Subclasses
 * supply the endpoint, a name and buildRequest. OutcomeEventRequest converts each event with
 * toEventJson and then wraps the array with buildPayload. buildPayload reads the baseParams and
 * eventType fields, so both must be set before it is called.
 */
package com.ironsource.mediationsdk.events;

import android.text.TextUtils;

import com.ironsource.mediationsdk.utils.IronSourceUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The type Event request.
 */

abstract class EventRequest {
    
    String tag;
    
    /**
     * 广告单元类型
     */
    int eventType;
    
    /**
     * 事件参数 json
     */
    JSONObject baseParams;
    
    
    /**
     * 获取链接
     */
    protected abstract String getUrl();
    
    
    /**
     * To event json json object.
     *
     * @param event the event
     * @return the json object, or null if it could not be built
     */
    static JSONObject toEventJson(Event event) {
        JSONObject json = null;
        try {
            // Any additional data must itself be a JSON object string. Its keys are kept, and
            // eventId and timestamp overwrite any keys of the same name.
            if (!TextUtils.isEmpty(event.getAdditionalData())) {
                json = new JSONObject(event.getAdditionalData());
            } else {
                json = new JSONObject();
            }
            json.put("eventId", event.getEventId());
            json.put("timestamp", event.getTimestamp());
        } catch (JSONException e) {
            // A malformed additional-data string gives a null result, which callers have to skip.
            e.printStackTrace();
            json = null;
        }
        return json;
    }
    
    /**
     * 处理查询
     */
    public abstract String buildRequest(ArrayList<Event> batch, JSONObject baseParams);
    
    
    public abstract String getName();
    
    
    /**
     * 拼接 json
     *
     * @param events
     */
    final String buildPayload(JSONArray events) {
        try {
            
            if (baseParams != null) {
                // baseParams is copied through its string form, so adding the timestamp and events
                // never changes the stored object. An eventType of 2 puts the array under
                // InterstitialEvents and any other value under events. Without baseParams, or on
                // any exception, the result is an empty string.
                JSONObject payloadJSON = new JSONObject(baseParams.toString());
                payloadJSON.put("timestamp", IronSourceUtils.getTimeStamp());
                payloadJSON.put(eventType != 2 ? "events" : "InterstitialEvents", events);
                return payloadJSON.toString();
            } else {
                return "";
            }
            
            
        } catch (Exception e) {
            return "";
        }
        
        
    }
    
    
}
