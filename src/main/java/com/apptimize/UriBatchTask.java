/*
 * Deferred task that asks its image loader to load one URI, passing along the batch number it
 * belongs to.
 */
package com.apptimize;

import java.net.URI;

class UriBatchTask extends Task {
    final URI uri;
    final int batchNumber;
    final ImageLoader owner;

    UriBatchTask(ImageLoader owner, URI uri, int batchNumber) {
        this.owner = owner;
        this.uri = uri;
        this.batchNumber = batchNumber;
    }

    @Override
    public void run() {
        owner.loadImage(uri, batchNumber);
    }
}
