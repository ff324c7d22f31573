/*
 * Task bound to an image loader whose run method does nothing.
 */
package com.apptimize;

class NoOpTask3 extends Task {
    final ImageLoader2 owner;

    NoOpTask3(ImageLoader2 owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
    }
}
