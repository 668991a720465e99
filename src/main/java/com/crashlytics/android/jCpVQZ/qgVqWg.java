/*
 * Extends so22a3 with a level-and-tag call, an hqAsUO.tIG9rX intake, sendEvents and yeG3y2.
 */
package com.crashlytics.android.jCpVQZ;

interface qgVqWg extends io.jCpVQZ.jCpVQZ.jCpVQZ.jCpVQZ.JcacAQ.so22a3 {
    void jCpVQZ(io.jCpVQZ.jCpVQZ.jCpVQZ.jCpVQZ.eBX4E4.XB4qEW level, String tag);

    void kaYqKA(hqAsUO.tIG9rX ed);

    void sendEvents();

    void yeG3y2();
}
