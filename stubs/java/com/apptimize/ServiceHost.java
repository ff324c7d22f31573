package com.apptimize;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import org.robolectric.Robolectric;

/**
 * Stand-in for Android's part in binding ApptimizeService: Robolectric hands a bound client the
 * binder known when bindService is called, before any service exists, so this gives it a relay
 * that creates the service at the first message and forwards each message to the service's
 * messenger, as the system would deliver them.
 */
public final class ServiceHost {
    private ServiceHost() {
    }

    public static void register(final Application application) {
        Messenger relay = new Messenger(new Handler(Looper.getMainLooper()) {
            private Messenger service;

            @Override
            public void handleMessage(Message msg) {
                // The service is created at the first message, unlike Android, which runs onBind
                // before the client connects.
                if (service == null) {
                    ApptimizeService created = Robolectric.buildService(ApptimizeService.class).create().get();
                    service = new Messenger(created.onBind(new Intent(application, ApptimizeService.class)));
                }
                try {
                    service.send(Message.obtain(msg));
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        });
        shadowOf(application).setComponentNameAndServiceForBindService(
                new ComponentName(application, ApptimizeService.class), relay.getBinder());
    }
}
