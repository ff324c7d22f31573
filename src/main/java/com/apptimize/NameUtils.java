package com.apptimize;

final class NameUtils {
    private NameUtils() {}

    static String normalize(String className) {
        return className.replace('$', '.');
    }
}
