package com.apptimize;

/**
 * Marker argument of the constructor that the transport uses to make its NetworkCallbackAdapter.
 */
final class TransportAccess {
}
