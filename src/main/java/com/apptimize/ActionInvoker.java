/*
 * Routes named calls to methods of a Lifecycle target by reflection, holding a lock on that
 * target, and returns the target's checksum afterwards. Outgoing events go to an ApptimizeCore
 * sink, tagged with the variable name. A thread-local record of the call in progress lets
 * sendEvent and postEvent drop an event that repeats that same call while the sink is enabled. The
 * static block fills the strings table before any instance exists; invoke and flush use its
 * entries as call names and log messages.
 */
package com.apptimize;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ActionInvoker {
    private static final String tag;
    /**
     * Method table keyed by call name. The constructor copies the caller's map into a new HashMap
     * and wraps it read-only, so later changes to the caller's map do not reach it.
     */
    private final Map<String, Method> methods;
    private final Lifecycle target;
    private final String variableName;
    final ApptimizeCore sink;
    /**
     * Name and arguments of the reflective call running on the current thread. It is set just
     * before the call and cleared in finally, and is null when no call is running.
     */
    private ThreadLocal<InvocationRecord> currentEvent;

    /**
     * Filled by the static initializer. Index 3 names the checksum-only call, index 0 names the
     * event that flush sends, and indexes 1 and 2 are the two reflection-failure log messages.
     */
    private static final String[] strings;

    ActionInvoker(Lifecycle target, ApptimizeCore sink, String variableName,
                  Map<String, Method> methods) {
        this.currentEvent = new ThreadLocal<InvocationRecord>();
        this.target = target;
        this.sink = sink;
        this.variableName = variableName;
        this.methods = Collections.unmodifiableMap(new HashMap<>(methods));
    }

    public Lifecycle getTarget() {
        return target;
    }

    /**
     * Returns null when no method was registered under name.
     */
    public Method findMethod(String name) {
        return methods.get(name);
    }

    public long invoke(String name, Object... args) {
        // A call named by strings[3] runs no method and only reads the checksum. It still takes
        // the target's lock, so the read does not interleave with a call running on another
        // thread.
        if (strings[3].equals(name)) {
            long checksum;
            synchronized (target) {
                checksum = target.computeChecksum();
            }
            return checksum;
        } else {
            Method method = findMethod(name);
            // The call is recorded before it runs so that events emitted by the invoked method on
            // this thread can be compared against it in sendEvent and postEvent.
            currentEvent.set(new InvocationRecord(name, args));
            try {
                // Invoking and reading the checksum under one lock on target means the returned
                // checksum reflects this call's changes, not another thread's.
                synchronized (target) {
                    method.invoke(target, args);
                    return target.computeChecksum();
                }
            } catch (IllegalAccessException e) {
                Logger.logErrorThrowable(tag, strings[1], e);
            } catch (InvocationTargetException e) {
                Logger.logErrorThrowable(tag, strings[2], e);
            } finally {
                // Cleared in finally so that neither a successful nor a failed call leaves a stale
                // record on this thread.
                currentEvent.set(null);
            }
            return 0;
        }
    }

    public void sendEvent(String name, long checksum, Object... args) {
        // The duplicate check runs only while the sink is enabled. When the sink is disabled,
        // every event goes to recordEvent.
        if (sink.isEnabled()) {
            InvocationRecord record = currentEvent.get();
            // Compares the name with equals and the arguments element-wise. For example,
            // invoke("x", 1) running on this thread suppresses sendEvent("x", c, 1) but not
            // sendEvent("x", c, 2).
            if (record != null && InvocationRecord.getName(record).equals(name) && Arrays.equals(InvocationRecord.getArgs(record), args)) {
                // This is a recursive call to sendEvent that duplicates the method currently being
                // executed, don't send it
                return;
            }
        }
        sink.recordEvent(variableName, name, checksum, args);
    }

    /**
     * Flushes the sink first, then records an event named strings[0] with no arguments that
     * carries the given checksum.
     */
    public void flush(long checksum) {
        sink.flush();
        sendEvent(strings[0], checksum);
    }

    /**
     * Uses the same duplicate filter as sendEvent, but hands the event to recordEventAsync
     * instead.
     */
    public void postEvent(String name, long checksum, Object... args) {
        if (sink.isEnabled()) {
            InvocationRecord record = currentEvent.get();
            if (record != null && InvocationRecord.getName(record).equals(name) && Arrays.equals(InvocationRecord.getArgs(record), args)) {
                // This is a recursive call to postEvent that duplicates the method currently being
                // executed, don't send it
                return;
            }
        }
        sink.recordEventAsync(variableName, name, checksum, args);
    }

    /**
     * Records only the checksum under the variable name and skips the duplicate filter.
     */
    public void dispatchAll(long checksum) {
        sink.recordValue(variableName, checksum);
    }

    static {
        // Fills the four-slot table with one entry per pass of the outer loop. The first pass
        // (state -1) writes slot 0, and states 0, 1 and 2 then write slots 1, 2 and 3. Only the
        // last pass publishes the array to strings and sets tag.
        String[] decoded = new String[4];
        String[] slots = decoded;
        int index = 0;
        String encoded = "";
        int state = -1;
        outer:
        while (true) {
            int current = state;
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            int end = length;
            char[] buffer = chars;
            int mode;
            // Each char is XORed exactly once. Mode 1 checks whether pos has reached the end and,
            // if not, switches to mode 0, which transforms the char at pos and advances pos.
            if (length == 1) {
                mode = 0;
            } else {
                mode = 1;
            }
            while (true) {
                if (mode == 0) {
                    char[] work = buffer;
                    int at = pos;
                    while (true) {
                        char ch = work[at];
                        int key;
                        // The key cycles with period 5 over positions. For example, the char at
                        // position 7 uses the case 2 key.
                        switch (pos % 5) {
                            case 0:
                                key = 103;
                                break;
                            case 1:
                                key = 54;
                                break;
                            case 2:
                                key = 52;
                                break;
                            case 3:
                                key = 115;
                                break;
                            default:
                                key = 19;
                                break;
                        }
                        work[at] = (char) (ch ^ key);
                        pos++;
                        if ((end = end) != 0) {
                            break;
                        }
                        work = buffer;
                        at = end;
                    }
                    mode = 1;
                    continue;
                }
                if ((end = end) <= pos) {
                    // Interned, so each table entry is the JVM's canonical instance for its text.
                    String value = new String(buffer).intern();
                    int remaining = end;
                    switch (current) {
                        case 0:
                            slots[index] = value;
                            slots = decoded;
                            index = 2;
                            encoded = "";
                            state = 1;
                            continue outer;
                        case 1:
                            slots[index] = value;
                            slots = decoded;
                            index = 3;
                            encoded = "";
                            state = 2;
                            continue outer;
                        case 2:
                            slots[index] = value;
                            strings = decoded;
                            // Assigned only in the final pass, after strings has been published.
                            tag = ActionInvoker.class.getSimpleName();
                            break outer;
                        default:
                            slots[index] = value;
                            slots = decoded;
                            index = 1;
                            encoded = "";
                            state = 0;
                            continue outer;
                    }
                }
                mode = 0;
            }
        }
    }
}
