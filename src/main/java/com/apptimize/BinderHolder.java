/*
 * Supplies the IBinder of the given service's messenger, reading it on every get call.
 */
package com.apptimize;

import android.os.IBinder;

class BinderHolder extends CachedValueProvider<IBinder> {
    final ApptimizeService service;

    BinderHolder(ApptimizeService service) {
        this.service = service;
    }

    @Override
    public IBinder get() {
        return service.messenger.getBinder();
    }
}
