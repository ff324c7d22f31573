package com.apptimize;

import java.net.URI;

class UriBatchTask extends Task {
    final URI uri;
    final int batchNumber;
    final ImageLoader owner;

    UriBatchTask(ImageLoader imageloader, URI uri, int i) {
        this.owner = imageloader;
        this.uri = uri;
        this.batchNumber = i;
    }

    @Override
    public void run() {
        owner.loadImage(uri, batchNumber);
    }
}
