/*
 * Checks LifecycleController. Starting it lets its call-stack inspector find the calling test
 * method and cache the current thread, and stopping it clears that cache. Its dispatcher runs a
 * task on request, and its clock measures the time until a future synced instant. A second start
 * throws IllegalStateException.
 */
package com.apptimize;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LifecycleControllerTest {
    @Test
    public void startAndStopDriveTheRegisteredTasks() throws Exception {
        LifecycleController lc = new LifecycleController(new AppConfig(),
                new SchedulerFactory(RuntimeEnvironment.getApplication()), new ApptimizeCore(new AppConfig()));
        // The inspector is bound to lc; after start it finds this test method on the current stack
        // and caches the calling thread.
        CallStackInspector inspector = new CallStackInspector(lc);
        lc.start();
        assertTrue(inspector.isCalledFromStack(getClass().getMethod("startAndStopDriveTheRegisteredTasks")));
        assertTrue(inspector.threadStackCache.containsKey(Thread.currentThread()));
        lc.stop();
        // After stop the whole cache field is null, not just empty.
        assertNull(inspector.threadStackCache);

        final CountDownLatch ran = new CountDownLatch(1);
        lc.getDispatcher().createRunner(new Task() {
            @Override
            public void run() {
                ran.countDown();
            }
        }).runNow();
        // The latch waits up to five seconds, so the check holds whether runNow runs the task on
        // this thread or on another.
        assertTrue(ran.await(5, TimeUnit.SECONDS));

        Clock clock = lc.getClock();
        // The target is 5000 ms ahead; the range allows up to 1000 ms between the two clock reads,
        // so the wait must be above 4000 and at most 5000.
        long wait = clock.timeUntil(clock.getSyncedTime() + 5000L);
        assertTrue(String.valueOf(wait), wait > 4000L && wait <= 5000L);
    }

    @Test(expected = IllegalStateException.class)
    public void startingTwiceFails() {
        LifecycleController lc = new LifecycleController(new AppConfig(),
                new SchedulerFactory(RuntimeEnvironment.getApplication()), new ApptimizeCore(new AppConfig()));
        lc.start();
        // The second start must throw IllegalStateException.
        lc.start();
    }
}
