/*
 * Reads the first two lines of /proc/meminfo, joins them with a semicolon, stores the result in a
 * static field on LongNardsApplication and logs it; on an I/O error the exception message is
 * stored and logged instead.
 */
package org.zalvario.games.longnards;

import java.io.IOException;
import java.io.RandomAccessFile;

import app.widget.AppUtils;

class RamInfoReader implements Runnable {

    RamInfoReader(LongNardsApplication application) {

    }

    @Override
    public void run() {
        String info;
        // Holding the AppUtils class lock serializes this read with any other code that locks on
        // that class.
        synchronized (AppUtils.class) {
            RandomAccessFile reader = null;
            try {
                reader = new RandomAccessFile("/proc/meminfo", "r");
                info = reader.readLine() + ";" + reader.readLine();
            } catch (IOException e) {
                e.printStackTrace();
                info = e.getMessage();
            } finally {
                // The reader stays null if opening failed, so only a file that was opened is
                // closed.
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        LongNardsApplication.ramInfo = info;
        AppLog.AppLogger.log("LONGNARDS RAM", "FREE RAM:" + LongNardsApplication.ramInfo);
    }
}
