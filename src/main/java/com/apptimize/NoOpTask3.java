package com.apptimize;

class NoOpTask3 extends Task {
    final ImageLoader2 owner;

    NoOpTask3(ImageLoader2 imageloader) {
        this.owner = imageloader;
    }

    @Override
    public void run() {
    }
}
