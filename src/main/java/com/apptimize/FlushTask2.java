package com.apptimize;

class FlushTask2 extends Task {
    final PersistentStore store;

    FlushTask2(PersistentStore flushTask2) {
        this.store = flushTask2;
    }

    @Override
    public void run() {
        this.store.saveAll();
    }
}
