/*
 * Mutable holder for two strings and two ints, all set by the constructor and left as public
 * fields.
 */
package com.apptimize;

class StringIntPair {
    public int count;
    public String name;
    public int size;
    public String tag;

    public StringIntPair(String argName, int argCount, String argTag, int argSize) {
        this.name = argName;
        this.count = argCount;
        this.tag = argTag;
        this.size = argSize;
    }
}
