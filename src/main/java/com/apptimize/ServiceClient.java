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
    private final ApptimizeCore dispatcher;
    final AppConfig eventSink;
    private final int pid;
    ApptimizeListener2 listener = null;
    final Context context;
    Messenger remote = null;
    private boolean bindStarted = false;
    boolean closed = false;

    private CountDownLatch connectedLatch = new CountDownLatch(1);
    private SerialExecutor executor = new SerialExecutor(Executors.newSingleThreadExecutor());
    private LooperThread timer;
    private Messenger replyMessenger;
    private Map<String, Future> pendingUpdates = new HashMap<String, Future>();

    static final String tag;
    
    @Override
    public int size() {
        return pid;
    }

    @Override
    public void reset() {

        // Bind only once until the connection is reset
        synchronized (this) {
            if (bindStarted) {
                return;
            }
            bindStarted = true;
        }
        final Intent intent = new Intent(context, ApptimizeService.class);
        context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    public void resetConnection() {
        remote = null;
        connectedLatch = new CountDownLatch(1);
        synchronized(this) {
            bindStarted = false;
        }
    }

    private void ensureConnected() throws InterruptedException {
        reset();
        connectedLatch.await();
    }

    public ServiceClient(final ApptimizeCore dispatcher0, final Context context0, final AppConfig eventSink) {
        final boolean debugMode = ApptimizeCore.debugMode;
        dispatcher = dispatcher0;
        context = context0;
        this.eventSink = eventSink;
        pid = android.os.Process.myPid();
        timer = LooperThread.getInstance();
        replyMessenger = new Messenger(new ReplyHandler(this, timer.getLooper()));
        if (debugMode) {
            Task.counter += 1;
        }
    }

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

        for (int attempts = 0; retry && attempts < 3; attempts++) {
            retry = false;
            try {
                ensureConnected();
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
                Logger.logReleaseErrorThrowable(tag, strings[9], e);
            }
            if (debugMode) {
                break;
            }
        }
    }

    @Override
    public void recordEvent(final String s, final String s2, final long n, final Object[] array) {
        CryptoUtils.ensureSerializable(array);
        final Bundle data = new Bundle();
        data.putString(strings[17], s);
        data.putString(strings[21], s2);
        data.putLong(strings[20], n);
        data.putInt(strings[19], pid);
        data.putSerializable(strings[18], array);
        final Message msg = Message.obtain();
        msg.what = 1;
        msg.setData(data);
        if (dispatcher.isServiceInProcess()) {
            dispatcher.deliverMessage(msg);
            if (!ApptimizeCore.debugMode) {
                return;
            }
        }
        executor.execute(new MessageDispatchTask(this, msg));
    }

    @Override
    public void recordIgnored(final String s, final String s2, final long n, final Object[] array) {
        CryptoUtils.ensureSerializable(array);
        final Bundle data = new Bundle();
        data.putString(strings[15], s);
        data.putString(strings[14], s2);
        data.putLong(strings[13], n);
        data.putInt(strings[16], pid);
        data.putSerializable(strings[12], array);
        final Message msg = Message.obtain();
        msg.what = 3;
        msg.setData(data);
        if (dispatcher.isServiceInProcess()) {
            dispatcher.deliverMessage(msg);
            if (!ApptimizeCore.debugMode) {
                return;
            }
        }
        executor.execute(new MessageDispatchTask(this, msg));
    }

    @Override
    public void setListener(final ApptimizeListener2 listener0) {
        listener = listener0;
    }

    @Override
    public void flush() {
        final Message msg = Message.obtain();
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
        if (closed) {
            return;
        }
        closed = true;

        final Message msg = Message.obtain();
        msg.what = 6;
        executor.execute(new MessageDispatchTask(this, msg));
    }

    final void handleVersionCheck(final Message message) {
        final Bundle data = message.getData();
        final String variableName = data.getString(strings[10]);
        final long expectedVersion = data.getLong(strings[11]);
        final Lifecycle lifecycle = dispatcher.getVariable(variableName).getTarget();
        synchronized (lifecycle) {
            lifecycle.update();
            final long version = lifecycle.computeChecksum();
            Label_0201: {
                if (expectedVersion != version) {
                    Future<?> futureTask = pendingUpdates.get(variableName);
                    if (futureTask != null) {
                        futureTask.cancel(false);
                    }
                    futureTask = ThreadPools.scheduler.schedule(new VersionMismatchTask(this, variableName, expectedVersion, version), 2000L, TimeUnit.MILLISECONDS);
                    pendingUpdates.put(variableName, futureTask);
                    if (!ApptimizeCore.debugMode) {
                        break Label_0201;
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
        final Bundle data;
        final Bundle bundle = data = msg.getData();
        final String variableName = bundle.getString(strings[1]);
        final String key = data.getString(strings[5]);
        final long expectedChecksum = data.getLong(strings[2]);
        final Object[] array = (Object[])data.getSerializable(strings[4]);
        final long checksum = dispatcher.getVariable(variableName).invoke(key, array);
        if (expectedChecksum != checksum && !key.equals(strings[3])) {
            Logger.logWarning(ServiceClient.tag, String.format(ServiceClient.strings[0], key, variableName, Arrays.toString(array), expectedChecksum, checksum));
            eventSink.record(EventType2.CHECKSUM_MISMATCH, new ChecksumMismatchDetails(variableName, key, array, expectedChecksum, checksum));
        }
    }

    private ServiceConnection serviceConnection = new ClientServiceConnection(this);

    static final String[] strings;

    // Strings are stored xor-ed with a repeating five-value key
    private static String decode(final String encoded) {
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
        strings = new String[] {
                decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
                decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
                decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
                decode(""), decode(""), decode(""), decode("")
        };
        tag = ServiceClient.class.getSimpleName();
    }
}
