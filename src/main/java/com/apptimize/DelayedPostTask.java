package com.apptimize;

class DelayedPostTask extends Task {
    final Task runnable;
    final PostQueue queue;
    private static final String tag;

    DelayedPostTask(PostQueue queue, Task task) {
        this.queue = queue;
        this.runnable = task;
    }

    @Override
    public void run() {
        Dispatcher.post(PostQueue.handler, new RunWrappedTask(this), DelayedPostTask.tag);
    }

    // Decodes the obfuscated tag.
    static {
        final char[] charArray = "".toCharArray();
        for (int i = 0; i < charArray.length; i++) {
            charArray[i] = (char)(charArray[i] ^ ((i % 5 != 0) ? ((i % 5 != 1) ? ((i % 5 != 2) ? ((i % 5 != 3) ? '\u000b' : 'f') : 'H') : '\u0007') : '\u0006'));
        }
        tag = new String(charArray).intern();
    }
}
