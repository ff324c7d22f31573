package com.apptimize;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the changes and conditions that an experiment brings (variants, change sets),
 * each stored as JSON under its kind. Also holds the keys of variables and tests, and the
 * debug-build switch of the logs.
 */
public abstract class BuildFlags implements Rule {
    static boolean debug;
    static boolean shortCircuit;

    private static final char KEY_SEPARATOR = ':';

    public abstract JSONObject toJson() throws JSONException;

    @Override
    public boolean accept(Visitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public List<Rule> getSubRules() {
        return Collections.emptyList();
    }

    static BuildFlags fromJson(JSONObject json, LifecycleController config) throws JSONException {
        // getString throws JSONException when "kind" is missing.
        String kind = json.getString("kind");
        switch (kind) {
            case "Variant":
                return new Variant(json);
            case "TestMethodVariant":
                return new TestMethodVariant(json);
            case "WinnerVariant":
                return new WinnerVariant(json);
            case "SingleItemEntry":
                return new SingleItemEntry(json);
            // An unknown kind raises an error instead of being skipped.
            default:
                throw new JSONException("unknown kind " + kind);
        }
    }

    /** The key under which a variable or test of this type and name gets its variant. */
    static String buildKey(String type, String nestedType, String name) {
        // Example: "list", "string", "colors" gives "list:string:colors"; a null nestedType gives
        // "int::count".
        return type + KEY_SEPARATOR + (nestedType == null ? "" : nestedType) + KEY_SEPARATOR + name;
    }

    /** A key made by {@link #buildKey} in readable form, for the logs. */
    static String formatKey(String key) {
        // A limit of 3 keeps a ':' inside the name in the last part: "int::a:b" splits into "int",
        // "" and "a:b".
        String[] parts = key.split(String.valueOf(KEY_SEPARATOR), 3);
        // A key not made by buildKey is returned unchanged.
        if (parts.length < 3) {
            return key;
        }
        // Example: "list:string:colors" becomes "colors" (list<string>), and "int::count" becomes
        // "count" (int).
        String type = parts[1].isEmpty() ? parts[0] : parts[0] + '<' + parts[1] + '>';
        return '"' + parts[2] + "\" (" + type + ')';
    }
}
