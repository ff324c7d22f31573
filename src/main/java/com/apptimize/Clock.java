/*
 * Supplies wall-clock and monotonic times in milliseconds, plus a process-wide base that maps
 * SystemClock elapsed time onto wall time. Synced time is that base plus elapsed time, so once the
 * base is fixed it does not jump when the device wall clock is changed. When the two base fields
 * are nonzero, they replace the real clocks with counters that return their value and then add one
 * per call; both start at zero.
 */
package com.apptimize;

import android.os.SystemClock;
import android.text.format.DateUtils;

import java.util.concurrent.atomic.AtomicLong;

public class Clock {
    private long wallBaseMillis = 0L;
    private long elapsedBaseMillis = 0L;
    /**
     * Shared by all Clock instances; zero means it has not been computed yet. compareAndSet lets
     * the first writer win, so concurrent callers all read the same base.
     */
    private static final AtomicLong offsetCache = new AtomicLong(0L);

    public Clock() {
    }

    public long getSyncedTime() {
        return this.getBaseTime() + this.nextElapsedMillis();
    }

    public long getSyncedSeconds() {
        return this.nextWallMillis() / DateUtils.SECOND_IN_MILLIS;
    }

    public long getElapsedTime() {
        return this.nextElapsedMillis();
    }

    public long timeUntil(long wanted) {
        return wanted - this.getSyncedTime();
    }

    public long getMinTime() {
        return this.getBaseTime() - DateUtils.HOUR_IN_MILLIS;
    }

    /**
     * Accepts the offset fed = incoming − whenReceived only if it is no larger than the time since
     * the base and whenReceived lies within fed (capped at 600000) of the base; otherwise it
     * returns the base minus one hour. Example: base 1000, incoming 1070, whenReceived 1020 gives
     * fed 50, window 950..1050, so the result is 1050. A negative fed gives an empty window and
     * always falls back.
     */
    public long adjustTime(long incoming, long whenReceived) {
        long out = this.getBaseTime();
        long now = this.getSyncedTime();
        long passed = now - out;
        long fed = incoming - whenReceived;
        long margin = Math.min(fed, 600000L);
        boolean ok = fed <= passed;
        if(ok && whenReceived >= out - margin && whenReceived <= out + margin) {
            out += fed;
        } else {
            out = this.getMinTime();
        }

        return out;
    }

    public long elapsedSince(long anchor) {
        return this.nextElapsedMillis() - anchor;
    }

    public long nextWallMillis() {
        long out;
        if(this.wallBaseMillis != 0L) {
            out = this.wallBaseMillis;
            ++this.wallBaseMillis;
        } else {
            out = System.currentTimeMillis();
        }

        return out;
    }

    public long nextElapsedMillis() {
        long out;
        if(this.elapsedBaseMillis != 0L) {
            out = this.elapsedBaseMillis;
            ++this.elapsedBaseMillis;
        } else {
            out = SystemClock.elapsedRealtime();
        }

        return out;
    }

    public long getBaseTime() {
        long out = offsetCache.get();
        if(out == 0L) {
            long now = this.nextWallMillis();
            long elapsed = this.nextElapsedMillis();
            out = now - elapsed;
            offsetCache.compareAndSet(0L, out);
            out = offsetCache.get();
        }

        return out;
    }
}
