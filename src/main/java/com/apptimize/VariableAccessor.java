/*
 * Static helpers that read ApptimizeVar fields from outside the variable class, plus a lookup of
 * the current value that falls back to the default.
 */
package com.apptimize;

public class VariableAccessor {
    public static <T> T getDefaultValue(ApptimizeVar<T> var) {
        return var.defaultValue;
    }

    public static String getName(ApptimizeVar<?> var) {
        return var.name;
    }

    public static String getType(ApptimizeVar<?> var) {
        return var.type;
    }

    public static String getNestedType(ApptimizeVar<?> var) {
        return var.nestedType;
    }

    public static Object getValue(ApptimizeVar<?> var) {
        // While Apptimize.session is null the default is returned; once a session exists, it
        // supplies the value.
        return Apptimize.session == null ? var.defaultValue : Apptimize.session.getValue(var);
    }

    public static String getQualifiedKey(ApptimizeVar<?> var) {
        return BuildFlags.buildKey(var.type, var.nestedType, var.name);
    }
}
