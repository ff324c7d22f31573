/*
 * Fetches a targeting list from a backend stub with a PropertyRequestTask and checks that the
 * values land in the variable map under the list's URL. A countdown listener expecting one request
 * runs its continuation on success, and the continuation releases a latch that the test waits on
 * for up to ten seconds.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.apptimize.stub.BackendStub;

import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TargetingListTest {
    @Test
    public void listsAreFetchedAndKeptByUrl() throws Exception {
        BackendStub backend = new BackendStub().start();
        try {
            backend.serveList("/lists/vip", Arrays.asList("u1", "u2"));
            String url = backend.getBaseUrl() + "/lists/vip";
            ConfigSyncer syncer = new ConfigSyncer(new LogTags(new RequestExecutor()));
            final CountDownLatch done = new CountDownLatch(1);
            Task continuation = new Task() {
                @Override
                public void run() {
                    done.countDown();
                }
            };
            // The task goes through the syncer's own executor, so the result is stored in the same
            // LogTags that the assertion reads.
            syncer.logTags.executor.submit(new PropertyRequestTask(syncer, url,
                    new CountdownPropertyListener(syncer, new AtomicInteger(1), continuation, CallbackExecution.ON_SUCCESS)));
            assertTrue(done.await(10, TimeUnit.SECONDS));
            // The values are compared as a set, so the order of the served lines does not matter.
            assertEquals(new HashSet<>(Arrays.asList("u1", "u2")), syncer.logTags.getVariableMap().get(url));
        } finally {
            // Stopping in finally frees the stub even when an assertion fails.
            backend.stop();
        }
    }
}
