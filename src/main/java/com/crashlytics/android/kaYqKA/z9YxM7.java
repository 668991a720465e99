package com.crashlytics.android.kaYqKA;

/**
 * Declares no members, so implementing it adds a type but no behavior.
 */
public interface z9YxM7 {}
