/*
 * A HashMap that describes a view. It always stores the normalized name of the view class under a
 * fixed key, and stores the extra integer under the caller's key only when that integer is
 * non-null. The final fields keep the raw constructor arguments next to the map entries.
 */
package com.apptimize;

import java.util.HashMap;

final class ViewDescriptor extends HashMap<String,Object> {
    final Class viewClass;
    final Integer extraValue;
    final String extraKey;
    private static final String classKey = decode("");

    /**
     * Uses the same per-character XOR as the other decoders, with its own five masks cycled by
     * index modulo 5.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 5) {
                case 0:
                    mask = 85;
                    break;
                case 1:
                    mask = 37;
                    break;
                case 2:
                    mask = 47;
                    break;
                case 3:
                    mask = 98;
                    break;
                default:
                    mask = 104;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
        }
        return new String(chars).intern();
    }

    ViewDescriptor(Class viewClass, Integer extraValue, String extraKey) {
        this.viewClass = viewClass;
        this.extraValue = extraValue;
        this.extraKey = extraKey;
        // The map holds the normalized name rather than the Class object, while viewClass keeps
        // the Class itself.
        this.put(ViewDescriptor.classKey, NameUtils.normalize(viewClass.getName()));
        if (extraValue != null) {
            // If extraKey equals the class key, this put replaces the class name entry.
            this.put(extraKey, extraValue);
        }
    }
}
