/*
 * Binds TimedBuilder's self-type parameter to this class, so its timeout setters return
 * TimedEventBuilder.
 */
package com.apptimize;

class TimedEventBuilder extends TimedBuilder<TimedEventBuilder> {
    protected TimedEventBuilder(final BuilderConfig kind) {
        super(kind);
    }

    @Override
    protected TimedEventBuilder self() {
        return this;
    }
}
