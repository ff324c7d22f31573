package com.apptimize;

class ConditionalFlushTask extends Task {
    final /* synthetic */ Scheduler host;
    final /* synthetic */ LifecycleController val$env;
    @Override
    public void run() {
        if (val$env.getStore().isEnabled()) {
            if (host.flushTarget != null) {
                host.flushTarget.flush();
            }
        }
    }

    ConditionalFlushTask(final Scheduler host, final LifecycleController val$env) {
        this.host = host;
        this.val$env = val$env;
    }
}
