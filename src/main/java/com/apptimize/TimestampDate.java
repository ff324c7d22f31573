package com.apptimize;

import java.util.Date;

/**
 * A Date made from a timestamp in milliseconds.
 */
class TimestampDate extends Date {
    TimestampDate(Long timestamp) {
        // The Long is unboxed here, so a null timestamp throws NullPointerException.
        super(timestamp);
    }
}
