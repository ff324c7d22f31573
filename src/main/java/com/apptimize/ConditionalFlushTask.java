/*
 * Flushes the host's sink only when the lifecycle's core reports enabled and a sink is present;
 * otherwise the run does nothing.
 */
package com.apptimize;

class ConditionalFlushTask extends Task {
    final ActionInvoker host;
    final LifecycleController lifecycle;
    @Override
    public void run() {
        if (lifecycle.getCore().isEnabled()) {
            if (host.sink != null) {
                host.sink.flush();
            }
        }
    }

    ConditionalFlushTask(final ActionInvoker host, final LifecycleController lifecycle) {
        this.host = host;
        this.lifecycle = lifecycle;
    }
}
