/*
 * On run, queues a ListenerNotifyTask under the session state's tag; that task receives this
 * object to reach the session state.
 */
package com.apptimize;

class ScheduleCallbackTask extends Task {

    final SessionState sessionState;

    ScheduleCallbackTask(final SessionState sessionState) {
        this.sessionState = sessionState;
    }

    @Override
    public void run() {
        Dispatcher.dispatch(SessionState.TAG, new ListenerNotifyTask(this));
    }
}
