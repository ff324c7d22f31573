/*
 * Calls the image loader's ensureCacheDirectory when run.
 */
package com.apptimize;

class StartTask extends Task {
    final ImageLoader loader;

    StartTask(ImageLoader imageLoader) {
        this.loader = imageLoader;
    }

    @Override
    public void run() {
        this.loader.ensureCacheDirectory();
    }
}
