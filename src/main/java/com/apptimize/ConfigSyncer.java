/*
 * Requests the property URLs an experiment needs that are not loaded yet, and routes the caller's
 * callback through those requests. dispatch builds the URL set from the experiment and a versioned
 * request context. It then subtracts the keys already in the shared loadedProperties map. It
 * submits one request task per remaining URL to the shared executor, and all of them share one
 * counter and the callback. When nothing remains, the callback runs at once on the calling thread.
 */
package com.apptimize;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

class ConfigSyncer implements Cache {
    private static final String logTag;
    final LogTags logTags;

    private void submitTask(String url, PropertyListener callback) {
        logTags.executor.submit(new PropertyRequestTask(this, url, callback));
    }

    @Override
    public void execute(ExperimentContainer experiment, Task callback) {
        // ON_SUCCESS means a URL parse failure drops the callback; the mode is also passed on to
        // each request listener.
        dispatch(experiment, callback, CallbackExecution.ON_SUCCESS);
    }

    @Override
    public void executeWithCallback(ExperimentContainer experiment, Task callback) {
        dispatch(experiment, callback, CallbackExecution.ALWAYS);
    }

    private ExperimentConfig resolveSetting(ExperimentContainer data) {
        return logTags.configSource.buildRequestContext().withVersion(data.getVersion());
    }

    private void dispatch(ExperimentContainer data, Task callback, CallbackExecution callbackExecution) {
        // Containers that are not ExperimentData skip all loading and run the callback immediately
        // in either mode.
        if (!(data instanceof ExperimentData)) {
            callback.run();
            return;
        }

        Set<String> urls = null;
        try {
            urls = LogTags.collectPropertyUrls((ExperimentData) data, resolveSetting(data));
        } catch (ParseException e) {
            Logger.logReleaseWarningThrowable(LogTags.TAG, logTag, e);
            // After the parse error is logged, only ALWAYS mode still runs the callback;
            // ON_SUCCESS just returns.
            if (callbackExecution == CallbackExecution.ALWAYS) {
                callback.run();
            }
            return;
        }

        LogTags.retainLoadedProperties(logTags, urls);

        Set<String> urlsToRequest = new HashSet<String>(urls);
        // Working on a copy leaves urls unchanged; for example, urls {a, b, c} with b already
        // loaded leaves {a, c} to request.
        urlsToRequest.removeAll(logTags.loadedProperties.keySet());

        if (urlsToRequest.isEmpty()) {
            callback.run();
        } else {
            // The counter starts at the number of requests, 2 in that example, and the same
            // instance goes to every listener.
            AtomicInteger total = new AtomicInteger(urlsToRequest.size());
            for (String url : urlsToRequest) {
                submitTask(url, new CountdownPropertyListener(this, total, callback, callbackExecution));
            }
        }
    }

    ConfigSyncer(LogTags logTags) {
        this.logTags = logTags;
    }

    // XOR-decodes the stored message
    static {
        byte key_length = 5;
        String encoded_logTag = "";
        char[] logTag_chars = encoded_logTag.toCharArray();
        char c;
        for (int i = 0; i < logTag_chars.length; i++) {
            switch (i % key_length) {
                case 0:  c = 'r'; break;
                case 1:  c = '}'; break;
                case 2:  c = 'E'; break;
                case 3:  c = 'w'; break;
                default: c = '\'';
            }
            logTag_chars[i] = (char) (c ^ logTag_chars[i]);
        }
        logTag = new String(logTag_chars).intern();
    }

}
