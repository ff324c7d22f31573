/*
 * Turns binary nested-class names into dotted form, so a.Outer$Inner becomes a.Outer.Inner.
 */
package com.apptimize;

final class NameUtils {
    static String normalize(String className) {
        return className.replace('$', '.');
    }
}
