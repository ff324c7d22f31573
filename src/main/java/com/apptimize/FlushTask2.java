/*
 * Asks its PersistentStore to save everything when run.
 */
package com.apptimize;

class FlushTask2 extends Task {
    final PersistentStore store;

    FlushTask2(PersistentStore store) {
        this.store = store;
    }

    @Override
    public void run() {
        this.store.saveAll();
    }
}
