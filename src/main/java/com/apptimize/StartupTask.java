/*
 * Runs the initializer's startup steps in a fixed order, from prepare through finish. Afterwards,
 * when Task.flowState is nonzero, runCount is set to one more than the value read before the
 * steps, for example 3 becomes 4.
 */
package com.apptimize;

class StartupTask extends Task {
    final Initializer owner;
    @Override
    public void run() {
        final int count = Initializer.runCount;
        owner.prepare();
        owner.configure();
        owner.load();
        owner.register();
        owner.attach();
        owner.restore();
        owner.schedule();
        owner.start();
        owner.notifyReady();
        owner.finish();
        if (Task.flowState != 0) {
            Initializer.runCount = 1 + count;
        }
    }

    StartupTask(final Initializer owner) {
        this.owner = owner;
    }
}
