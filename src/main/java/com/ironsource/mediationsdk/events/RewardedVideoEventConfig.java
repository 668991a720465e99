/*
 * Lazily built singleton configuration for ad unit type 3, tag RV and the outcome formatter,
 * initialized once right after construction. The overrides list the added event ids and exclude
 * only id 305. They mark a fixed set of ids as priority and take batch sizes from the shared
 * manager according to ad unit.
 */
package com.ironsource.mediationsdk.events;

import com.ironsource.mediationsdk.utils.EventConfigManager;

public final class RewardedVideoEventConfig extends EventConfig {

    private static RewardedVideoEventConfig instance = null;
    private String fallbackValue = "";

    private RewardedVideoEventConfig() {
        formatterType = "outcome";
        adUnitType = 3;
        adUnitTag = "RV";
    }

    /**
     * Gets instance.
     *
     * @return the instance
     */
    public static synchronized RewardedVideoEventConfig getInstance() {
        if (instance == null) {
            instance = new RewardedVideoEventConfig();
            // The synchronized getInstance creates and initializes the object only on the first
            // call, so concurrent callers share one instance.
            instance.initialize();
        }
        return instance;
    }

    @Override
    protected final void addEventIds() {
        eventIds.add(1000);
        eventIds.add(1001);
        eventIds.add(1002);
        eventIds.add(1003);
        eventIds.add(1200);
        eventIds.add(1209);
        eventIds.add(1210);
        eventIds.add(1211);
        eventIds.add(1212);
        eventIds.add(1213);
        eventIds.add(1220);
    }

    @Override
    protected final String getDefaultName(int eventId) {
        // Id 15 and ids 300 through 399 get the fallback string, and every other id gets an empty
        // string. For example, 350 falls inside the range while 400 does not.
        if (eventId == 15 || (eventId >= 300 && eventId < 400)) {
            return this.fallbackValue;
        }
        return "";
    }

    @Override
    protected final boolean isExcluded(Event event) {
        return event.getEventId() == 305;
    }

    @Override
    protected final boolean isPriorityEvent(Event event) {
        final int eventId = event.getEventId();
        return eventId == 14 ||
                eventId == 514 ||
                eventId == 305 ||
                eventId == 1003 ||
                eventId == 1005 ||
                eventId == 1203 ||
                eventId == 1010 ||
                eventId == 1301 ||
                eventId == 1302;
    }

    @Override
    protected final int getBatchSize(Event event) {
        // Offerwall ids read batch setting 0 and all other ids read setting 1.
        final boolean isOfferwall = AdType.OFFERWALL.value == EventConfig.getAdUnitForEventId(event.getEventId());
        return EventConfigManager.getInstance().getBatchSize(isOfferwall ? 0 : 1);
    }
}
