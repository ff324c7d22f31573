package com.apptimize;

import java.util.Arrays;
import java.util.HashMap;

/**
 * Details of a state that differs between this process and the service.
 */
class ChecksumMismatchDetails extends HashMap<String, Object> {
    ChecksumMismatchDetails(String variable, String method, Object[] args, long expected, long actual) {
        put("variable", variable);
        put("method", method);
        // Arrays.toString gives text such as "[1, 2]" instead of the array's identity, and "null"
        // for null args.
        put("args", Arrays.toString(args));
        put("expected", expected);
        put("actual", actual);
    }
}
