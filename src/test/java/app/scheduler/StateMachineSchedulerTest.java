/*
 * Drives the state machine through the scheduler that Registry.init builds. It checks that
 * commands reach states and that results, progress and errors come back to a ResultHandler on the
 * main looper. It also checks that a command type marked CancelPrevious replaces an earlier one
 * still waiting. The states record each command they run in ran, and Recorder records what the
 * handler receives and on which thread. Each test starts from registry(), which gives it a fresh
 * registry and an empty ran.
 */
package app.scheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.os.Looper;

import com.bumptech.glide.load.engine.ControlStateMachine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import labrom.stateside.noandr.CancelPrevious;
import labrom.stateside.noandr.CommandExecution;
import labrom.stateside.noandr.ControlState;
import labrom.stateside.rt.AndroidScheduler;
import labrom.stateside.rt.Registry;
import labrom.stateside.rt.ResultHandler;

/** The state machine's scheduler, made as remote config makes it (Registry.init, no main handler). */
@RunWith(RobolectricTestRunner.class)
public class StateMachineSchedulerTest {
    /**
     * Written from the scheduler's worker thread and read by the test, so it is synchronized. Each
     * entry is the state's text, which the tests expect to be its simple class name, then the
     * command.
     */
    static final List<String> ran = Collections.synchronizedList(new ArrayList<>());
    /**
     * Set by the test before a Blocked state runs.
     */
    static CountDownLatch gate;

    /** Answers "done:<command>", reporting half-way progress; a "fail" command throws. */
    public static class Working extends ControlState {
        @Override
        public Object onCommand(Object command, CommandExecution execution) throws Exception {
            ran.add(this + ":" + command);
            if ("fail".equals(command)) {
                throw new IllegalStateException("failed " + command);
            }
            if ("hand on".equals(command)) {
                // The returned "not this" never reaches the handler; the test expects Finishing's
                // result instead.
                execution.requestTransitionTo(Finishing.class, command); // the same command: Finishing answers
                return "not this";
            }
            // Progress is reported before the result, so the handler sees it first, as the first
            // test asserts.
            execution.publishProgress(0.5f);
            return "done:" + command;
        }
    }

    public static class Finishing extends ControlState {
        @Override
        public Object onCommand(Object command, CommandExecution execution) {
            ran.add(this + ":" + command);
            return "finished:" + command;
        }
    }

    /** Blocks the sequential thread until the test opens the gate. */
    public static class Blocked extends ControlState {
        @Override
        public Object onCommand(Object command, CommandExecution execution) throws Exception {
            // The await result is ignored, so after five seconds the state carries on even if the
            // gate stays shut.
            gate.await(5, TimeUnit.SECONDS);
            ran.add(this + ":" + command);
            return null;
        }
    }

    /**
     * With this annotation, a newer Refresh replaces an older one that has not started yet.
     */
    @CancelPrevious
    static class Refresh {
        final int n;

        Refresh(int n) {
            this.n = n;
        }

        @Override
        public String toString() {
            // This text appears in ran, for example "Blocked:refresh2".
            return "refresh" + n;
        }
    }

    /**
     * Each callback adds a line naming the event and whether it ran on the main looper, for
     * example "result done:fetch on main".
     */
    static class Recorder implements ResultHandler<Object> {
        final List<String> got = Collections.synchronizedList(new ArrayList<>());

        @Override public void handleResult(Object result) { got.add("result " + result + " " + onMain()); }

        @Override public void handleProgress(float progress) { got.add("progress " + progress + " " + onMain()); }

        @Override public void handleException(Exception error) { got.add("error " + error.getMessage() + " " + onMain()); }

        private static String onMain() {
            return Looper.myLooper() == Looper.getMainLooper() ? "on main" : "off main";
        }

        /**
         * Runs queued main-looper tasks and sleeps 10 ms, for up to 300 rounds (about three
         * seconds), until count lines have arrived. It then asserts the exact count, so an extra
         * callback also fails the test.
         */
        void await(int count) throws InterruptedException {
            for (int i = 0; i < 300 && got.size() < count; i++) {
                Shadows.shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertEquals(got.toString(), count, got.size());
        }
    }

    /**
     * Removing the application's registry first makes init build a new machine and scheduler, so
     * no state or current state carries over between tests.
     */
    private static Registry registry() {
        ran.clear();
        Registry.remove(RuntimeEnvironment.getApplication());
        return Registry.init(RuntimeEnvironment.getApplication(), false);
    }

    @Test
    public void commandsMoveTheMachineAndTheirResultsComeBackOnTheMainThread() throws Exception {
        Registry registry = registry();
        AndroidScheduler scheduler = registry.getScheduler();
        ControlStateMachine machine = (ControlStateMachine) registry.getMachine();
        Recorder handler = new Recorder();

        // Moves the machine to Working and then hands it the command.
        scheduler.setStateDeliverCommand(Working.class, "fetch", handler);
        handler.await(2);
        assertEquals(List.of("progress 0.5 on main", "result done:fetch on main"), handler.got);
        // managed returns the machine's own instance of a state class; the current state must be
        // that exact instance.
        assertSame(machine.managed(Working.class), machine.currentState);

        scheduler.deliverCommand("fail", handler); // to the current state
        // The thrown exception arrives through handleException, carrying its message.
        handler.await(3);
        assertEquals("error failed fail on main", handler.got.get(2));

        // a state hands the same command on: only the state it hands to answers
        scheduler.deliverCommand("hand on", handler);
        handler.await(4);
        assertEquals("result finished:hand on on main", handler.got.get(3));
        // The transition requested inside onCommand takes effect, leaving Finishing as the current
        // state.
        assertSame(machine.managed(Finishing.class), machine.currentState);
        // Working ran each command once and Finishing ran only the handed-on one.
        assertEquals(List.of("Working:fetch", "Working:fail", "Working:hand on", "Finishing:hand on"), ran);
    }

    @Test
    public void aNewCancelPreviousCommandDropsTheOneStillWaiting() throws Exception {
        AndroidScheduler scheduler = registry().getScheduler();
        // A fresh latch for this test; every Blocked command waits on it.
        gate = new CountDownLatch(1);
        Recorder handler = new Recorder();
        // No handler is given: "busy" only keeps the sequential thread occupied so the refreshes
        // have to queue.
        scheduler.setStateDeliverCommand(Blocked.class, "busy", null);
        scheduler.setStateDeliverCommand(Blocked.class, new Refresh(1), handler); // waits behind "busy"
        scheduler.setStateDeliverCommand(Blocked.class, new Refresh(2), handler); // cancels refresh1
        // Opening the gate lets "busy" finish. refresh2 then passes the already-open gate at once,
        // while refresh1 was dropped in the queue.
        gate.countDown();
        handler.await(1);
        // The short sleep gives refresh1 time to show up in ran if it had been kept.
        Thread.sleep(100);
        assertEquals(List.of("Blocked:busy", "Blocked:refresh2"), ran);
    }
}
