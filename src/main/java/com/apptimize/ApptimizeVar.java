package com.apptimize;

/** A dynamic variable that the app declares: its name, type and default value. */
public class ApptimizeVar<T> {
    final String name;
    final String type;
    final String nestedType;
    final T defaultValue;

    public ApptimizeVar(String name, String type, String nestedType, T defaultValue) {
        this.name = name;
        this.type = type;
        this.nestedType = nestedType;
        this.defaultValue = defaultValue;
        // Called last, so the registry sees all four fields already set.
        VariableRegistry.register(this);
    }
}
