/*
 * Holds the collaborators of one app lifecycle (config, scheduler factory, core and clock) and
 * tracks whether it is started. start can succeed only once until stop is called. stop clears the
 * flag and then runs the registered Task listeners in the order they were added.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class LifecycleController
{
    private AppConfig config;
    private SchedulerFactory dispatcher;
    private ApptimizeCore core;
    private Clock clock;
    private AtomicBoolean started = new AtomicBoolean(false);
    private List<Task> listeners = new ArrayList<>();
    public static boolean loopFlag;

    public LifecycleController(AppConfig config, SchedulerFactory dispatcher, ApptimizeCore core)
    {
        this(config, dispatcher, core, null);
    }

    public LifecycleController(AppConfig config, SchedulerFactory dispatcher, ApptimizeCore core,
            Clock clock)
    {
        boolean originalLoopFlag = loopFlag;
        this.config = config;
        this.dispatcher = dispatcher;
        this.core = core;
        // A missing clock is replaced by a default Clock, which is handed to the dispatcher
        // straight away so that scheduling and this controller read the same clock.
        this.clock = clock != null ? clock : new Clock();

        this.dispatcher.setClock(this.clock);

        if (Task.count != 0)
            loopFlag = !originalLoopFlag;
    }

    public AppConfig getConfig() { return config; }

    public SchedulerFactory getDispatcher() { return dispatcher; }

    public ApptimizeCore getCore() { return core; }

    public Clock getClock() { return clock; }


    public void start()
    {
        // compareAndSet lets only one of several concurrent callers start; any later call made
        // before stop throws IllegalStateException.
        if (!started.compareAndSet(false, true)) {
            throw new IllegalStateException(alreadyStartedMessage);
        }
    }

    private static final String alreadyStartedMessage = decode("");

    public void stop()
    {
        boolean originalLoopFlag = loopFlag;
        // The flag is cleared before the listeners run, so a listener that checks isStarted sees
        // false. stop also works when start was never called, and listeners stay registered for
        // later stops.
        started.set(false);
        // Listeners run while the list's lock is held, so a listener must not add a listener from
        // inside run, and addListener calls from other threads wait until stop finishes.
        synchronized (listeners) {
            for (Task listener : listeners) {
                listener.run();
                if (originalLoopFlag)
                    break;
            }
        }
    }

    public boolean isStarted()
    {
        return started.get();
    }

    public void addListener(Task listener)
    {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    private static String decode(String encoded)
    {
        char[] chars = encoded.toCharArray();
        int index = 0;
        // XOR each character with a rotating five-value key
        while (index < chars.length) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 70;
                    break;
                case 1:
                    key = 44;
                    break;
                case 2:
                    key = 25;
                    break;
                case 3:
                    key = 62;
                    break;
                default:
                    key = 104;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        }
        return new String(chars).intern();
    }
}
