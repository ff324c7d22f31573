package com.apptimize;

class NoOpTask extends Task {
    final /* synthetic */ SessionState this$0;
    @Override
    public void run() {
    }

    NoOpTask(final SessionState this$0) {
        this.this$0 = this$0;
    }
}
