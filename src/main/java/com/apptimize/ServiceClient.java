/*
 * Sends events from this process to a bound service over Android Messengers and handles its
 * replies. bind issues bindService once until resetConnection, and registerClient counts down
 * connectedLatch, on which every sendMessageSafely call waits. recordEvent and recordEventAsync
 * bundle their arguments and either hand the message straight to the core when the service runs in
 * this process or queue a MessageDispatchTask on a serial executor backed by one thread, as flush,
 * close and stop also do. replyMessenger, backed by a ReplyHandler on the shared looper thread,
 * goes out as replyTo so the service can answer.
 */
package com.apptimize;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.TransactionTooLargeException;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * Client side of a connection to the ApptimizeService.
 */
class ServiceClient extends EventSink
{
    private final ApptimizeCore core;
    final AppConfig config;
    private final int pid;
    ApptimizeListener2 listener = null;
    final Context context;
    /**
     * Null until a connection is made and again after resetConnection; registerClient calls send
     * on it directly, so it must be set before registerClient runs.
     */
    Messenger remote = null;
    /**
     * Guarded by this; stays true from bind until resetConnection, so repeated bind calls issue
     * bindService only once.
     */
    private boolean bindStarted = false;
    boolean closed = false;

    /**
     * Counted down by registerClient and awaited without a timeout by ensureConnected;
     * resetConnection swaps in a fresh latch.
     */
    private CountDownLatch connectedLatch = new CountDownLatch(1);
    private SerialExecutor executor = new SerialExecutor(Executors.newSingleThreadExecutor());
    private LooperThread looperThread;
    private Messenger replyMessenger;
    /**
     * Per variable name, the delayed VersionMismatchTask still pending; handleVersionCheck reads
     * and writes it while holding that variable's lifecycle lock, not this.
     */
    private Map<String, Future> pendingUpdates = new HashMap<String, Future>();

    static final String tag;
    
    @Override
    public int getProcessId() {
        return pid;
    }

    @Override
    public void bind() {

        // Bind only once until the connection is reset
        synchronized (this) {
            if (bindStarted) {
                return;
            }
            bindStarted = true;
        }
        // bindService runs outside the lock; BIND_AUTO_CREATE has Android start the service if it
        // is not already running.
        final Intent intent = new Intent(context, ApptimizeService.class);
        context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    public void resetConnection() {
        remote = null;
        // A fresh latch makes later ensureConnected calls block until the next registerClient.
        connectedLatch = new CountDownLatch(1);
        synchronized(this) {
            bindStarted = false;
        }
    }

    private void ensureConnected() throws InterruptedException {
        bind();
        // The first call triggers binding; after that this only waits, with no timeout, until
        // registerClient releases the latch.
        connectedLatch.await();
    }

    public ServiceClient(final ApptimizeCore core, final Context context, final AppConfig config) {
        final boolean debugMode = ApptimizeCore.debugMode;
        this.core = core;
        this.context = context;
        this.config = config;
        pid = android.os.Process.myPid();
        looperThread = LooperThread.getInstance();
        // Replies to messages carrying replyTo are handled on the looper thread, not on the thread
        // that sent them.
        replyMessenger = new Messenger(new ReplyHandler(this, looperThread.getLooper()));
        if (debugMode) {
            Task.counter += 1;
        }
    }

    /**
     * Registers this process as message type 2 carrying its pid and the reply messenger. Only a
     * TransactionTooLargeException causes a retry, after a 30 ms sleep and for at most three
     * attempts; any other RemoteException is logged once. The latch is released after the loop
     * whether or not the send succeeded.
     */
    final void registerClient() {
        boolean retry = true;
        final boolean debugMode = ApptimizeCore.debugMode;

        final Bundle data = new Bundle();
        data.putInt(strings[6], pid);
        final Message msg = Message.obtain();
        msg.what = 2;
        msg.replyTo = replyMessenger;
        msg.setData(data);
        for (int attempts = 0; retry && attempts < 3; attempts++) {
            retry = false;
            try {
                remote.send(msg);
            } catch (final RemoteException e) {
                if (TransactionTooLargeException.class.isAssignableFrom(e.getClass())) {
                    retry = true;
                    try {
                        Thread.sleep(30);
                    } catch (InterruptedException ie) {
                        if (debugMode) {
                            Logger.logReleaseErrorThrowable(tag, strings[7], e);
                        }
                    }
                } else {
                    Logger.logReleaseErrorThrowable(tag, strings[7], e);
                }
            }
            // In debug mode the loop ends after the first attempt, whatever its outcome.
            if (debugMode) {
                break;
            }
        }
        connectedLatch.countDown();
    }

    final void onUnbind() {}

    final void sendMessageSafely(final Message message) {
        boolean retry = true;
        final boolean debugMode = ApptimizeCore.debugMode;

        // With an oversized message each of the three attempts fails and sleeps 30 ms, so the call
        // gives up after three sends and about 90 ms of sleep.
        for (int attempts = 0; retry && attempts < 3; attempts++) {
            retry = false;
            try {
                ensureConnected();
                // DeadObjectException extends RemoteException, so its own clause catches it first:
                // it resets the connection, leaves retry false and is not logged.
                remote.send(message);
            } catch (final DeadObjectException e) {
                // Forget the dead connection so the next send binds again
                resetConnection();
            } catch (final RemoteException e) {
                if (TransactionTooLargeException.class.isAssignableFrom(e.getClass())) {
                    retry = true;
                    try {
                        Thread.sleep(30);
                    } catch (InterruptedException ie) {
                        if (debugMode) {
                            Logger.logReleaseErrorThrowable(tag, strings[8], e);
                        }
                    }
                } else {
                    Logger.logReleaseErrorThrowable(tag, strings[8], e);
                }
            } catch (final InterruptedException e) {
                // An interrupt while waiting for the connection leaves retry false, so the loop
                // ends after logging it.
                Logger.logReleaseErrorThrowable(tag, strings[9], e);
            }
            if (debugMode) {
                break;
            }
        }
    }

    @Override
    public void recordEvent(final String variable, final String method, final long checksum, final Object[] args) {
        // Message type 1 carries variable, method, checksum, pid and the argument array, each
        // under its own key from strings; args go in as one Serializable value.
        CryptoUtils.ensureSerializable(args);
        final Bundle data = new Bundle();
        data.putString(strings[17], variable);
        data.putString(strings[21], method);
        data.putLong(strings[20], checksum);
        data.putInt(strings[19], pid);
        data.putSerializable(strings[18], args);
        final Message msg = Message.obtain();
        msg.what = 1;
        msg.setData(data);
        // When the service is in this process the core receives the message directly and, outside
        // debug mode, it is not queued as well; in debug mode it is both delivered and queued.
        if (core.isServiceInProcess()) {
            core.deliverMessage(msg);
            if (!ApptimizeCore.debugMode) {
                return;
            }
        }
        executor.execute(new MessageDispatchTask(this, msg));
    }

    @Override
    public void recordEventAsync(final String variable, final String method, final long checksum, final Object[] args) {
        // Built like recordEvent but as message type 3, with the same fields stored under a
        // different set of keys.
        CryptoUtils.ensureSerializable(args);
        final Bundle data = new Bundle();
        data.putString(strings[15], variable);
        data.putString(strings[14], method);
        data.putLong(strings[13], checksum);
        data.putInt(strings[16], pid);
        data.putSerializable(strings[12], args);
        final Message msg = Message.obtain();
        msg.what = 3;
        msg.setData(data);
        if (core.isServiceInProcess()) {
            core.deliverMessage(msg);
            if (!ApptimizeCore.debugMode) {
                return;
            }
        }
        executor.execute(new MessageDispatchTask(this, msg));
    }

    @Override
    public void setListener(final ApptimizeListener2 listener) {
        this.listener = listener;
    }

    @Override
    public void flush() {
        final Message msg = Message.obtain();
        // Type 4 sends the pid in arg1 and sets replyTo, so the service can answer; close below
        // sends type 5 with the pid but no replyTo.
        msg.what = 4;
        msg.arg1 = android.os.Process.myPid();
        msg.replyTo = replyMessenger;
        executor.execute(new MessageDispatchTask(this, msg));
    }

    @Override
    public void close() {
        final Message msg = Message.obtain();
        msg.what = 5;
        msg.arg1 = android.os.Process.myPid();
        executor.execute(new MessageDispatchTask(this, msg));
    }

    @Override
    public void stop() {
        // Only the first stop call queues the type 6 message, since closed is never cleared in
        // this class.
        if (closed) {
            return;
        }
        closed = true;

        final Message msg = Message.obtain();
        msg.what = 6;
        executor.execute(new MessageDispatchTask(this, msg));
    }

    /**
     * Runs lifecycle.update and compares the lifecycle's checksum with the version in the message,
     * all under the lifecycle's lock. On a mismatch any pending check for the variable is
     * cancelled with cancel(false), which lets one already running finish, and a
     * VersionMismatchTask is scheduled 2000 ms later; on a match the pending check is cancelled
     * and removed. If a mismatch is followed by a match within 2 s, the delayed task never runs.
     */
    final void handleVersionCheck(final Message message) {
        final Bundle data = message.getData();
        final String variableName = data.getString(strings[10]);
        final long expectedVersion = data.getLong(strings[11]);
        final Lifecycle lifecycle = core.getVariable(variableName).getTarget();
        synchronized (lifecycle) {
            lifecycle.update();
            final long version = lifecycle.computeChecksum();
            versionCheck: {
                if (expectedVersion != version) {
                    Future<?> futureTask = pendingUpdates.get(variableName);
                    if (futureTask != null) {
                        futureTask.cancel(false);
                    }
                    futureTask = ThreadPools.scheduler.schedule(new VersionMismatchTask(this, variableName, expectedVersion, version), 2000L, TimeUnit.MILLISECONDS);
                    pendingUpdates.put(variableName, futureTask);
                    if (!ApptimizeCore.debugMode) {
                        // Leaving the labelled block skips the cancel-and-remove steps below, so
                        // the task just scheduled stays registered; in debug mode this break is
                        // not taken and those steps run on it.
                        break versionCheck;
                    }
                }
                final Future oldFuture = pendingUpdates.get(variableName);
                if (oldFuture != null) {
                    oldFuture.cancel(false);
                    pendingUpdates.remove(variableName);
                }
            }
        }
    }

    void handleChecksumReply(final Message msg) {
        final Bundle data = msg.getData();
        final String variableName = data.getString(strings[1]);
        final String method = data.getString(strings[5]);
        final long expectedChecksum = data.getLong(strings[2]);
        final Object[] args = (Object[])data.getSerializable(strings[4]);
        // invoke runs the named method with the received arguments and returns the checksum this
        // process computes for the result.
        final long checksum = core.getVariable(variableName).invoke(method, args);
        // One method name, held in strings[3], is exempt; every other mismatch is logged and
        // recorded as a CHECKSUM_MISMATCH event.
        if (expectedChecksum != checksum && !method.equals(strings[3])) {
            Logger.logWarning(ServiceClient.tag, String.format(ServiceClient.strings[0], method, variableName, Arrays.toString(args), expectedChecksum, checksum));
            config.record(EventType2.CHECKSUM_MISMATCH, new ChecksumMismatchDetails(variableName, method, args, expectedChecksum, checksum));
        }
    }

    /**
     * Instance field initializers run before the constructor body, so this connection exists
     * before any bind call can pass it to bindService.
     */
    private ServiceConnection serviceConnection = new ClientServiceConnection(this);

    /**
     * Message keys and log texts, filled once in the static block and read by index throughout the
     * class.
     */
    static final String[] strings;

    // Strings are stored xor-ed with a repeating five-value key
    private static String decode(final String encoded) {
        // Each char is xor-ed with the key chosen by its index mod 5, so index 7 uses the key from
        // case 2; applying the same xor again restores the input, and intern makes equal results
        // share one instance.
        final char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            final int key;
            switch (index % 5) {
                case 0:
                    key = 29;
                    break;
                case 1:
                    key = 15;
                    break;
                case 2:
                    key = 125;
                    break;
                case 3:
                    key = 53;
                    break;
                default:
                    key = 22;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    static {
        // Runs once when the class loads, before any instance can read strings or tag.
        strings = new String[] {
                decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
                decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
                decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
                decode(""), decode(""), decode(""), decode("")
        };
        tag = ServiceClient.class.getSimpleName();
    }
}
