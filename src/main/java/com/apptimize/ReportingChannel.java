/*
 * Connects the app to a server through a ResponseHandler transport that the constructor builds. It
 * starts or stops the transport as the app moves between foreground and background, online and
 * offline, and shutdown, and handleMessage routes each inbound command to the session state, the
 * server syncer or the registered remote handler. Outbound JSON goes out in one of three ways.
 * sendMessage wraps a payload in an envelope; sendOrQueue holds messages until the server asks for
 * a flush; sendFeatureKeys and sendVariableValues write straight to the transport. The start
 * decision reads three flags under the object's lock, and a shutdown cannot be undone.
 */
package com.apptimize;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends messages to the server connection and handles the commands it receives from it.
 */
public class ReportingChannel {
    public static int flag;

    /**
     * Assigned in the static block only after the string table is filled, and used as the tag for
     * every log call here.
     */
    static final String logTag;

    /**
     * transport handles the messaging
     */
    final ResponseHandler transport;

    final String apiKey;
    final String sdkKey;
    final String clientVersion;
    final String endpoint;
    final RequestExecutor apiClient;

    private final SessionState sessionState;
    private final ServerSyncer serverSyncer;
    /**
     * Unlike the other dependencies this field is not final; the same object is also handed to the
     * transport in the constructor.
     */
    LifecycleController config;

    /**
     * Holds messages from sendOrQueue until the flush command arrives; 10 is the capacity argument
     * given to MessageQueue.
     */
    private final MessageQueue<JSONObject> pendingQueue = new MessageQueue<JSONObject>(10);

    /**
     * May be null until setRemoteHandler is called, so the command branches that call it check for
     * null first.
     */
    EventSink2 remoteHandler;

    /**
     * Once the flush command sets this to true, no shown code clears it, so every later
     * sendOrQueue call sends at once.
     */
    private boolean flushRequested = false;
    /**
     * Starts as true, so the transport stays stopped until setInBackground(false) is called.
     */
    private boolean inBackground = true;
    private boolean offline = false;
    private boolean shutdownRequested = false;

    /**
     * Holds the decoded message keys, command names and log texts, looked up by position
     * throughout the class.
     */
    private static final String[] strings;

    static {
        // Entries are stored XOR-encoded and decoded in table order.
        String[] encoded = {
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", ""
        };
        // The loop reads encoded by the same index, so the encoded table must hold at least 69
        // entries; it holds exactly 69.
        String[] array = new String[69];
        for (int index = 0; index < array.length; index++) {
            array[index] = decode(encoded[index]);
        }
        strings = array;
        logTag = ReportingChannel.class.getSimpleName();
    }

    /**
     * Creates the channel and its transport.
     *
     * @param baseUrl      Address handed to the transport
     * @param metaData     Device metadata handed to the transport
     * @param endpoint     Backend address this device registers at when the transport connects
     */
    public ReportingChannel(
            String apiKey,
            String sdkKey,
            String clientVersion,
            String baseUrl,
            DeviceMetadata metaData,
            SessionState sessionState,
            ServerSyncer serverSyncer,
            LifecycleController config,
            boolean offline,
            String endpoint,
            RequestExecutor apiClient
    ) {

            this.apiKey = apiKey;
            this.sdkKey = sdkKey;
            this.clientVersion = clientVersion;
            this.endpoint = endpoint;
            this.apiClient = apiClient;

            // The listener gets this channel before the remaining fields below are assigned, so
            // transport callbacks must not arrive during construction.
            this.transport = new ResponseHandler(baseUrl, metaData, new TransportListener(this), config);

            this.sessionState = sessionState;
            this.serverSyncer = serverSyncer;
            this.config = config;
            this.offline = offline;

            // Lets session events reach this channel for its whole lifetime; no matching removal
            // is shown.
            sessionState.addSourceListener(new ChannelSessionListener(this));

    }

    /**
     * Applies the same three guards as tryStart. Any of shutdown, offline or background keeps the
     * transport stopped.
     */
    public synchronized void start() {
        if (shutdownRequested) {
            // can't restart a previously shutdown sender
            return;
        }
        if (offline) {
            // don't start while we're in offline mode
            return;
        }
        if (inBackground) {
            return;
        }
        transport.start();
    }

    /**
     * Synchronized because sendOrQueue reads this flag without holding the object's lock.
     */
    private synchronized void setFlushRequested(boolean flushRequested) {
        this.flushRequested = flushRequested;
    }

    private synchronized boolean isFlushRequested() {
        return flushRequested;
    }

    public void attach(ActivityHook activityLifecycleMonitor) {
        activityLifecycleMonitor.addListener(new ActivityVisibilityListener(this));
    }

    public void setRemoteHandler(EventSink2 handler) {
        remoteHandler = handler;
    }

    /**
     * Going to the foreground does not force a start. For example, with offline true, tryStart
     * returns early and the transport stays stopped.
     */
    synchronized void setInBackground(boolean inBackground) {
        this.inBackground = inBackground;
        if (inBackground) {
            stopTransport();
        } else {
            tryStart();
        }
    }

    public synchronized void setOffline(boolean offline) {
        // Returning early on an unchanged value keeps repeated calls from stopping or restarting
        // the transport again.
        if (this.offline == offline) {
            // no change
            return;
        }
        this.offline = offline;
        if (offline) {
            stopTransport();
        } else {
            tryStart();
        }
    }

    public synchronized void shutdown() {
        // The flag is set before stopping, so any later tryStart or start call returns at once and
        // the channel cannot be revived.
        this.shutdownRequested = true;
        stopTransport();
    }

    /**
     * Not synchronized itself, but each caller shown here already holds the object's lock.
     */
    private void stopTransport() {
        this.transport.stop();
    }

    /**
     * Called from synchronized setters; Java locks are re-entrant, so taking the lock again here
     * does not deadlock.
     */
    private synchronized void tryStart() {
        if (shutdownRequested) {
            return;
        }
        if (offline) {
            return;
        }
        if (inBackground) {
            return;
        }
        transport.start();
    }

    /**
     * Processes a command message received from the server.
     * @param data
     */
    public void handleMessage(JSONObject data, LifecycleController localConfig) {
        // Each branch below compares this value with a fixed entry of the string table; a command
        // that matches none of them falls through to the final else.
        String command = data.optString(strings[56]);
        if (command == null) {
            Logger.logDebug(this.logTag, strings[61]);
            // Resetting the transport is the response to a message this method cannot handle.
            this.transport.reset();
        }
        else {
            if (command.equals(strings[44])) {
                sessionState.scheduleStateRefresh();
                if (remoteHandler != null) {
                    remoteHandler.showRoot();
                }
            }
            else if (command.equals(strings[63])) {
                logMessage(data);
            }
            else if (command.equals(strings[54])) {
                // The exception from this call is not caught here, so it propagates out of
                // handleMessage to its caller.
                rejectUnsupported(data);
            }
            else if (command.equals(strings[53])) {
                refreshState();
            }
            else if (command.equals(strings[43])) {
                // nothing to do for this command
            }
            else if (command.equals(strings[35])) {
                //Force a sync
                serverSyncer.forceSync();
            }
            else if (command.equals(strings[37])) {
                // This null check, with a warning log in place of the call, repeats for each
                // command that forwards to the remote handler.
                if (remoteHandler == null) {
                    Logger.logWarning(logTag, strings[34]);
                }
                else {
                    remoteHandler.handle(data);
                }
            }
            else if (command.equals(strings[48])) {
                if (remoteHandler == null) {
                    Logger.logWarning(logTag, strings[51]);
                }
                else {
                    remoteHandler.process(data);
                }
            }
            else if (command.equals(strings[36])) {
                if (remoteHandler == null) {
                    Logger.logWarning(logTag, strings[57]);
                }
                else {
                    remoteHandler.apply(data);
                }
            }
            else if (command.equals(strings[40])) {
                if (remoteHandler == null) {
                    Logger.logWarning(logTag, strings[59]);
                }
                else {
                    remoteHandler.accept(data);
                }
            }
            else if (command.equals(strings[39])) {
                if (remoteHandler == null) {
                    Logger.logWarning(logTag, strings[46]);
                }
                else {
                    //Pass it to the handler
                    remoteHandler.dispatch(data);

                    // After handing the message over, this command also calls showRoot on the same
                    // handler.
                    remoteHandler.showRoot();
                }
            }
            else if (command.equals(strings[58])) {
                // The flag is raised before draining, so a concurrent sendOrQueue either sends
                // directly or sees the flag on its second check and drains too.
                setFlushRequested(true);
                PauseNotifier.notifyFlushRequested();
                flushPending();
            }
            else if (command.equals(strings[41])) {
                if (remoteHandler == null) {
                    Logger.logWarning(logTag, strings[49]);
                }
                else {
                    remoteHandler.receive(data);
                }
            }
            else if (command.equals(strings[38])) {
                try {
                    // If the nested object is missing, getJSONObject throws JSONException, which
                    // the second catch logs; the session is then left unchanged.
                    ExperimentData experimentData = ExperimentData.fromJson(data.getJSONObject(strings[47]), localConfig);
                    sessionState.applyPendingMetadata(experimentData);
                    // The config is built from the session's current values after the parsed
                    // metadata is applied, with the default remote config and -1 as the last
                    // argument.
                    sendExperiments(experimentData.getFilterResults(), new ExperimentConfig(
                            sessionState.getDataSource(),
                            sessionState.getUserAttributes(),
                            sessionState.getDeviceAttributes(),
                            sessionState.getBooleanFlags(),
                            sessionState.getRemoteSettings(),
                            sessionState.getSegmentGroups(),
                            RemoteConfig.DEFAULT,
                            -1
                    ));
                }
                catch (InvalidMessageException e) {
                    Logger.logErrorThrowable(this.logTag, strings[42], e);
                }
                catch (JSONException e) {
                    Logger.logErrorThrowable(this.logTag, strings[50], e);
                }
            }
            else if (command.equals(strings[62])) {
                sendFeatureKeys();
            }
            else if (command.equals(strings[33])) {
                // Only a code field equal to 8 shuts the channel down for good; any other value
                // logs the whole message and resets the transport.
                if (data.optInt(strings[45]) == 8) {
                    shutdown();
                    String reason = "";
                    // The transport's reason is added to the log text only when it differs from
                    // this table entry.
                    if (!strings[64].equals(transport.getReason())) {
                        reason += strings[55] + transport.getReason();
                    }
                    Logger.logInfo(this.logTag, strings[60] + reason + strings[31]);
                }
                else {
                    Logger.logError(this.logTag, strings[52] + data);
                    this.transport.reset();
                }
            }
            else {
                // An unrecognised command is treated like a malformed message: it is logged in
                // full and the transport is reset.
                Logger.logError(this.logTag, strings[32] + data);
                this.transport.reset();
            }
        }
    }

    public boolean isConnected() {
        return transport.isConnected();
    }

    public void sendMessage(JSONObject payload) {
        // The payload is nested under one key of an outer object that also carries a fixed type
        // entry. If building the envelope fails, the message is dropped with a debug log.
        JSONObject message = new JSONObject();
        try {
            message.put(strings[7], strings[6]);
            message.put(strings[5], payload);
            transport.send(message);
        } catch (JSONException e) {
            Logger.logDebugThrowable(logTag, strings[4], e);
        }
    }

    public void sendOrQueue(JSONObject message) {
        if (isFlushRequested())
        {
            sendMessage(message);
        }
        else {
            pendingQueue.add(message);
            // The second check covers a race. Thread A sees false, thread B sets the flag and
            // drains, then A adds its message. Without this check, A's message would wait in the
            // queue with nothing left to drain it.
            if (isFlushRequested()) {
                flushPending();
            }
        }
    }

    private void flushPending() {
        // Sends every message waiting in the pending queue.
        Iterable<JSONObject> messages = pendingQueue.drain();
        for (JSONObject message : messages) {
            sendMessage(message);
        }
    }

    public void logMessage(JSONObject message) {
        try {
            // getString throws when the key is absent, so a log command without text only produces
            // a debug entry.
            String messageText = message.getString(strings[29]);
            Logger.logInfo(this.logTag, strings[28] + messageText);
        } catch (JSONException e) {
            Logger.logDebugThrowable(this.logTag, strings[30], e);
        }
    }

    private void rejectUnsupported(JSONObject data)
    {
        throw new UnsupportedOperationException(strings[14]);
    }

    private void refreshState() {
        sessionState.scheduleStateRefresh();
    }

    /**
     * Sends an event for the given target.
     * @param eventType
     * @param target
     * @param eventValues
     */
    public void sendEvent(String eventType, Target target, Map<String, Object> eventValues) {
        try {
            JSONObject message = new JSONObject();
            // Unlike identity and time messages, events skip the pending queue and go out
            // immediately through sendMessage.
            message.put(strings[8], strings[12]);
            message.put(strings[13], eventType);
            message.put(strings[11], target.getKey());
            // The map's entries become a nested JSON object under one key.
            message.put(strings[9], new JSONObject(eventValues));

            sendMessage(message);
        } catch (JSONException e) {
            Logger.logDebug(this.logTag, strings[10]);
        }
    }

    public void sendIdentity(String identity) {
        try {
            JSONObject payload = new JSONObject();
            payload.put(strings[17], strings[18]);
            payload.put(strings[16], identity);
            // Queued rather than sent, so the identity reaches the server only after the flush
            // command.
            sendOrQueue(payload);
        } catch (JSONException e) {
            Logger.logDebug(this.logTag, strings[15]);
        }
    }

    public void sendTime(long uploadTimeMs) {
        try {
            JSONObject timeMessage = new JSONObject();
            timeMessage.put(strings[20], strings[23]);
            timeMessage.put(strings[22], uploadTimeMs);
            sendOrQueue(timeMessage);
            // This runs whether the message was sent or only queued.
            Analytics.logMessage(strings[21]);
        }
        catch (JSONException e) {
            Logger.logDebug(logTag, strings[19]);
        }
    }

    public void sendExperiments(List<FilterSource> result, ExperimentConfig config) {
        try {
            JSONObject payload = new JSONObject();
            payload.put(strings[1], strings[3]);

            JSONArray experiments = new JSONArray();
            // Results without a variant id are skipped. For example, three results where one has a
            // null id give an array of two entries.
            for (FilterSource filterResult : result) {
                Long variantId = filterResult.getVariantId();
                if (variantId != null) {
                    experiments.put(new ExperimentResultJson(this, variantId, filterResult, config));
                }
            }
            payload.put(strings[2], experiments);

            sendMessage(payload);
        }
        catch (JSONException e) {
            Logger.logDebug(logTag, strings[0]);
        }
    }

    public void sendFeatureKeys() {
        try {
            JSONObject payload = new JSONObject();
            payload.put(strings[66], strings[67]);

            JSONArray validFeatures = new JSONArray();
            // Only the key names of the attributes returned for a fresh filter are sent, not their
            // values.
            for (String key : this.sessionState.getAttributesFor(PropertyMap.newFilter()).keySet()) {
                validFeatures.put(key);
            }
            payload.put(strings[65], validFeatures);

            // Written straight to the transport, so this payload has no sendMessage envelope and
            // ignores the pending queue.
            transport.send(payload);
        } catch (JSONException e) {
            Logger.logDebug(logTag, strings[68]);
        }
    }

    public void sendVariableValues() {
        try {
            JSONObject payload = new JSONObject();
            payload.put(strings[26], strings[27]);

            JSONArray values = new JSONArray();
            Map<String, List<ApptimizeVar>> variables = VariableRegistry.getVariables();
            // Every list in the registry is flattened into one array, with one entry per variable
            // holding its type and current value.
            for (List<ApptimizeVar> vars : variables.values()) {
                for (ApptimizeVar var : vars) {
                    String type = VariableAccessor.getType(var);
                    Object val = VariableAccessor.getValue(var);
                    values.put(new VariableValueJson(this, var, type, val));
                }
            }
            payload.put(strings[24], values);

            transport.send(payload);
        } catch (JSONException e) {
            Logger.logDebug(logTag, strings[25]);
        }
    }

    /**
     * Reverses the XOR encoding of a stored string with a five-character rolling key.
     */
    private static String decode(String encoded) {
        // XOR with the same key is its own inverse, so applying it once restores each character.
        // The key depends only on the position mod 5; for example, index 7 gives 7 % 5 = 2, so
        // that character uses 108.
        char[] chars = encoded.toCharArray();
        int index = 0;
        while (index < chars.length) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 60;
                    break;
                case 1:
                    key = 75;
                    break;
                case 2:
                    key = 108;
                    break;
                case 3:
                    key = 27;
                    break;
                default:
                    key = 84;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        }
        // Interning returns the canonical shared instance of each decoded string.
        return new String(chars).intern();
    }

}
