/*
 * A visitor that records changes while a policy permits tracking. It stores variants into shared
 * maps keyed by variant key and appends the items of single-item entries to a shared list. The
 * constructor leaves the policy and the change source null, so both must be set through the static
 * setPolicy and setSource helpers before onExperiment or onChange runs. onChange reads the
 * source's current experiment and passes the entry to recordChange; onExperiment only logs and
 * always continues the visit. The maps and list come from the caller and are written directly, so
 * the caller sees every update.
 */
package com.apptimize;

import java.util.List;
import java.util.Map;

class ChangeHandler extends ChangeVisitor {
    private final LifecycleController appState;
    private SettingsEvaluator policy;
    /**
     * Holds the latest variant per key; a later variant with the same key replaces the earlier
     * one.
     */
    private final Map<String, Variant> pending;
    /**
     * Holds, per key, the variant id of the experiment that supplied the variant now stored in
     * pending under that key.
     */
    private final Map<String, Long> timestamps;
    private final List<ConfigFlags> collected;
    private ChangeSink source;

    private static final String[] strings;

    public ChangeHandler(
            Map<String, Variant> pending,
            Map<String, Long> timestamps,
            List<ConfigFlags> collected,
            LifecycleController appState) {
        this.pending = pending;
        this.timestamps = timestamps;
        this.collected = collected;
        this.appState = appState;
    }

    @Override
    public boolean onExperiment(Experiment experiment) {
        // Logs when the policy is neither forced nor allowed. Both checks here only log, and the
        // method returns true in every case so the visit continues.
        if (!policy.isForced()
                && !policy.isAllowed()) {
            Logger.logReleaseVerbose(ApptimizeSyncManager.logTag,
                    strings[1] +
                            experiment.getSource());
        }
        // Logs for every experiment the policy does not block.
        if (!policy.isBlocked()) {
            Logger.logReleaseVerbose(ApptimizeSyncManager.logTag,
                    strings[0]
                            + experiment.getSource());
        }

        return true;
    }

    @Override
    public boolean onChange(BuildFlags entry) {
        // Entries seen while the source has no current experiment are skipped. getCurrent is read
        // twice, once for the check and once for the argument.
        if (source.getCurrent() != null) {
            recordChange(source.getCurrent(), entry);
        }
        return true;
    }

    private void recordChange(Experiment experiment, BuildFlags entry) {
        // Read once per call. When set, a Variant that is also a SingleItemEntry is recorded in
        // both places, and override variants get both duplicate log lines.
        final boolean enforcePairing = DebugFlags.enforcePairing;
        // Blocked takes precedence over forced: a blocked policy records nothing and logs nothing
        // here.
        if (policy.isBlocked()) {
            return;
        }

        // Either forced or allowed is enough to record. For example, forced=true with
        // allowed=false still records the change.
        if (!(policy.isForced()
                || policy.isAllowed())) {
            // Not allowed; don't track this change.
            Logger.logReleaseVerbose(ApptimizeSyncManager.logTag,
                    strings[2]
                            + experiment.getSource());
            return;
        }

        if (entry instanceof Variant) {
            Variant variant = (Variant) entry;
            String key = variant.getKey();
            // A key that is already present is overwritten below in every case; these branches
            // only choose which log lines to emit.
            if (pending.containsKey(key)) {
                // With enforcePairing false, an OverrideVariant logs only the strings[4] message
                // and any other Variant logs only the strings[5] message. With enforcePairing
                // true, an OverrideVariant logs both.
                if (variant instanceof OverrideVariant) {
                    Logger.logReleaseDebug(ApptimizeSyncManager.logTag,
                            strings[4] + BuildFlags.formatKey(
                                    key) + strings[6]);
                }
                if (!(variant instanceof OverrideVariant) || enforcePairing) {
                    Logger.logReleaseDebug(ApptimizeSyncManager.logTag,
                            strings[5] + BuildFlags.formatKey(
                                    key) + strings[3]);
                }
            }
            // pending and timestamps are written together, so every key recorded here is present
            // in both maps.
            pending.put(key, variant);
            timestamps.put(key, experiment.getVariantId());
            // Without enforcePairing, a Variant stops here and never reaches the SingleItemEntry
            // check.
            if(!enforcePairing){
                return;
            }
        }
        if (entry instanceof SingleItemEntry) {
            SingleItemEntry tags = (SingleItemEntry) entry;
            // Items are appended without a duplicate check, so collected can hold the same item
            // more than once.
            collected.add(tags.getItem());
        }
    }

    /**
     * Static setter for the change source. It returns its argument so the call can be used inside
     * an expression.
     */
    static ChangeSink setSource(ChangeHandler handler, ChangeSink source) {
        handler.source = source;
        return source;
    }

    /**
     * Sets the policy that onExperiment and recordChange read without a null check, and returns it
     * for chaining.
     */
    static SettingsEvaluator setPolicy(ChangeHandler handler, SettingsEvaluator policy) {
        handler.policy = policy;
        return policy;
    }

    static {
        // Fills the seven-slot table over seven passes. The first pass (state -1) writes slot 0,
        // states 0 to 5 write slots 1 to 6, and the pass in state 5 publishes the array to
        // strings.
        String[] decoded = new String[7];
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
                        // Uses the same position-mod-5 XOR step as the other tables, with this
                        // class's own keys; cases 3 and 4 use the same key.
                        switch (pos % 5) {
                            case 0:
                                key = 41;
                                break;
                            case 1:
                                key = 88;
                                break;
                            case 2:
                                key = 17;
                                break;
                            case 3:
                                key = 69;
                                break;
                            default:
                                key = 69;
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
                // Reached once pos has passed the last char. The switch on the pass's state
                // decides which slot receives the text and which state the next pass uses.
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
                            slots = decoded;
                            index = 4;
                            encoded = "";
                            state = 3;
                            continue outer;
                        case 3:
                            slots[index] = value;
                            slots = decoded;
                            index = 5;
                            encoded = "";
                            state = 4;
                            continue outer;
                        case 4:
                            slots[index] = value;
                            slots = decoded;
                            index = 6;
                            encoded = "";
                            state = 5;
                            continue outer;
                        case 5:
                            slots[index] = value;
                            strings = decoded;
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
