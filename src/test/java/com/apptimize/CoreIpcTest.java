/*
 * Robolectric tests of the messenger link between ApptimizeCore and ApptimizeService. Setup starts
 * the core on the wrapped app, puts it into Apptimize's static field by reflection and reaches the
 * service through a relay binder. The tests cover registering another process and keeping it
 * updated, pausing it, a process without the service, a failing registration, flush answers before
 * and after shutdown, and runWithLock before and after start. Listener answers arrive in a queue
 * that nextAnswer drains while idling the main looper.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CoreIpcTest {
    private Application app;
    private ApptimizeCore core;
    private ApptimizeService service;
    /**
     * The listener installed in setup fills this queue, and nextAnswer reads it; a queue lets
     * answers cross from the thread that calls the listener to the test thread.
     */
    private final BlockingQueue<String> answers = new LinkedBlockingQueue<>();

    // The app as the library sees it: the hidden system-service name "" stands for the activity manager.
    static Application app() {
        // Wrapping the real application lets getSystemService be intercepted, while every other
        // call reaches the Robolectric app through the base context.
        final Application real = RuntimeEnvironment.getApplication();
        return new Application() {
            {
                // attachBaseContext is protected, so it is called from an instance initializer of
                // the anonymous subclass.
                attachBaseContext(real);
            }

            @Override
            public Object getSystemService(String name) {
                return super.getSystemService(name.isEmpty() ? ACTIVITY_SERVICE : name);
            }
        };
    }

    @Before
    public void startCoreAndService() throws Exception {
        app = app();
        core = new ApptimizeCore(new AppConfig());
        // Robolectric hands out the binder known when bindService is called, which is before the
        // service exists; this relay forwards to the service's messenger once it does.
        Messenger relay = new Messenger(new Handler(LooperThread.getInstance().getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                try {
                    // Message.obtain(msg) copies the message because the looper recycles the
                    // incoming one after handleMessage returns. service is read at delivery, after
                    // setup has assigned it.
                    service.messenger.send(Message.obtain(msg));
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        });
        // bindService for the service component now yields the relay's binder, so the core started
        // below binds to the relay and not to a service that does not exist yet.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(app, ApptimizeService.class), relay.getBinder());
        core.start(app);
        // The core goes into Apptimize's private static apptimizeCore field, and the onBind
        // assertion below shows that the service then hands out this core's messenger binder.
        Field field = Apptimize.class.getDeclaredField("apptimizeCore");
        field.setAccessible(true);
        field.set(null, core);
        service = Robolectric.buildService(ApptimizeService.class).get();
        // buildService(...).get() does not call onCreate, so it is called here by hand before
        // onBind.
        service.onCreate();
        assertSame(core.getMessenger().getBinder(), service.onBind(new Intent()));
        // Each callback appends one word to answers, so a test can check which outcome arrived.
        core.setListener(new ApptimizeListener2() {
            @Override public void onFlush() { answers.add("flush"); }
            @Override public void onAccepted() { answers.add("accepted"); }
            @Override public void onRejected() { answers.add("rejected"); }
        });
    }

    private String nextAnswer() throws InterruptedException {
        // Polls up to 500 times at 10 ms each, about 5 seconds in all, idling the main looper
        // before each poll so posted main-thread work can run. It returns null if no answer
        // arrives.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            String answer = answers.poll(10, TimeUnit.MILLISECONDS);
            if (answer != null) {
                return answer;
            }
        }
        return null;
    }

    @Test
    public void serviceProcessHandsOutMessengerAndKeepsOtherProcessesInStep() throws Exception {
        // The service is declared in the app's own process, as AppFactsAndConfigTest also checks,
        // so the core finds it in this process.
        assertTrue(core.isServiceInProcess());
        final BlockingQueue<Integer> received = new LinkedBlockingQueue<>();
        // Stands in for a second process: the what code of each message it receives goes into
        // received.
        Messenger otherProcess = new Messenger(new Handler(LooperThread.getInstance().getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                received.add(msg.what);
            }
        });
        // A message with what 2 that carries 4242 under one of ServiceClient's keys and names
        // otherProcess as its reply target.
        Message register = Message.obtain();
        register.what = 2;
        Bundle data = new Bundle();
        data.putInt(ServiceClient.strings[6], 4242);
        register.setData(data);
        register.replyTo = otherProcess;
        core.getMessenger().send(register);
        final CountDownLatch handled = new CountDownLatch(1);
        // The latch task runs on the LooperThread looper after the messages queued there ahead of
        // it, so the wait acts as a barrier before the next steps.
        new Handler(LooperThread.getInstance().getLooper()).post(handled::countDown);
        assertTrue(handled.await(5, TimeUnit.SECONDS));

        core.recordValue("state", 7L);
        // Recording a value and then an event is expected to reach the other process as what 1 and
        // then what 2, in that order.
        assertEquals(Integer.valueOf(1), received.poll(5, TimeUnit.SECONDS));
        core.recordEvent("state", "set", 7L, new Object[]{Boolean.TRUE});
        assertEquals(Integer.valueOf(2), received.poll(5, TimeUnit.SECONDS));

        // A paused process is told to unbind and is no longer kept in step.
        Message pause = Message.obtain();
        pause.what = 5;
        // The pause message repeats the 4242 from the registration data, in arg1.
        pause.arg1 = 4242;
        core.getMessenger().send(pause);
        assertEquals(Integer.valueOf(4), received.poll(5, TimeUnit.SECONDS));
        core.recordValue("state", 8L);
        // After the pause, a new value sends nothing to the other process within 200 ms.
        assertNull(received.poll(200, TimeUnit.MILLISECONDS));
    }

    @Test
    public void aProcessWithoutTheServiceHasNoMessengerAndKeepsNothingInStep() throws Exception {
        ActivityManager activities = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // The shadowed activity manager lists this pid under a process name other than the
        // package, so the new core sees itself in a process without the service.
        shadowOf(activities).setProcesses(Collections.singletonList(
                new ActivityManager.RunningAppProcessInfo("com.apptimize:ui", android.os.Process.myPid(), null)));
        // The process check is made once per process; this test stands for another process.
        Field checked = ApptimizeCore.class.getDeclaredField("serviceCheckDone");
        checked.setAccessible(true);
        // serviceCheckDone is static, so it is cleared to make the new core repeat the check, and
        // cleared again in finally so later tests check afresh.
        checked.set(null, false);
        try {
            ApptimizeCore elsewhere = new ApptimizeCore(new AppConfig());
            elsewhere.start(app);
            assertFalse(elsewhere.isServiceInProcess());
            // Without the service, the core hands out no messenger, and recordValue still returns
            // without throwing.
            assertNull(elsewhere.getMessenger());
            elsewhere.recordValue("state", 1L);
        } finally {
            checked.set(null, false);
        }
    }

    @Test
    public void aRegistrationThatFailsDoesNotHoldBackLaterSends() throws Exception {
        final ServiceClient client = new ServiceClient(core, app, new AppConfig());
        // A proxy binder whose transact throws RemoteException, so every send through this
        // messenger fails.
        client.remote = new Messenger((IBinder) Proxy.newProxyInstance(IBinder.class.getClassLoader(),
                new Class<?>[] {IBinder.class}, (proxy, method, args) -> {
                    if (method.getName().equals("transact")) {
                        throw new RemoteException("service gone");
                    }
                    return null;
                }));
        // The registration fails first, and the later send on its own thread must still finish
        // within 5 seconds instead of blocking.
        client.registerClient();
        Thread sender = new Thread(() -> client.sendMessageSafely(Message.obtain()));
        sender.start();
        sender.join(5000);
        assertFalse(sender.isAlive());
    }

    @Test
    public void flushIsAcceptedUntilTheServiceStops() throws Exception {
        // While the service runs, flush is answered accepted; after shutdown, the same call is
        // answered rejected.
        core.flush();
        assertEquals("accepted", nextAnswer());
        core.shutdown();
        core.flush();
        assertEquals("rejected", nextAnswer());
    }

    @Test
    public void runWithLockRunsTheTaskBeforeStartAndReportsAnUnusableLockFile() {
        // Single-element arrays let the anonymous classes record results that the test reads
        // afterwards.
        final boolean[] ran = new boolean[1];
        final EventType2[] reported = new EventType2[1];
        ApptimizeCore fresh = new ApptimizeCore(new AppConfig() {
            @Override
            public void record(EventType2 type, Throwable error) {
                reported[0] = type;
            }
        });
        Task task = new Task() {
            @Override
            public void run() {
                ran[0] = true;
            }
        };
        // Before start, runWithLock runs the task directly.
        fresh.runWithLock(task);
        assertTrue(ran[0]);

        ran[0] = false;
        fresh.start(app);
        fresh.runWithLock(task);
        // After start on this app, runWithLock reports STORAGE_ERROR through record and the task
        // does not run.
        assertEquals(EventType2.STORAGE_ERROR, reported[0]);
        assertTrue(!ran[0]);
    }
}
