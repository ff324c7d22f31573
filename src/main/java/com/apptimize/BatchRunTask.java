/*
 * Runs the callback tasks that the image loader queued under one batch number.
 */
package com.apptimize;

import java.util.Iterator;
import java.util.List;

class BatchRunTask extends Task {
    final ImageLoader2 owner;
    final int batchNumber;

    BatchRunTask(ImageLoader2 owner, int batchNumber) {
        this.owner = owner;
        this.batchNumber = batchNumber;
    }

    @Override
    public void run() {
        int count = ImageLoader2.instanceCount;
        // The list is removed from the map before any task runs, so a second run for the same
        // batch gets null and runs nothing.
        List<Task> tasks = owner.callbacksById.remove(batchNumber);
        if (tasks != null) {
            Iterator<Task> iterator = tasks.iterator();
            do {
                if (!iterator.hasNext()) {
                    return;
                }
                iterator.next().run();
            } while (count == 0);
        }
    }
}
