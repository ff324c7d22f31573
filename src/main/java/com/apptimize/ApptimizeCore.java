/*
 * Central coordinator that holds storage, the registered variables, a messenger holder and an
 * event sink, and routes recording, messaging, flushing and shutdown calls to them. Until start is
 * called, it runs on in-memory storage, a NullEventSink and a NoOpMessenger. start requires an
 * Application context. It then swaps in file storage and binds a ServiceClient as the event sink.
 * It uses a ServiceBinding for messages only when the service runs in this process. The
 * initialized flag gates messenger access and value recording, and runWithLock wraps tasks in the
 * storage lock.
 */
package com.apptimize;

import android.app.Application;
import android.content.Context;
import android.os.Message;
import android.os.Messenger;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ApptimizeCore {
    private static final String TAG = ApptimizeCore.class.getSimpleName();

    private AppConfig config;
    private Storage2 storage;
    private boolean initialized = false;
    private Map<String, ActionInvoker> variables;
    private Context context;
    private MessengerHolder messengerHolder;
    private EventSink eventSink;
    private boolean stopped = false;
    /**
     * Static, so the process check below is shared by every instance in the process rather than
     * repeated per instance.
     */
    private static boolean serviceInProcess = false;
    private static boolean serviceCheckDone = false;
    public static boolean debugMode = false;
    /**
     * Indexes 0 and 3 are log messages, index 1 is the storage file name and index 2 is the
     * exception text for a wrong context; all are decoded once when the class loads.
     */
    private static final String[] STRINGS = {
            decode(""),
            decode(""),
            decode(""),
            decode("")
    };

    // Strings are stored XOR-masked with a five-value key.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 29;
                    break;
                case 1:
                    mask = 120;
                    break;
                case 2:
                    mask = 8;
                    break;
                case 3:
                    mask = 66;
                    break;
                default:
                    mask = 6;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        // Interning makes equal decoded texts share one String instance.
        return new String(chars).intern();
    }

    /**
     * Creates a new ApptimizeCore using the AppConfig.
     */
    public ApptimizeCore(AppConfig config) {
        // Placeholders keep every field non-null, so calls made before start reach these objects
        // instead of failing on null.
        this.config = config;
        this.storage = new InMemoryStorage();
        this.variables = new HashMap<>();
        this.eventSink = new NullEventSink(this);
        this.messengerHolder = new NoOpMessenger();
    }

    public void addVariable(String name, ActionInvoker variable) {
        this.variables.put(name, variable);
    }

    /**
     * Starts up Apptimize in the application running in the passed in Android context.
     *
     * @param context context of the application calling this method
     */
    public void start(Context context) {
        // A null context also fails this instanceof test, so any non-Application context throws
        // before any state changes.
        if (!(context instanceof Application)) {
            throw new IllegalArgumentException(STRINGS[2]);
        }

        this.context = context;
        storage = new FileStorage(new File(context.getFilesDir(), STRINGS[1]));
        // initialized must be set before the process check below; otherwise isServiceInProcess
        // would short-circuit to true and always pick the ServiceBinding.
        initialized = true;

        MessengerHolder holder = new NoOpMessenger();
        // When the service runs in another process, the NoOpMessenger stays in place, but the
        // event sink below is replaced and bound in both cases.
        if (this.isServiceInProcess()) {
            holder = new ServiceBinding(this, context, config);
        }
        this.messengerHolder = holder;
        this.eventSink = new ServiceClient(this, context, config);
        this.eventSink.bind();
    }

    public Messenger getMessenger() {
        // Returns null before start instead of asking the placeholder messenger.
        if (!initialized) return null;
        return messengerHolder.getMessenger();
    }

    public boolean isEnabled() {
        return initialized;
    }

    public boolean isRecording() {
        return initialized;
    }

    public void prepareFlush() {
        this.eventSink.bind();
    }

    /**
     * Returns whether ApptimizeService runs in the current process. Always true before start.
     */
    public boolean isServiceInProcess() {
        // Before start, returns true without caching, so the real check still runs once context is
        // set.
        if (!initialized) return true;

        // Computed once per process: the first call after start compares the service's process
        // name with the current one and stores the answer in the static fields.
        if (!serviceCheckDone) {
            String serviceProcess = AppUtils.getServiceProcessName(context, ApptimizeService.class.getName());
            String mainProcess = AppUtils.getCurrentProcessName(context);
            serviceInProcess = serviceProcess.equals(mainProcess);
            serviceCheckDone = true;
        }
        return serviceInProcess;
    }

    public void ensureServiceRunning() {
        if (!isServiceInProcess()) {
            // A fresh Exception is passed so the log and the recorded WRONG_PROCESS event carry
            // the caller's stack trace; before start this never fires because the check returns
            // true.
            Logger.logErrorThrowable(TAG, STRINGS[0], new Exception());
            this.config.record(EventType2.WRONG_PROCESS, new Exception());
        }
    }

    public void runWithLock(Task task) {
        // The task runs only after lock succeeds, and unlock runs in finally even if the task
        // throws. An IOException raised inside this try is logged and recorded as STORAGE_ERROR
        // instead of propagating. If lock itself fails, the task is skipped.
        try {
            this.storage.lock();
            try {
                task.run();
            } finally {
                this.storage.unlock();
            }
        } catch (IOException e) {
            Logger.logErrorThrowable(TAG, STRINGS[3], e);
            this.config.record(EventType2.STORAGE_ERROR, e);
        }
    }

    public void recordEvent(String variable, String method, long checksum, Object[] args) {
        this.eventSink.recordEvent(variable, method, checksum, args);
    }

    public void recordEventAsync(String variable, String method, long checksum, Object[] args) {
        this.eventSink.recordEventAsync(variable, method, checksum, args);
    }

    void deliverMessage(Message message) {
        messengerHolder.deliver(message);
    }

    public void sendMessage(Message message) {
        this.messengerHolder.send(message);
    }

    public void recordValue(String variable, long checksum) {
        // Values recorded before start are dropped rather than sent to the placeholder messenger.
        if (initialized) {
            messengerHolder.recordValue(variable, checksum);
        }
    }

    public void setListener(ApptimizeListener2 listener) {
        this.eventSink.setListener(listener);
    }

    public void flush() {
        this.eventSink.flush();
    }

    public void pause() {
        this.eventSink.close();
    }

    public int getProcessId() {
        return this.eventSink.getProcessId();
    }

    ActionInvoker getVariable(String name) {
        // Returns null for a name never added; addVariable with an existing name replaces the
        // earlier invoker.
        return variables.get(name);
    }

    public void shutdown() {
        // The stopped flag makes the event sink's stop run at most once per instance; later calls
        // do nothing.
        if (!this.stopped) {
            this.stopped = true;
            this.eventSink.stop();
        }
    }
}
