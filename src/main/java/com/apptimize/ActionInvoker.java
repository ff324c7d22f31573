package com.apptimize;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ActionInvoker {
    private static final String tag;
    private final Map<String, Method> methods;
    private final Lifecycle target;
    private final String sessionKey;
    final ApptimizeCore sink;
    private ThreadLocal<InvocationRecord> currentEvent;

    private static final String[] strings;

    ActionInvoker(Lifecycle target, ApptimizeCore sink, String sessionKey,
                  Map<String, Method> methods) {
        this.currentEvent = new ThreadLocal<InvocationRecord>();
        this.target = target;
        this.sink = sink;
        this.sessionKey = sessionKey;
        this.methods = Collections.unmodifiableMap(new HashMap<>(methods));
    }

    public Lifecycle getTarget() {
        return target;
    }

    public Method findMethod(String name) {
        return methods.get(name);
    }

    public long invoke(String name, Object... args) {
        if (strings[3].equals(name)) {
            long now;
            synchronized (target) {
                now = target.computeChecksum();
            }
            return now;
        } else {
            Method method = findMethod(name);
            currentEvent.set(new InvocationRecord(name, args));
            try {
                synchronized (target) {
                    method.invoke(target, args);
                    return target.computeChecksum();
                }
            } catch (IllegalAccessException e) {
                Logger.logErrorThrowable(tag, strings[1], e);
            } catch (InvocationTargetException e) {
                Logger.logErrorThrowable(tag, strings[2], e);
            } finally {
                currentEvent.set(null);
            }
            return 0;
        }
    }

    public void sendEvent(String name, long now, Object... attributes) {
        if (sink.isEnabled()) {
            InvocationRecord e = currentEvent.get();
            if (e != null && InvocationRecord.getName(e).equals(name) && Arrays.equals(InvocationRecord.getArgs(e), attributes)) {
                // This is a recursive call to sendEvent that duplicates the method currently being
                // executed, don't send it
                return;
            }
        }
        sink.recordEvent(sessionKey, name, now, attributes);
    }

    public void flush(long now) {
        sink.flush();
        sendEvent(strings[0], now);
    }

    public void postEvent(String name, long now, Object... attributes) {
        if (sink.isEnabled()) {
            InvocationRecord e = currentEvent.get();
            if (e != null && InvocationRecord.getName(e).equals(name) && Arrays.equals(InvocationRecord.getArgs(e), attributes)) {
                // This is a recursive call to postEvent that duplicates the method currently being
                // executed, don't send it
                return;
            }
        }
        sink.recordEventAsync(sessionKey, name, now, attributes);
    }

    public void dispatchAll(long now) {
        sink.recordValue(sessionKey, now);
    }

    static {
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
