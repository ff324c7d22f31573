/*
 * Calls onScheduled on the source listeners in the scheduling task's session state, in iteration
 * order; when Flags.alternateFlow is set, only the first listener is called.
 */
package com.apptimize;

import java.util.Iterator;

class ListenerNotifyTask extends Task {
    final ScheduleCallbackTask task;
    @Override
    public void run() {
        final boolean alternateFlow = Flags.alternateFlow;
        final Iterator<SourceListener> iterator = task.sessionState.sourceListeners.iterator();
        while (iterator.hasNext()) {
            iterator.next().onScheduled();
            if (alternateFlow) {
                break;
            }
        }
    }

    ListenerNotifyTask(final ScheduleCallbackTask task) {
        this.task = task;
    }
}
