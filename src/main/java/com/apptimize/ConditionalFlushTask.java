package com.apptimize;

class ConditionalFlushTask extends Task {
    final /* synthetic */ ActionInvoker host;
    final /* synthetic */ LifecycleController val$env;
    @Override
    public void run() {
        if (val$env.getStore().isEnabled()) {
            if (host.sink != null) {
                host.sink.flush();
            }
        }
    }

    ConditionalFlushTask(final ActionInvoker host, final LifecycleController val$env) {
        this.host = host;
        this.val$env = val$env;
    }
}
