package com.apptimize;

/**
 * Has a SnapshotHolder drop the state it keeps in memory and read it again from its storage when
 * the lifecycle stops, so that the next start sees what was stored meanwhile.
 */
class ResetStage {
    final SnapshotHolder owner;

    ResetStage(SnapshotHolder owner, LifecycleController lifecycle) {
        this.owner = owner;
        // Registered once per stage, so building two stages on one lifecycle registers two
        // listeners.
        lifecycle.addListener(new ClearAndRefreshTask(this));
    }
}
