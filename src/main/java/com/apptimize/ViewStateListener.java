/*
 * A stateless class whose only member is a constructor taking a ViewTracker3.
 */
package com.apptimize;

class ViewStateListener {
    ViewStateListener(ViewTracker3 tracker) {
    }
}
