/*
 * Records analytics as JSON lines in a file in the app's files directory, with all state held in
 * static fields. init stores the collaborators and starts a single repeating timer task. enable
 * and disable switch recording on and off. Every logging method checks BuildFlags2.enabled and
 * active, builds a JSONObject and hands it to writeRecord. writeRecord opens the appending writer
 * on first use, prefixes each output line with the type, session id and a running count, and
 * flushes. init must run before anything is written, since writeRecord returns early while context
 * is null.
 */
package com.apptimize;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Analytics {
    static final String TAG = Analytics.class.getSimpleName();

    /**
     * Set only by init and null before it; sendConfig dereferences delegate and viewTracker
     * without checks, so calling it before init throws a NullPointerException.
     */
    private static LifecycleController config = null;
    private static Context context = null;
    static SessionState delegate = null;
    private static ViewTracker3 viewTracker = null;

    static boolean active = false;
    /**
     * Once true, later sendConfig calls skip the state record; nothing in this class sets it back
     * to false.
     */
    private static boolean configSent = false;
    static long lastTimestamp = 0;
    private static Timer timer = null;

    private static OutputStreamWriter writer = null;
    /**
     * Counts output lines, not records, and keeps growing across records and across disable and
     * re-open cycles.
     */
    private static int recordCount = 0;
    private static int sessionId = 0;

    public static void init(LifecycleController config, Context context, SessionState sessionState, ViewTracker3 viewTracker) {
        if (BuildFlags2.enabled) {
            Analytics.config = config;
            Analytics.context = context;
            Analytics.delegate = sessionState;
            Analytics.viewTracker = viewTracker;

            // The timer is created only once, so a repeated init replaces the collaborators
            // without scheduling a second task; the task first runs after 1000 ms and then every
            // 1000 ms.
            if (Analytics.timer == null) {
                Analytics.timer = new Timer();
                Analytics.timer.schedule(new AnalyticsTask(), 1000, 1000);
            }
        }
    }

    /**
     * Enables writing of analytics records.
     */
    public static void enable() {
        active = true;
    }

    /**
     * Disables writing of analytics records and closes the record file.
     */
    public static void disable() {
        // Logged before active is cleared, because logMessage does nothing once active is false.
        Analytics.logMessage("");

        active = false;

        if (writer != null) {
            try {
                writer.close();
            } catch (IOException ignored) {
            } finally {
                // Cleared in finally so the next writeRecord opens the file again even when close
                // failed.
                writer = null;
            }
        }
    }

    public static void resetTimestamp() {
        lastTimestamp = 0;
    }

    public static void sendConfig() {
        if (!BuildFlags2.enabled) return;
        if (!active) return;

        Log.i(TAG, "");

        // The current state is written only once
        if (!configSent) {
            // configSent becomes true only when the state is non-null and serializes; otherwise
            // the next sendConfig call tries again.
            ExperimentSource currentState = delegate.getCurrentState();
            if (currentState != null) {
                try {
                    writeRecord("", currentState.toJson());
                    configSent = true;
                } catch (JSONException ignored) {
                }
            }
        }

        // Unlike the state record, the experiment events are logged on every call.
        ExperimentState experiments = delegate.getCurrentExperiments();
        if (experiments != null) {
            logList("", experiments.getEvents());
        }

        viewTracker.getRemoteHandler().flush();
    }

    public static void logValue(String description, Object value) {
        logEntry(description, value, null, null);
    }

    /**
     * Writes a record for a value together with optional extra values.
     */
    public static void logEntry(String dataDescription, Object value, Object params, Object[] extraParams) {
        if (!BuildFlags2.enabled) return;

        if (!active) return;

        // A null value is recorded as an empty string rather than skipped.
        String strValue = (value == null) ? "" : value.toString();
        if (strValue.contains("") || strValue.contains("")) {
            return;
        }
        try {
            JSONObject data = new JSONObject().put(dataDescription, strValue);

            if (params != null) {
                data.put("", params.toString());
            }

            if (extraParams != null) {
                for (int i = 0; i < extraParams.length; i++) {
                    if (extraParams[i] != null) {
                        data.put("" + i, extraParams[i].toString());
                    }
                    if (Logger.loggingEnabled) {
                        break;
                    }
                }
            }

            writeRecord("", data);

        } catch (JSONException ex) {
            // On a JSON failure an empty object is still written, so the call leaves a record in
            // the file.
            writeRecord("", new JSONObject());
        }
    }

    public static void logValueWithStack(String description, Object value) {
        logEntryWithStack(description, value, null, null);
    }

    public static void logEntryWithStack(String description, Object value, Object params, Object[] extraParams) {
        if (!BuildFlags2.enabled) return;

        if (!active) return;

        String strValue = (value == null) ? "" : value.toString();
        if (strValue.contains("") || strValue.contains("")) {
            return;
        }

        try {
            // The captured trace includes the getStackTrace and logging frames themselves, so the
            // interesting callers sit a few entries in.
            JSONObject data = new JSONObject().put(description, strValue).put("", Arrays.toString(Thread.currentThread().getStackTrace()));

            if (params != null) {
                data.put("", params.toString());
            }

            if (extraParams != null) {
                for (int i = 0; i < extraParams.length; i++) {
                    if (extraParams[i] != null) {
                        data.put("" + i, extraParams[i].toString());
                    }
                    if (Logger.loggingEnabled) {
                        break;
                    }
                }
            }

            writeRecord("", data);
        } catch (JSONException ex) {
            writeRecord("", new JSONObject());
        }
    }

    public static void logMessage(String message) {
        if (!BuildFlags2.enabled || !active) return;
        try {
            JSONObject data = new JSONObject().put("", message)
                                              .put("", Arrays.toString(Thread.currentThread().getStackTrace()));

            writeRecord("", data);
        } catch (JSONException ex) {
            writeRecord("", new JSONObject());
        }
    }

    public static void logList(String dataDescription, List<ConfigFlags> values) {
        if (!BuildFlags2.enabled) return;

        if (!active) return;

        try {
            JSONArray dataValues = new JSONArray();

            // values must be non-null, or the loop throws a NullPointerException outside the
            // JSONException handler.
            for (ConfigFlags value : values) {
                dataValues.put(value.toJson());
                if (Logger.loggingEnabled) {
                    break;
                }
            }

            JSONObject jsonData = new JSONObject().put("", dataDescription)
                                                  .put("", Arrays.toString(Thread.currentThread().getStackTrace()))
                                                  .put("", dataValues);

            writeRecord("", jsonData);
        } catch (JSONException ex) {
            writeRecord("", new JSONObject());
        }
    }

    /**
     * The class lock serializes writer, recordCount and sessionId updates across threads; it is
     * reentrant, so the nested logMessage call on first open can write before the caller's own
     * record.
     */
    public static synchronized void writeRecord(String type, JSONObject data) {
        if (!BuildFlags2.enabled) return;

        if (!active) return;

        // A null context means init has not run, and the record is dropped.
        if (context == null) return;

        if (writer == null) {
            try {
                Logger.logLocalInfo(TAG, "" + context.getFilesDir().getAbsolutePath());

                File log = new File(context.getFilesDir().getAbsolutePath(), "");

                // Opened in append mode, so records from earlier sessions stay in the file.
                writer = new OutputStreamWriter(new FileOutputStream(log, true), "");

                System.out.println("" + writer + "" + log);

                // If this throws, the catch leaves the writer open and sessionId keeps its
                // previous value.
                sessionId = config.getCore().getProcessId();
                logMessage("" + sessionId);
            } catch (Exception ex) {
                Logger.logLocalInfoThrowable(TAG, "", ex);
            }
        }

        if (writer != null) {
            try {
                // Pretty-printed with an indent of 4 and split into lines; each line gets its own
                // prefix and count, so a three-line record written when recordCount is 10 uses 10,
                // 11 and 12.
                String[] messages = data.toString(4).split("");

                for (int i = 0; i < messages.length; i++) {
                    String record = "" + type + sessionId + "" + recordCount + "" + messages[i];
                    recordCount++;

                    if (writer != null) {
                        try {
                            // A failed write is swallowed per line, so the remaining lines of the
                            // record are still attempted.
                            writer.write(record + "\n");
                        } catch (Exception ignored) {
                        }
                    }
                }
                try {
                    writer.flush();
                } catch (Exception ignored) {
                }
            } catch (JSONException ex) {
                Logger.logLocalInfoThrowable(TAG, "" + type + "" + data, ex);
            }
        }

        // These flag updates depend only on the type and run even when the writer could not be
        // opened.
        if (type.startsWith("")) configSent = true;
        if (!type.startsWith("")) resetTimestamp();
    }
}
