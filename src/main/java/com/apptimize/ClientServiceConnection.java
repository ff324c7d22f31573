/*
 * Connects a ServiceClient to the bound service: on connect it wraps the binder in a Messenger and
 * registers the client, and on disconnect it resets the client.
 */
package com.apptimize;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Messenger;

class ClientServiceConnection implements ServiceConnection {
    final ServiceClient client;

    ClientServiceConnection(ServiceClient client) {
        this.client = client;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        // The Messenger is stored before registerClient runs, so registration finds the connection
        // in place.
        client.remote = new Messenger(binder);
        client.registerClient();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        client.resetConnection();
    }
}
