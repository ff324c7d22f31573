/*
 * Tracks whether the app as a whole is in the foreground by counting started activities, and turns
 * that count into app-level launched, resumed and stopped callbacks for registered listeners. A
 * hook source feeds activity events in through a listener adapter. The first started activity
 * leads to dispatchActivity, and the last stopped one leads to scheduleStop, which puts the
 * tracker in STOPPING and runs a stop on a timer runner. completeStop finalizes that stop only if
 * nothing restarted in between. The state field moves between NOT_STARTED, STARTED, STOPPING and
 * STOPPED under the object's lock, while phase and currentActivity record the last reported event
 * so late listeners can be caught up.
 */
package com.apptimize;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ActivityStateTracker implements ActivityHook, LifecycleAware
{
    private final LifecycleController controller;

    /**
     * Settings handed to every GuardedLifecycleListener wrapper created in addListener.
     */
    private final ConfigCache settings;

    public static boolean verbose;

    /**
     * The timer runner is created from the controller's dispatcher with a callback bound to this
     * tracker; when source is null no adapter is registered, so state only changes through direct
     * calls to the package-level methods.
     */
    public ActivityStateTracker( HookSource source, LifecycleController controller, ConfigCache settings )
    {
        boolean b = verbose;

        this.settings = settings;
        this.controller = controller;
        this.timer = controller.getDispatcher().createRunner( new TimerCallback( this ) );

        // Starting at NOT_STARTED makes the first started activity count as a launch rather than a
        // resume.
        state = ActivityState.NOT_STARTED;

        if ( null != source )
        {
            source.addListener( new ListenerAdapter( this ) );
        }

        if ( b ) {
            Counter.count++;
        }

    }    // ActivityStateTracker

    /**
     * The new listener is first caught up with the last recorded phase, then wrapped and appended;
     * the list is copy-on-write, so adding during a dispatch loop does not disturb the iteration
     * in progress.
     */
    @Override
    public void addListener( ActivityCallbacks listener )
    {
        notifyListener( listener );
        this.listeners.add( new GuardedLifecycleListener( this.settings, listener ) );
    }

    /**
     * Nothing is replayed when no activity has been recorded yet or the weakly held activity has
     * been collected, so a listener added before the first launch only receives future events.
     */
    private void notifyListener(final ActivityCallbacks listener)
    {
        boolean b = verbose;

        Activity activity = this.currentActivity.get();

        if (null != activity)
        {
            // replays the last phase to a newly added listener
            switch ( this.phase )
            {
                // When verbose is false, each case delivers only the callback matching the stored
                // phase and returns; phase NONE reaches the default and sends nothing.
                case RESUMED:

                    listener.onAppResumed( activity );

                    if (!b)
                    {
                        return;
                    }


                case STOPPED:

                    listener.onAppStopped();

                    if (!b)
                    {
                        return;
                    }

                case LAUNCHED:

                    listener.onAppLaunched( activity );

                    if (!b)
                    {
                        return;
                    }

                default:
                    break;
            }
        }
    }    // notifyListener

    /**
     * Acts only if the state is still STOPPING, so a start arriving meanwhile, which resets the
     * state to STARTED, cancels the stop; the check runs under the lock, but listeners are called
     * after it is released.
     */
    final void completeStop()
    {
        boolean b = verbose;
        boolean stopped;

        synchronized ( this )
        {
            if ( this.state == ActivityState.STOPPING )
            {
                this.state = ActivityState.STOPPED;
                stopped = true;

                if (b) {
                    stopped = false;
                }
            }
            else
            {
                stopped = false;
            }
        }

        if ( stopped )
        {
            // Phase is set before notifying so a listener added later is replayed onAppStopped.
            this.phase = Phase.STOPPED;

            for ( final ActivityCallbacks listener : this.listeners )
            {
                listener.onAppStopped();

                if (b) {
                    break;
                }
            }
        }
    }    // completeStop

    /**
     * scheduleStop
     */
    private synchronized void scheduleStop(boolean skipTask)
    {
        boolean b = verbose;

        // emit a warning if the app is in a bad state, otherwise set state to stopping and schedule stop task

        if ( state == ActivityState.STOPPING || state == ActivityState.STOPPED )
        {
            Logger.logReleaseWarning( TAG, strings[0] );
            return;
        }

        // change state to pending stop

        this.state = ActivityState.STOPPING;

        // run the stop task now or after a delay

        if ( skipTask )
        {
            // With skipTask the stop task runs immediately instead of after the delay;
            // onActivityStopped always passes false.
            this.timer.runNow();

            if ( !b ) {
                return;
            }
        }

        // A start arriving within these 600 ms finds the state STOPPING and only resets it to
        // STARTED without notifying anyone, so a quick switch between activities reports neither a
        // stop nor a resume.
        this.timer.runDelayed( 600L );
    }    // scheduleStop

    private void dispatchActivity( final Activity activity )
    {
        boolean b = verbose;

        boolean execute = false;
        boolean resume = false;

        synchronized ( this )
        {
            // When verbose is false, STARTED only logs a warning, STOPPING silently reverts to
            // STARTED, STOPPED reports a resume and NOT_STARTED reports a launch.
            switch ( this.state )
            {
                case STARTED:

                    Logger.logLocalWarning( TAG, strings[3] );

                    if (!b)
                    {
                        break;
                    }

                case STOPPING:

                    this.state = ActivityState.STARTED;

                    if (!b)
                    {
                        break;
                    }

                case STOPPED:

                    resume = true;
                    execute = true;

                    this.state = ActivityState.STARTED;

                    if (!b)
                    {
                        break;
                    }

                case NOT_STARTED:

                    execute = true;
                    this.state = ActivityState.STARTED;
                    break;

                default:
                    break;
            }
        }

        // Listeners run outside the lock; phase and the activity reference are updated first so
        // notifyListener can replay them to listeners added later.
        if ( execute )
        {
            this.phase = resume
                    ? Phase.RESUMED
                    : Phase.LAUNCHED;
            // Held weakly so the tracker does not keep the activity alive.
            this.currentActivity = new WeakReference<Activity>( activity );

            for ( final ActivityCallbacks listener : this.listeners )
            {
               if ( resume )
               {
                   listener.onAppResumed( activity );
               }
               else
               {
                   listener.onAppLaunched( activity );
               }

               if (b) {
                   break;
               }
            }
        }
    }    // dispatchActivity

    /**
     * Walks the current thread's stack frames and returns true as soon as one matches both the
     * class name and the method name held in the constants; returns false when no frame matches.
     */
    final boolean isCallerWithinTracker()
    {
        boolean b = verbose;

        for ( StackTraceElement frame : Thread.currentThread().getStackTrace() )
        {
            if ( frame.getClassName().equals( strings[1] ) && frame.getMethodName().equals( strings[2] ) )
            {
                return true;
            }

            if ( b ) {
                break;
            }
        }

        return false;
    }    // isCallerWithinTracker

    /**
     * Only the change from zero to one started activity is dispatched; starting a further activity
     * just adds it to the set, and reporting the same activity twice adds nothing.
     */
    final void onActivityStarted( Activity activity )
    {
        // update state and track started activities
        boolean empty;

        synchronized (this)
        {
            empty = this.startedActivities.isEmpty();
            this.startedActivities.add( activity );
        }

        if (empty)
        {
            dispatchActivity(activity);
        }
    }    // onActivityStarted

    /**
     * A stop is scheduled every time the set is left empty, so a stop reported for an activity
     * that was never recorded still reaches scheduleStop when nothing else is started.
     */
    final void onActivityStopped( Activity activity )
    {
        boolean empty;

        synchronized (this)
        {
            this.startedActivities.remove( activity );
            empty = this.startedActivities.isEmpty();
        }

        if (empty)
        {
            scheduleStop(false);
        }
    }    // onActivityStopped

    final synchronized void trackPausedActivity( Activity activity )
    {
        this.pausedActivities.add( activity );
    }    // trackPausedActivity

    final synchronized void untrackPausedActivity( Activity activity )
    {
        this.pausedActivities.remove( activity );
    }    // untrackPausedActivity

    // constants
    private static final String TAG = ActivityStateTracker.class.getSimpleName();

    /**
     * Indices 0 and 3 are the warning texts logged by scheduleStop and dispatchActivity, and 1 and
     * 2 are the class and method names that isCallerWithinTracker matches.
     */
    private static final String[] strings = { decode( "" ), decode( "" ), decode( "" ), decode( "" ) };

    // strings are stored XOR-encoded
    private static String decode( String encoded )
    {
        // Each character is XORed with one of five keys chosen by its position modulo 5; for
        // example, index 7 gives 7 % 5 = 2 and key 20, and applying the same XOR twice restores
        // the input.
        char[] chars = encoded.toCharArray();
        for ( int index = 0; index < chars.length; index++ )
        {
            int key;
            switch ( index % 5 )
            {
                case 0:
                    key = 21;
                    break;
                case 1:
                    key = 77;
                    break;
                case 2:
                    key = 20;
                    break;
                case 3:
                    key = 53;
                    break;
                default:
                    key = 66;
                    break;
            }
            chars[index] = (char) ( chars[index] ^ key );
        }
        return new String( chars ).intern();
    }

    // listeners
    private List<GuardedLifecycleListener> listeners = new CopyOnWriteArrayList();

    // weak sets
    Set<Activity> startedActivities = Collections.newSetFromMap( new WeakHashMap<Activity, Boolean>() );
    private Set<Activity> pausedActivities = Collections.newSetFromMap( new WeakHashMap<Activity, Boolean>() );

    private GuardedRunner timer;
    /**
     * Every read and write after construction happens inside a synchronized block or method.
     */
    private ActivityState state;

    // current activity
    private Phase phase = Phase.NONE;
    /**
     * Starts as an empty reference, so notifyListener replays nothing before the first dispatch.
     */
    private WeakReference<Activity> currentActivity = new WeakReference<Activity>( null );

}    // class ActivityStateTracker
