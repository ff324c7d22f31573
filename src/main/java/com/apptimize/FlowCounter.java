/*
 * Holds a single static int counter shared by the whole process, starting at zero.
 */
package com.apptimize;

class FlowCounter {
    static int count;
}
