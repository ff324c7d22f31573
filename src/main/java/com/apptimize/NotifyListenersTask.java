/*
 * Calls onChanged on the sync manager's observers, which it reaches through the
 * NotifyAllListenersTask that holds the manager.
 */
package com.apptimize;

import java.util.Iterator;

class NotifyListenersTask extends Task {
    final NotifyAllListenersTask notifyAllListenersTask;

    NotifyListenersTask(NotifyAllListenersTask notifyAllListenersTask) {
        this.notifyAllListenersTask = notifyAllListenersTask;
    }

    @Override
    public void run() {
        // Read once up front. If it is set, only the first observer is notified, and an empty
        // observer collection notifies none.
        boolean stopEarly = Flags.stopEarly;
        for (Iterator<ResultsListener> iterator = notifyAllListenersTask.syncManager.observers.iterator(); iterator.hasNext();) {
            ResultsListener observer = iterator.next();
            observer.onChanged();
            if (stopEarly) {
                break;
            }
        }
    }
}
