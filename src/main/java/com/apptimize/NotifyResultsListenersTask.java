/*
 * Passes the new results held by its DispatchResultsTask to the sync manager's observers through
 * onResults, together with whether a pending state exists.
 */
package com.apptimize;

import java.util.Iterator;

class NotifyResultsListenersTask extends Task {
    final DispatchResultsTask dispatchResultsTask;

    NotifyResultsListenersTask(DispatchResultsTask dispatchResultsTask) {
        this.dispatchResultsTask = dispatchResultsTask;
    }

    @Override
    public void run() {
        boolean stopEarly = Flags.stopEarly;
        for (Iterator<ResultsListener> iterator = this.dispatchResultsTask.syncManager.observers.iterator(); iterator.hasNext();) {
            ResultsListener observer = iterator.next();
            // hasPendingState is queried again for each observer rather than once. With the stop
            // flag set, only the first observer is reached.
            observer.onResults(this.dispatchResultsTask.syncManager.hasPendingState(), this.dispatchResultsTask.newResults);
            if (stopEarly) {
                break;
            }
        }
    }
}
