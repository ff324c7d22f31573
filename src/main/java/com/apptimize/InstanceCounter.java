/*
 * Holds a single static int counter, zero until something writes it.
 */
package com.apptimize;

class InstanceCounter {
    static int count;
}
