/*
 * Interface for producing a vBAMZm, which may throw IOException, and for a boolean check.
 */
package com.crashlytics.android.identifier;

import com.crashlytics.android.identifier.vBAMZm;

import java.io.IOException;

interface rt7nLm {
    vBAMZm J9qbht() throws IOException;
    
    boolean hQCNPp();
}
