package com.apptimize;

/**
 * Records the actions of the changed views as events of the session.
 */
class ActionRecorder {
    private final ViewTracker3 owner;

    ActionRecorder(ViewTracker3 owner) {
        this.owner = owner;
    }

    /**
     * The action type is tracked as the event's name in the owner's session.
     */
    void record(String type) {
        owner.session.trackEventByName(type);
    }
}
