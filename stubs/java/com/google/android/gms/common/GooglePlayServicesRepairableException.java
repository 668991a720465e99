// Stand-in for com.google.android.gms.common.GooglePlayServicesRepairableException (Google Play
// services): only its type is named (in a catch).
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
}
