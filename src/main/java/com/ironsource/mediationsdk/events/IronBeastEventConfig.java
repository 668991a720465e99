/*
 * Shared singleton configuration for ad unit type 2 with tag IS and the ironbeast formatter. The
 * constructor sets these fields, and getInstance then calls initialize once on the new object. The
 * overrides answer per-event questions: a fixed list of added ids, no exclusions, a short set of
 * priority ids, and a batch size chosen by ad unit.
 */
package com.ironsource.mediationsdk.events;

import com.ironsource.mediationsdk.utils.EventConfigManager;

public final class IronBeastEventConfig extends EventConfig {
    
    private static IronBeastEventConfig instance = null;
    private String fallbackValue = "";
    
    private IronBeastEventConfig() {
        formatterType = "ironbeast";
        adUnitType = 2;
        adUnitTag = "IS";
    }
    
    /**
     * Gets instance.
     *
     * @return the instance
     */
    public static synchronized IronBeastEventConfig getInstance() {
        if (instance == null) {
            instance = new IronBeastEventConfig();
            // initialize runs only on the first call, inside the synchronized method, after the
            // constructor has set the formatter, type and tag.
            instance.initialize();
        }
        return instance;
    }
    
    @Override
    protected final void addEventIds() {
        eventIds.add(2001);
        eventIds.add(2002);
        eventIds.add(2003);
        eventIds.add(2004);
        eventIds.add(2200);
        eventIds.add(2213);
        eventIds.add(2211);
        eventIds.add(2212);
        eventIds.add(3001);
        eventIds.add(3111);
        eventIds.add(3011);
        eventIds.add(3201);
        eventIds.add(3116);
        eventIds.add(3002);
        eventIds.add(3012);
        eventIds.add(3005);
        eventIds.add(3300);
        eventIds.add(3015);
        eventIds.add(3301);
        eventIds.add(3007);
        eventIds.add(3017);
        eventIds.add(3009);
        
    }
    
    @Override
    protected final String getDefaultName(int eventId) {
        // Every event id gets the same fallback string, which starts empty and is never reassigned
        // in this class.
        return this.fallbackValue;
    }
    
    
    @Override
    protected final boolean isExcluded(Event event) {
        return false;
    }
    
    @Override
    protected final boolean isPriorityEvent(Event event) {
        final int eventId = event.getEventId();
        // Priority is decided by id alone, separately from whether the id was added in
        // addEventIds.
        return eventId == 2204 || eventId == 2004 ||
                eventId == 2005 || eventId == 2301 ||
                eventId == 2300 || eventId == 3009;
    }
    
    @Override
    protected final int getBatchSize(Event event) {
        // An event whose id maps to the banner ad unit reads batch setting 3 from the shared
        // manager, and any other event reads setting 2.
        final boolean isBanner = AdType.BANNER.value == EventConfig.getAdUnitForEventId(event
                .getEventId());
        return EventConfigManager.getInstance().getBatchSize(isBanner ? 3 : 2);
    }
    
}
