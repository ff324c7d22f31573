/*
 * Parses text as a Long; bad or overflowing text throws NumberFormatException.
 */
package com.apptimize;

final class LongParser implements Parser<Long> {

    @Override
    public Long parse(final String text) {
        return Long.valueOf(text);
    }
}
