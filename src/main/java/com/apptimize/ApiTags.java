/*
 * Holds only a log tag, the class's simple name "ApiTags".
 */
package com.apptimize;

final class ApiTags {
    static final String TAG = ApiTags.class.getSimpleName();
}
