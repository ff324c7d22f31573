package com.apptimize;

import java.util.Iterator;
import java.util.List;

class BatchRunTask extends Task {
    final ImageLoader2 owner;
    final int batchNumber;

    BatchRunTask(ImageLoader2 imageloader, int i) {
        this.owner = imageloader;
        this.batchNumber = i;
    }

    @Override
    public void run() {
        int count = ImageLoader2.instanceCount;
        List list = (List) owner.callbacksById.remove(Integer.valueOf(batchNumber));
        if (list != null) {
            Iterator runnabletaskiterator = list.iterator();
            do {
                if (!runnabletaskiterator.hasNext()) {
                    return;
                }
                Task runnabletask = (Task) runnabletaskiterator.next();
                runnabletask.run();
            } while (count == 0);
        }
    }
}
