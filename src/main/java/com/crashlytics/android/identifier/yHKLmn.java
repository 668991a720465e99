/*
 * Interface for a yes-or-no check of a named file against an AssetManager.
 */
package com.crashlytics.android.identifier;

import android.content.res.AssetManager;

interface yHKLmn {
    boolean jCpVQZ(String filename, AssetManager assets);
}
