/*
 * Callback contract reporting, per URL, either a failed load or the set of values loaded.
 */
package com.apptimize;

import java.util.Set;

interface PropertyListener {

    void onFailed(String url);

    void onLoaded(String url, Set<String> values);

}
