package com.apptimize;

import java.net.HttpURLConnection;

/**
 * Outcome of one HTTP request made by RequestExecutor.
 *
 * @param <T> the parsed body of a successful response
 */
interface ResponseHandler2<T> {
    void onResponse(T body, HttpURLConnection connection);

    void onErrorResponse(HttpURLConnection connection);

    /**
     * Used when a response came but its body could not be parsed.
     */
    void onNoResponse();

    void onFailure();
}
