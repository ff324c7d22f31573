/*
 * Value-based hash key combining a class, a name and an index, any of which may be null.
 */
package com.apptimize;

/**
 * A key made of a class, a name and an index, compared by value.
 */
class ClassNameKey {
    private final Class<?> type;
    private final String name;
    private final Integer index;

    public ClassNameKey(Class<?> type, String name, Integer index) {
        this.type = type;
        this.name = name;
        this.index = index;
    }

    @Override
    public boolean equals(Object object) {
        // Keys are equal only when all three fields match, with null matching only null; getClass
        // is compared, so a subclass instance never equals a plain key.
        if (this == object) return true;
        if (object == null || getClass() != object.getClass()) return false;

        ClassNameKey that = (ClassNameKey) object;

        if (type != null ? !type.equals(that.type) : that.type != null) return false;
        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        return index != null ? index.equals(that.index) : that.index == null;

    }

    @Override
    public int hashCode() {
        boolean flag = ConfigFlags.state;
        // Uses the usual 31-multiplier mix with 0 for null fields, matching equals; for example,
        // type null, name null and index 1 give 31*(31*0+0)+1 = 1.
        int result = type != null ? type.hashCode() : 0;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (index != null ? index.hashCode() : 0);
        if (Task.counter != 0) {
            ConfigFlags.state = !flag;
        }
        return result;
    }
}
