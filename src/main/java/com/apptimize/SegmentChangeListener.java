package com.apptimize;

/** Evaluates the experiments again when the segment lists have changed. */
class SegmentChangeListener extends Task {
    final SessionState sessionState;

    SegmentChangeListener(SessionState sessionState) {
        this.sessionState = sessionState;
    }

    @Override
    public void run() {
        // Schedules the refresh instead of running it here.
        sessionState.scheduleStateRefresh();
    }
}
