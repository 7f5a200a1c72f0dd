/*
 * Tests Actor, a serial runner on top of an ExecutorQueue, along with the queue's delayed tasks.
 * The checks cover four behaviours. Tasks run in FIFO order, and runSync waits for everything
 * queued before it. A DeferredQueue holds its tasks until resume() and then passes them to its
 * actor. A cancelled pending task does not block the tasks behind it. Cancelling a runAfter timer
 * before it fires keeps the task from running. Shared lists are synchronized because tasks run on
 * executor threads while the test thread reads them.
 */
package com.yahoo.actorkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ActorTest {

    /** Work of one actor runs one task at a time, in the order queued, and runSync waits for it. */
    @Test
    public void actorRunsTasksInOrderAndRunSyncWaitsForThem() {
        Actor actor = new Actor("test actor", new ExecutorQueue("test executor", 8));
        final List<Integer> seen = Collections.synchronizedList(new ArrayList<Integer>());
        for (int i = 0; i < 20; i++) {
            final int n = i;
            actor.runAsync(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Sleeping 0, 1 or 2 ms by n % 3 gives tasks different lengths, so any
                        // overlap between them would likely show up as out-of-order entries.
                        Thread.sleep(n % 3);
                    } catch (InterruptedException ignored) {
                    }
                    seen.add(n);
                }
            });
        }
        // runSync is queued behind all 20 tasks, so once it returns the list is complete without
        // latches, and -1 lands last at index 20.
        actor.runSync(new Runnable() {
            @Override
            public void run() {
                seen.add(-1);
            }
        });
        assertEquals(21, seen.size());
        for (int i = 0; i < 20; i++) {
            assertEquals(Integer.valueOf(i), seen.get(i));
        }
        assertEquals(Integer.valueOf(-1), seen.get(20));
    }

    /** A deferred queue holds its work until resume(), then hands it to the actor in order. */
    @Test
    public void deferredQueueHoldsWorkUntilResumed() throws Exception {
        Actor actor = new Actor("test actor", new ExecutorQueue("test executor", 8));
        Actor.DeferredQueue deferred = actor.createDeferredQueue("deferred");
        final List<String> seen = Collections.synchronizedList(new ArrayList<String>());
        final CountDownLatch done = new CountDownLatch(2);
        deferred.runAsync(new Runnable() {
            @Override
            public void run() {
                seen.add("first");
                done.countDown();
            }
        });
        deferred.runAsync(new Runnable() {
            @Override
            public void run() {
                seen.add("second");
                done.countDown();
            }
        });
        // The empty runSync flushes the actor. Once it returns, anything the actor would have run
        // has run, so an empty list shows the deferred tasks were held back.
        actor.runSync(new Runnable() {
            @Override
            public void run() {
            }
        });
        assertTrue(seen.isEmpty());

        deferred.resume();
        // Both deferred tasks count down done. They run on executor threads after resume, so the
        // test waits up to five seconds.
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals(List.of("first", "second"), seen);
        // after resume the actor is free for further work
        actor.runSync(new Runnable() {
            @Override
            public void run() {
                seen.add("after");
            }
        });
        // Index 2, because "first" and "second" already fill indexes 0 and 1.
        assertEquals("after", seen.get(2));
    }

    /** A serial actor whose next pending task was cancelled still starts the tasks behind it. */
    @Test
    public void cancelledPendingTaskDoesNotStallTheTasksBehindIt() throws Exception {
        Actor actor = new Actor("test actor", new ExecutorQueue("test executor", 8));
        final CountDownLatch release = new CountDownLatch(1);
        final CountDownLatch lastRan = new CountDownLatch(1);
        // This task blocks on release for up to five seconds and holds the serial actor, so the
        // two tasks behind it stay pending.
        actor.runAsync(new Runnable() {
            @Override
            public void run() {
                try {
                    release.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException ignored) {
                }
            }
        });
        java.util.concurrent.Future<Void> cancelled = actor.runAsync(new Runnable() {
            @Override
            public void run() {
            }
        });
        actor.runAsync(new Runnable() {
            @Override
            public void run() {
                lastRan.countDown();
            }
        });
        // The cancel happens before release is counted down, while the task is still pending.
        // cancel(false) does not interrupt anything.
        cancelled.cancel(false);
        release.countDown();
        // If the actor waited for the cancelled task to finish, lastRan would time out after five
        // seconds and this check would fail.
        assertTrue(lastRan.await(5, TimeUnit.SECONDS));
    }

    /** Cancelling a delayed task stops its timer, so it never runs. */
    @Test
    public void cancelledDelayedTaskNeverRuns() throws Exception {
        ExecutorQueue queue = new ExecutorQueue("test executor", 8);
        final List<String> seen = Collections.synchronizedList(new ArrayList<String>());
        // A 200 ms delay, cancelled at once. The 400 ms sleep is twice the delay, so a timer that
        // had not been cancelled would have fired by then.
        java.util.concurrent.Future<Void> future = queue.runAfter(new Runnable() {
            @Override
            public void run() {
                seen.add("ran");
            }
        }, 200);
        future.cancel(false);
        Thread.sleep(400);
        assertTrue(seen.isEmpty());
    }
}
