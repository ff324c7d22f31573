package com.apptimize;

class TimedEventBuilder extends TimedBuilder<TimedEventBuilder> {
    protected TimedEventBuilder(final BuilderConfig builderConfig) {
        super(builderConfig);
    }

    @Override
    protected TimedEventBuilder self() {
        return this;
    }
}
