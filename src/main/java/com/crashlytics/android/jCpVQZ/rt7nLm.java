/*
 * Pairs an Android Context with a tIG9rX settings object in two final fields set only by the
 * constructor.
 */
package com.crashlytics.android.jCpVQZ;

import android.content.Context;

final class rt7nLm {
    final Context context;
    final io.jCpVQZ.jCpVQZ.jCpVQZ.jCpVQZ.lfd759.tIG9rX SsRVMR;

    public rt7nLm(Context context, io.jCpVQZ.jCpVQZ.jCpVQZ.jCpVQZ.lfd759.tIG9rX settings) {
        this.context = context;
        this.SsRVMR = settings;
    }
}
