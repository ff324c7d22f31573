/*
 * Reports whether the device should be treated as offline, with a persisted switch that turns the
 * check off entirely. The constructor loads the stored switch and, when a value is passed in,
 * applies and stores it through applyDisabled, which also posts the new state through a
 * reflection-built proxy. checkConnectivity returns true at once when disabled, and otherwise asks
 * the static isOffline. isOffline queries the Android ConnectivityManager at most once per second,
 * keeping the last result and its time in static fields shared by all instances.
 */
package com.apptimize;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.format.DateUtils;

/**
 * Checks whether the network is reachable, unless the check has been switched off.
 */
public class SessionConnectivity implements Lifecycle {

    /**
     * Decoded once when the class loads; entries serve as permission and service names, store
     * keys, log messages and an event name, chosen by index.
     */
    private static final String[] STRINGS = {
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode("")
    };

    private static final String logTag = SessionConnectivity.class.getSimpleName();

    /**
     * Receives the state-change event posted by applyDisabled.
     */
    private ActionInvoker proxy;
    private LifecycleController lifecycle;
    private final Context appContext;
    private boolean disabled = false;

    /**
     * Elapsed-clock time of the last real network query; null until the first call, which forces
     * an immediate check.
     */
    public static Long lastCheckTime = null;

    // Strings are stored XOR-masked with a repeating five-value key.
    private static String decode(String masked) {
        // Each character is XORed with the mask picked by its position modulo five; interning lets
        // equal decoded strings share one instance.
        char[] chars = masked.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 59;
                    break;
                case 1:
                    mask = 89;
                    break;
                case 2:
                    mask = 70;
                    break;
                case 3:
                    mask = 70;
                    break;
                default:
                    mask = 32;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

    public SessionConnectivity(Context context, Boolean disabled, LifecycleController lifecycle) {
        // Only the application context is kept, so this object does not hold on to a shorter-lived
        // context such as an activity.
        appContext = context.getApplicationContext();
        this.lifecycle = lifecycle;
        try {
            this.proxy = new ReflectionProxyFactory(this)
                    .register(STRINGS[7], SessionConnectivity.class.getDeclaredMethod("", boolean.class))
                    .build(lifecycle.getCore());
        } catch (NoSuchMethodException e) {
            Logger.logErrorThrowable(logTag, STRINGS[8], e);
        }
        // The persisted switch is read first; a non-null constructor argument then overrides it
        // and is written back.
        this.disabled = KeyValueStore.getInstance().getBoolean(context, STRINGS[6], false);

        if (disabled != null) {
            this.applyDisabled(disabled.booleanValue());
        }
    }

    // The flag as a number: 1 when set, 0 otherwise.
    @Override
    public synchronized long computeChecksum() {
        return this.disabled ? 1 : 0;
    }

    /**
     * These lifecycle callbacks need no work here.
     */
    public @Override void onPause() {}
    public @Override void onStop() {}
    public @Override void onDestroy() {}

    /**
     * Checks the connectivity.
     *
     * @return true if the check is disabled or the network is not reachable, false otherwise.
     */
    public synchronized boolean checkConnectivity() {
        // Disabled counts as "offline" for callers, so work that checks connectivity is held back
        // whenever the switch is on.
        if (disabled) {
            Logger.logReleaseLocalDebug(logTag, STRINGS[5]);
            return true;
        }

        return isOffline(appContext, lifecycle.getClock());
    }

    // The network state is re-checked at most once per second; in between the last result is returned.
    private static boolean offline;
    /**
     * Being static synchronized, this locks on the class, not the instance, so the shared cache is
     * guarded across all instances.
     */
    synchronized static public boolean isOffline(Context context, Clock clock) {
        boolean shortCircuit = ControlFlags.shortCircuit;
        long currentTime = clock.nextElapsedMillis();
        // Example: with the last check at 5000 ms, a call at 5600 returns the cached result and a
        // call at 6000 queries again.
        if (lastCheckTime == null || currentTime >= lastCheckTime + DateUtils.SECOND_IN_MILLIS) {
            // Without the network-state permission the device cannot be queried and is treated as
            // online.
            if (context.getApplicationContext().checkCallingOrSelfPermission(STRINGS[2]) == PackageManager.PERMISSION_GRANTED) {
                ConnectivityManager cm =
                        (ConnectivityManager) context.getSystemService(STRINGS[1]);

                NetworkInfo netInfo = cm.getActiveNetworkInfo();
                // No active network info means no network at all, which is treated the same as a
                // disconnected one.
                if (netInfo == null || !netInfo.isConnectedOrConnecting()) {
                    Logger.logReleaseLocalDebug(logTag, STRINGS[0]);
                    offline = true;
                    if (shortCircuit) {
                        offline = false;
                    }
                } else {
                    offline = false;
                }
                if (shortCircuit) {
                    offline = false;
                }
            } else {
                offline = false;
            }

            // The time is recorded even when the permission was missing, so that outcome is cached
            // for a second too.
            lastCheckTime = currentTime;
        }

        return offline;
    }

    public synchronized boolean isDisabled() {
        return disabled;
    }

    synchronized private void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    public synchronized void applyDisabled(boolean disabled) {
        this.setDisabled(disabled);
        // The flag is set before the event is posted, so the checksum sent is computed from the
        // new value.
        this.proxy.postEvent(STRINGS[3], computeChecksum(), new Object[]{Boolean.valueOf(disabled)});
        KeyValueStore.getInstance().putBoolean(appContext, STRINGS[4], disabled);
    }
}
