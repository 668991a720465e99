/*
 * Eagerly created singleton configuration with tag PXL, ad unit type 0 and the outcome formatter.
 * The static block sets these fields and then calls initialize. The overrides add no event ids and
 * report every event as neither enabled nor tracked. They filter and exclude nothing, treat every
 * event as priority, and use a batch size of one.
 */
package com.ironsource.mediationsdk.events;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The type Pixel outcome event config.
 */

public final class PixelOutcomeEventConfig extends EventConfig {
    
    @NotNull
    public static final PixelOutcomeEventConfig INSTANCE = new PixelOutcomeEventConfig();
    
    static {
        // The fields are set here, after INSTANCE is assigned, because the constructor is empty.
        INSTANCE.formatterType = "outcome";
        INSTANCE.adUnitType = 0;
        INSTANCE.adUnitTag = "PXL";
        INSTANCE.initialize();
    }
    
    private PixelOutcomeEventConfig() {
    }
    
    @Override
    protected final void filterEvents(@Nullable ArrayList<Event> events) {
    }
    
    @Override
    protected final boolean isEnabled(@Nullable Event event) {
        return false;
    }
    
    @Override
    protected final boolean isTracked(@Nullable Event event) {
        return false;
    }
    
    @Override
    protected final void addEventIds() {
    }
    
    @NotNull
    @Override
    protected final String getDefaultName(int eventId) {
        return "";
    }
    
    @Override
    protected final boolean isExcluded(@Nullable Event event) {
        return false;
    }
    
    @Override
    protected final boolean isPriorityEvent(@Nullable Event event) {
        return true;
    }
    
    @Override
    protected final int getBatchSize(@Nullable Event event) {
        return 1;
    }
}
