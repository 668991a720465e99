package com.yahoo.yadsdk.events;

import com.yahoo.yadsdk.Constants;
import com.yahoo.yadsdk.util.YAdLog;

import java.util.HashMap;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * This class holds the schemas of all the event types.
 */
public class YEventSchema {

    // Map from event type to the keys of its schema
    private static HashMap<String, SortedSet<String>> schemas = null;

    /**
     * @param eventType type of the event whose schema is requested
     * @return TreeSet<String> which will have List of keys for that particular event based on the event payload
     *         definitions
     */
    public static SortedSet<String> getEventSchema(String eventType) {

        // Instantiate to null
        SortedSet<String> schema = null;

        // Check if the eventType is valid and if already initialized
        if (eventType != null) {

            /* Lazy loaded for performance */
            synchronized (YEventSchema.class) {
                // Creation and population happen under the same lock, so no thread sees the map
                // before it is filled. Reads outside the lock are not synchronized, but the map is
                // never changed after population.
                if (schemas == null) {
                    schemas = new HashMap<String, SortedSet<String>>();
                    populateSchemas();
                }
            }

            // Get the schema and return
            if (schemas.get(eventType) == null) {
                YAdLog.w("yadsdk_log", "YEventSchema: Event type " + eventType + " is unknown. Exiting gracefully!",
                        Constants.LogSensitivity.YAHOO_SENSITIVE);
            } else {
                // Shallow copy of the set
                schema = new TreeSet<String>(schemas.get(eventType));
            }
        }
        // The result is null for a null or unknown event type, never an empty set.
        return schema;
    }

    /**
     * This method populates all the schemas for the different types of events
     */
    private static void populateSchemas() {

        // Add schema for apd event
        SortedSet<String> keys = new TreeSet<String>();
        // TreeSet keeps the keys in natural string order, so "adType" comes before "srcId" and
        // "tarId" whatever the insertion order.
        keys.add("adType");
        keys.add("srcId");
        keys.add("tarId");
        // Each event type gets its own set. The keys variable is reassigned rather than cleared,
        // because clearing it would empty sets already stored in the map.
        schemas.put("apd", keys);

        // Add schema for apf event
        keys = new TreeSet<String>();
        keys.add("tarId");
        schemas.put("apf", keys);

        // Add schema for apu event
        keys = new TreeSet<String>();
        keys.add("usage");
        schemas.put("apu", keys);

        // Add schema for adc event
        keys = new TreeSet<String>();
        keys.add("adType");
        schemas.put("adc", keys);

        // Add schema for adi event
        keys = new TreeSet<String>();
        keys.add("adType");
        schemas.put("adi", keys);

        // Add schema for adlp event
        keys = new TreeSet<String>();
        keys.add("adType");
        schemas.put("adlp", keys);

        // Add schema for ade event
        keys = new TreeSet<String>();
        keys.add("adType");
        schemas.put("ade", keys);

        // Add schema for internal event
        keys = new TreeSet<String>();
        keys.add("usage");
        schemas.put("internal", keys);

        // Add schema for appd event
        keys = new TreeSet<String>();
        keys.add("pdEvId");
        schemas.put("appd", keys);

        // Add schema for beacon event
        keys = new TreeSet<String>();
        keys.add("url");
        schemas.put("beacon", keys);
    }
}
