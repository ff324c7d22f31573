package com.apptimize;

import java.util.Iterator;

class ListenerNotifyTask extends Task {
    final /* synthetic */ ScheduleCallbackTask task;
    @Override
    public void run() {
        final boolean g = Flags.alternateFlow;
        final Iterator<SourceListener> iterator = task.sessionState.sourceListeners.iterator();
        while (iterator.hasNext()) {
            iterator.next().onScheduled();
            if (g) {
                break;
            }
        }
    }

    ListenerNotifyTask(final ScheduleCallbackTask task) {
        this.task = task;
    }
}
