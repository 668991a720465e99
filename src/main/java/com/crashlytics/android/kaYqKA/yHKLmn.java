/*
 * Builds an identifier string from the current time in seconds and milliseconds, a process-wide
 * counter, the process id, and a SHA-1 of idSource.gHSXFG(). These go into a 10-byte array, which
 * AQVAUV.Tw2DUn turns into text. That text is split into dash-separated groups, followed by 12
 * characters of the hash, and the whole string is upper-cased. The result goes into a static
 * field, so toString on any instance returns the value built by the most recent constructor call.
 */
package com.crashlytics.android.kaYqKA;

import android.os.Process;

import io.jCpVQZ.jCpVQZ.jCpVQZ.jCpVQZ.TC0NzS.AQVAUV;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;

final class yHKLmn {
    /**
     * Static, so each new instance overwrites the value every earlier instance returns.
     */
    private static String vEMb1w;
    
    /**
     * Starts at 0, so the first identifier uses counter value 1.
     */
    private static final AtomicLong ypeOJ5 = new AtomicLong(0);
    
    public yHKLmn(io.jCpVQZ.jCpVQZ.jCpVQZ.jCpVQZ.TC0NzS.ZtXcd9 idSource) {
        // 4 bytes seconds, 2 bytes milliseconds, 2 bytes counter, 2 bytes pid
        byte[] rand = new byte[10];
        Date when = new Date();
        long s = when.getTime() / 1000L;
        long ms = when.getTime() % 1000L;
        ByteBuffer bb = ByteBuffer.allocate(Integer.SIZE / Byte.SIZE);
        // Seconds are truncated to int. ByteBuffer writes big-endian by default, so rand[0..3]
        // hold the seconds from the high byte down.
        bb.putInt((int) s);
        bb.order(ByteOrder.BIG_ENDIAN);
        bb.position(0);
        byte[] now = bb.array();
        rand[0] = now[0];
        rand[1] = now[1];
        rand[2] = now[2];
        rand[3] = now[3];
        byte[] ms_bytes = kaYqKA(ms);
        rand[4] = ms_bytes[0];
        rand[5] = ms_bytes[1];
        // Only the low 16 bits are kept, so the counter part repeats after 65536 identifiers.
        byte[] seq = kaYqKA(ypeOJ5.incrementAndGet());
        rand[6] = seq[0];
        rand[7] = seq[1];
        // The pid is cut to its low 16 bits.
        short pid_short = Integer.valueOf(Process.myPid()).shortValue();
        byte[] pid_bytes = kaYqKA(pid_short);
        rand[8] = pid_bytes[0];
        rand[9] = pid_bytes[1];
        String mac_hash = AQVAUV.sha1(idSource.gHSXFG());
        String time_str = AQVAUV.Tw2DUn(rand);
        // The slices need time_str to have at least 20 characters and mac_hash at least 12;
        // otherwise substring throws.
        vEMb1w = String.format(Locale.US, "%s-%s-%s-%s",
            time_str.substring(0, 12), time_str.substring(12, 16),
            time_str.subSequence(16, 20), mac_hash.substring(0, 12)).toUpperCase(Locale.US);
    }
    
    /**
     * Keeps the low 16 bits of val, big-endian. For example, 999 gives bytes 0x03, 0xE7, and 65537
     * gives 0x00, 0x01.
     */
    private static byte[] kaYqKA(long val) {
        ByteBuffer bb = ByteBuffer.allocate(Short.SIZE / Byte.SIZE);
        bb.putShort((short) val);
        bb.order(ByteOrder.BIG_ENDIAN);
        bb.position(0);
        return bb.array();
    }
    
    @Override
    public String toString() {
        return vEMb1w;
    }
}
