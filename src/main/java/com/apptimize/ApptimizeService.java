package com.apptimize;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Messenger;

/**
 * The bound service through which the processes of the app keep their state in step.
 */
public class ApptimizeService extends Service {
    static final String TAG = ApptimizeService.class.getSimpleName();

    Messenger messenger;

    @Override
    public void onCreate() {
        super.onCreate();
        // The messenger is made once, when the service is created; onBind depends on it.
        messenger = new ServiceMessengerLookup(this).get();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // With no messenger, no binder is handed out, and a null binder gives the client no
        // connection.
        if (messenger == null) {
            return null;
        }
        return new BinderHolder(this).get();
    }
}
