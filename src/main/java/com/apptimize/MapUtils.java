/*
 * Deep, null-tolerant equality over plain values. valuesEqual sends numbers, maps and lists to
 * dedicated checks and otherwise falls back to equals; the map and list checks call valuesEqual
 * again for each element.
 */
package com.apptimize;

import java.util.List;
import java.util.Map;

/**
 * Null-safe comparison of values, maps and lists; numbers compare by value whatever their type.
 */
final class MapUtils {
    static boolean valuesEqual(Object first, Object second) {
        // Two nulls are equal; null against any other value is not.
        if (first == null || second == null) {
            return first == second;
        }
        // Numbers of different boxed types still compare, so Integer 3 equals both Long 3 and
        // Double 3.0.
        if (first instanceof Number && second instanceof Number) {
            return numbersEqual((Number) first, (Number) second);
        }
        if (first instanceof Map && second instanceof Map) {
            return areEqual((Map<?, ?>) first, (Map<?, ?>) second);
        }
        if (first instanceof List && second instanceof List) {
            return areEqual((List<?>) first, (List<?>) second);
        }
        // Mixed kinds, such as a Map against a List, fall through to equals.
        return first.equals(second);
    }

    static boolean areEqual(Map<?, ?> first, Map<?, ?> second) {
        if (first == null || second == null) {
            return first == second;
        }
        if (first.size() != second.size()) {
            return false;
        }
        for (Map.Entry<?, ?> entry : first.entrySet()) {
            // Because the sizes already match, checking each key of first against second is
            // enough; containsKey keeps a key mapped to null distinct from a key that is absent.
            if (!second.containsKey(entry.getKey()) || !valuesEqual(entry.getValue(), second.get(entry.getKey()))) {
                return false;
            }
        }
        return true;
    }

    static boolean areEqual(List<?> first, List<?> second) {
        if (first == null || second == null) {
            return first == second;
        }
        if (first.size() != second.size()) {
            return false;
        }
        for (int i = 0; i < first.size(); i++) {
            if (!valuesEqual(first.get(i), second.get(i))) {
                return false;
            }
        }
        return true;
    }

    private static boolean numbersEqual(Number first, Number second) {
        if (isIntegral(first) && isIntegral(second)) {
            return first.longValue() == second.longValue();
        }
        // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0.
        return Double.compare(first.doubleValue(), second.doubleValue()) == 0;
    }

    private static boolean isIntegral(Number number) {
        return number instanceof Long || number instanceof Integer || number instanceof Short || number instanceof Byte;
    }
}
