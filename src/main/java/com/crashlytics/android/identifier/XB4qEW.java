/*
 * Interface for listing existing directories as a sorted set and for creating one new directory.
 */
package com.crashlytics.android.identifier;

import java.io.File;
import java.util.TreeSet;

public interface XB4qEW {
    TreeSet<File> TfniTm();
    
    File Xzu6vL();
}
