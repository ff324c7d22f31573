/*
 * Calls onChanged on each observer of the sync manager, in the set's iteration order. Each call
 * receives the from, to and origin values of the wrapped ForwardToOtherProcessTask, on whichever
 * thread runs this task.
 */
package com.apptimize;

import java.util.Iterator;

class NotifyListenersTask2 extends Task {
    final ForwardToOtherProcessTask task;

    NotifyListenersTask2(ForwardToOtherProcessTask forwardToOtherProcessTask) {
        this.task = forwardToOtherProcessTask;
    }

    @Override
    public void run() {
        final boolean halted = Flags.halted;
        Iterator<ResultsListener> iterator = this.task.syncManager.observers.iterator();
        while (iterator.hasNext()) {
            iterator.next().onChanged(this.task.from, this.task.to, this.task.origin);
            if (halted) {
                return;
            }
        }
    }
}
