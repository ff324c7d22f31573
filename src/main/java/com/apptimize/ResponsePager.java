package com.apptimize;

import org.json.JSONObject;

/**
 * Gathers a metadata response that the server sends in several pages.
 */
interface ResponsePager {
    void process(JSONObject response);

    /**
     * True while more pages are expected after the last one processed.
     */
    boolean hasMore();
}
