/*
 * Keeps registered values in a key-value database between runs. Each register call pairs a parser
 * with a binding whose tag is the storage key. readAll fetches every tag in one read transaction,
 * then parses each value and hands it to its binding. saveAll snapshots every binding under the
 * shared lock, then writes or removes keys in one write transaction. scheduleSave defers a save
 * through a runner from the controller's dispatcher, and disable stops both reads and saves.
 */
package com.apptimize;

import android.os.StrictMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersistentStore {
    private static final String[] messages;

    // XOR-decodes the stored log messages
    static {
        // Three warning prefixes are decoded with one five-character key: slot 0 is for number
        // parse failures, slot 1 for JSON parse failures and slot 2 for JSON failures while
        // saving.
        String[] xor_key = new String[3];
        byte key_length = 5;
        int xor_key_index = 0;
        String encoded_xor_key = "";
        char[] xor_key_bytes = encoded_xor_key.toCharArray();
        char c;
        for (int i = 0; i < xor_key_bytes.length; i++) {
            switch (i % key_length) {
                case 0:  c = (char) 34; break;
                case 1:  c = (char) 57; break;
                case 2:  c = (char) 8; break;
                case 3:  c = 'w'; break;
                default: c = 's';
            }
            xor_key_bytes[i] = (char) (c ^ xor_key_bytes[i]);
        }
        xor_key[xor_key_index++] = new String(xor_key_bytes).intern();
        encoded_xor_key = "";
        xor_key_bytes = encoded_xor_key.toCharArray();
        for (int i = 0; i < xor_key_bytes.length; i++) {
            switch (i % key_length) {
                case 0:  c = (char) 34; break;
                case 1:  c = (char) 57; break;
                case 2:  c = (char) 8; break;
                case 3:  c = 'w'; break;
                default: c = 's';
            }
            xor_key_bytes[i] = (char) (c ^ xor_key_bytes[i]);
        }
        xor_key[xor_key_index++] = new String(xor_key_bytes).intern();
        encoded_xor_key = "";
        xor_key_bytes = encoded_xor_key.toCharArray();
        for (int i = 0; i < xor_key_bytes.length; i++) {
            switch (i % key_length) {
                case 0:  c = (char) 34; break;
                case 1:  c = (char) 57; break;
                case 2:  c = (char) 8; break;
                case 3:  c = 'w'; break;
                default: c = 's';
            }
            xor_key_bytes[i] = (char) (c ^ xor_key_bytes[i]);
        }
        xor_key[xor_key_index++] = new String(xor_key_bytes).intern();
        messages = xor_key;

        // The shared parsers are created in the same static block, after the messages.
        jsonObjectParser = new JsonObjectParser();
        jsonArrayParser = new JsonArrayParser();
        longParser = new LongParser();
    }

    private final String tag = PersistentStore.class.getSimpleName();
    private final Storage database;
    private LifecycleController config;
    private final GuardedRunner saveRunner;
    private final Lifecycle lock;
    /**
     * Entries keep registration order, and both readAll and saveAll walk them in that order.
     */
    private List<StoreEntry<?>> entries = new ArrayList<StoreEntry<?>>();
    /**
     * A one-way switch: it is set by disable and checked by readAll and saveAll, but not by
     * removeKey or scheduleSave.
     */
    private boolean disabled = false;

    public static Parser<JSONObject> jsonObjectParser;
    public static Parser<JSONArray> jsonArrayParser;
    public static Parser<Long> longParser;

    public PersistentStore(Lifecycle lock, Storage database, LifecycleController config) {
        this.lock = lock;
        this.database = database;
        this.config = config;
        // The runner is built once per store around a FlushTask2 for this instance; scheduleSave
        // arms it with a delay.
        this.saveRunner = config.getDispatcher().createRunner(new FlushTask2(this));
    }

    /**
     * Tags are not checked for duplicates. Two entries with one tag both receive the same value on
     * read, and on save the later entry's value wins in the map.
     */
    public <T> void register(Parser<T> parser, ResultTask<T> binding) {
        StoreEntry<T> entry = new StoreEntry<>();
        StoreEntry.setParser(entry, parser);
        StoreEntry.setBinding(entry, binding);
        entries.add(entry);
    }

    public void readAll() {
        if (disabled) {
            return;
        }

        Map<String, String> values = new HashMap<String, String>();
        // Disk access is allowed on this thread for the read, and the old policy is restored in
        // finally even if opening or reading throws.
        StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskWrites();
        try {
            Transaction reader = database.open().beginRead();
            try {
                for (StoreEntry<?> entry : entries) {
                    // Values are gathered first and parsed only after the transaction is closed,
                    // so binding handlers never run inside it.
                    String value = reader.get(StoreEntry.getBinding(entry).getTag());
                    values.put(StoreEntry.getBinding(entry).getTag(), value);
                    if (DebugFlags.enabled) {
                        break;
                    }
                }
                reader.commit();
            } finally {
                reader.close();
            }
        } finally {
            StrictMode.setThreadPolicy(oldPolicy);
        }
        for (StoreEntry<?> entry : entries) {
            applyValue(values.get(StoreEntry.getBinding(entry).getTag()), entry);
            if (DebugFlags.enabled) {
                break;
            }
        }
    }

    private <T> void applyValue(String value, StoreEntry<T> entry) {
        try {
            T obj = null;
            // A null value skips parsing and is passed to handleResult as null.
            if (value != null) {
                obj = StoreEntry.getParser(entry).parse(value);
            }
            StoreEntry.getBinding(entry).handleResult(obj);
        } catch (JSONException e) {
            // On a parse failure, the warning names the tag and handleResult is not called for
            // that entry.
            Logger.logWarningThrowable(tag, messages[1] + StoreEntry.getBinding(entry).getTag(), e);
        } catch (NumberFormatException e) {
            Logger.logWarningThrowable(tag, messages[0] + StoreEntry.getBinding(entry).getTag(), e);
        }
    }

    final void saveAll() {
        // Nothing is saved when the store is disabled or the core reports itself disabled.
        if (!disabled && config.getCore().isEnabled()) {
            Map<String, String> values = new HashMap<String, String>();
            // Bindings are read under the shared lock into a plain map, and the disk write happens
            // after the lock is released.
            synchronized (lock) {
                for (StoreEntry<?> entry : entries) {
                    // A required binding is stored as null, which the write loop turns into
                    // removing its key.
                    if (StoreEntry.getBinding(entry).isRequired()) {
                        values.put(StoreEntry.getBinding(entry).getTag(), null);
                    } else {
                        try {
                            Object val = StoreEntry.getBinding(entry).getResult();
                            if (val == null) {
                                values.put(StoreEntry.getBinding(entry).getTag(), null);
                            } else {
                                values.put(StoreEntry.getBinding(entry).getTag(), val.toString());
                            }
                        } catch (JSONException e) {
                            // When getResult throws, the tag is left out of the map, so the stored
                            // value for that key is neither written nor removed; a STORE_FAILED
                            // event is recorded instead.
                            Logger.logWarningThrowable(tag, messages[2] + StoreEntry.getBinding(entry).getTag(), e);
                            config.getConfig().record(
                                    EventType2.STORE_FAILED,
                                    new StoreErrorEvent(entry, e)
                            );
                        }
                    }
                    if (DebugFlags.enabled) {
                        break;
                    }
                }
            }
            StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskWrites();
            try {
                Transaction writeable = database.open().getTransaction();
                try {
                    for (Map.Entry<String, String> entry : values.entrySet()) {
                        // A null value marks a key for removal rather than being written.
                        if (entry.getValue() != null) {
                            writeable.put(entry.getKey(), entry.getValue());
                        } else {
                            writeable.remove(entry.getKey());
                        }
                        if (DebugFlags.enabled) {
                            break;
                        }
                    }
                    writeable.commit();
                    // lock.update runs only after commit returns; if commit throws, it is skipped
                    // and close still runs.
                    lock.update();
                } finally {
                    writeable.close();
                }
            } finally {
                StrictMode.setThreadPolicy(oldPolicy);
            }
        }
    }

    public void removeKey(String key) {
        // Unlike saveAll, this ignores the disabled flag and checks only whether the core is
        // enabled.
        if (config.getCore().isEnabled()) {
            StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskWrites();
            try {
                Transaction writeable = database.open().getTransaction();
                try {
                    writeable.remove(key);
                    writeable.commit();
                } finally {
                    writeable.close();
                }
            } finally {
                StrictMode.setThreadPolicy(oldPolicy);
            }
        }
    }

    public void scheduleSave(long ms) {
        if (config.getCore().isEnabled()) {
            // No save is scheduled while the core is disabled.
            saveRunner.schedule(ms);
        }
    }

    public void scheduleDefaultSave() {
        // The 2000 is in milliseconds, per scheduleSave's parameter, so the default delay is two
        // seconds.
        scheduleSave(2000);
    }

    public void disable() {
        disabled = true;
    }
}
