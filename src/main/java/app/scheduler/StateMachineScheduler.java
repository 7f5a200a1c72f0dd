/*
 * Schedules commands onto the states of a control state machine. The public entry points pass a
 * null fromState to scheduleCommand, which checks its arguments and then submits a CommandTask,
 * either on the main looper or under this object's lock. Commands whose class carries @Parallel go
 * to a two-thread pool. All others go to one thread that runs them in submission order. A class
 * with @CancelPrevious also cancels the last pending command of the same class.
 */
package app.scheduler;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.strings.StringHelper;

import com.bumptech.glide.load.engine.ControlStateMachine;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import labrom.stateside.noandr.ASystem;
import labrom.stateside.noandr.CancelPrevious;
import labrom.stateside.noandr.Commands;
import labrom.stateside.noandr.ControlState;
import labrom.stateside.noandr.Parallel;
import labrom.stateside.rt.AndroidScheduler;
import labrom.stateside.rt.ResultHandler;

public class StateMachineScheduler implements AndroidScheduler, CommandScheduler {

    public final ControlStateMachine machine;
    public final ASystem system;
    public final StateMachineScheduler.SchedulerCallback callback;
    public final Handler mainHandler;
    // 并行命令使用的两线程池
    public final ExecutorService backgroundPool = Executors.newFixedThreadPool(2, new ThreadFactory() {
        int count = 0;
        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, StringHelper.newBuilder("Stateside-Background-")
                    .append(++count).toString());
        }
    });
    // 顺序执行命令的单线程池
    public final ExecutorService sequentialPool = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "Stateside-Background-0");
        }
    });

    public static class CommandFuture implements Future<Object> {

        public Future<?> previous;
        public final Future<Object> current;

        public CommandFuture(Future<?> previous, Future<Object> current) {
            this.previous = previous;
            this.current = current;
            clearIfDone();
        }

        public final void clearIfDone() {
            if (previous != null && (previous.isCancelled() || previous.isDone())) {
                previous = null;
            }
        }

        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            clearIfDone();
            // The && short-circuits: if cancelling the previous command returns false, the current
            // one is not cancelled and false is returned.
            return (previous != null ? previous.cancel(mayInterruptIfRunning) : true) && current.cancel(mayInterruptIfRunning);
        }

        @Override
        public Object get() throws InterruptedException, ExecutionException {
            return current.get();
        }

        @Override
        public Object get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
            return current.get(timeout, unit);
        }

        @Override
        public boolean isCancelled() {
            clearIfDone();
            // Reports cancelled only when the previous command, if still held, and the current one
            // are both cancelled; isDone combines them the same way.
            return (previous != null ? previous.isCancelled() : true) && current.isCancelled();
        }

        @Override
        public boolean isDone() {
            clearIfDone();
            return (previous != null ? previous.isDone() : true) && current.isDone();
        }
    }

    // 按命令类型记录可取消的任务
    public final Map<Class<?>, CommandFuture> cancellableTasks = new HashMap<>();

    public interface SchedulerCallback {
    }

    public StateMachineScheduler(ControlStateMachine machine, ASystem system, boolean useMainHandler) {
        this.machine = machine;
        this.system = system;
        // This callback is handed to every CommandTask as its hook, which must be non-null when
        // the task runs.
        this.callback = new DefaultSchedulerCallback(this);
        if (useMainHandler) {
            this.mainHandler = new Handler(Looper.getMainLooper());
        } else {
            // Without a main handler, scheduleCommand always submits on the calling thread under
            // this object's lock.
            this.mainHandler = null;
        }
    }

    public final <T> void scheduleCommand(final ControlState fromState, final ControlState toState, final Object command, final ResultDispatcher<T> resultHandler) {
        // Both checks run on the caller's thread, so a null target or command throws before
        // anything is posted or submitted.
        Objects.requireNonNull(toState, "Target ControlState object is null!");
        Objects.requireNonNull(command, "Command object is null!");
        Log.v("stateside", String.format(
                "Scheduling command [%s] on target control state [%s]", command, toState));
        Runnable sendCommand = new Runnable() {
            @Override
            public void run() {
                final Class<?> commandClass = command.getClass();
                Parallel parallel = commandClass.getAnnotation(Parallel.class);
                final CancelPrevious cancelPrevious = commandClass.getAnnotation(CancelPrevious.class);
                Future<Object> commandFuture;
                if (parallel != null) {
                    commandFuture = backgroundPool.submit(new CommandTask(machine, StateMachineScheduler.this, callback, system, fromState, toState, command, resultHandler));
                } else {
                    commandFuture = sequentialPool.submit(new CommandTask(machine, StateMachineScheduler.this, callback, system, fromState, toState, command, resultHandler));
                }
                if (cancelPrevious != null) {
                    CommandFuture prevFuture = cancellableTasks.get(commandClass);
                    if (prevFuture != null) {
                        // cancel(false) stops a command that has not started but does not
                        // interrupt one already running. After a successful cancel, the replaced
                        // future reports cancelled, so the new CommandFuture's constructor drops
                        // it at once and the chain stays one deep.
                        prevFuture.cancel(false);
                    }
                    cancellableTasks.put(commandClass, new CommandFuture(prevFuture, commandFuture));
                }
            }
        };
        if (mainHandler == null || Thread.currentThread() == mainHandler.getLooper().getThread()) {
            synchronized (this) {
                // 如果调度线程是主线程或没有主线程，让机器像单线程一样运转
                sendCommand.run();
            }
        } else {
            // From any other thread the submission is deferred to the main looper, so it happens
            // after this method returns.
            mainHandler.post(sendCommand);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> void deliverCommand(final Object command, final ResultHandler<T> resultHandler) {
        ResultDispatcher<T> resultDispatcher = resultHandler==null?null:new ResultDispatcher<T>(resultHandler);
        // The target is the state that is current at scheduling time, not when the task runs; a
        // null current state fails the null check in scheduleCommand.
        scheduleCommand(null, (ControlState) machine.currentState, command, resultDispatcher);
    }

    /**
     * 以通用命令{@link Commands#GENERIC}切换到指定的控制状态
     */
    @Override
    public void setState(Class<? extends ControlState> toStateClass) {
        // No result dispatcher is given, so the generic command's result is not delivered
        // anywhere.
        scheduleCommand(null, machine.managed(toStateClass), Commands.GENERIC, null);
    }

    @Override
    public <T> void setStateDeliverCommand(Class<? extends ControlState> toStateClass, final Object command, final ResultHandler<T> resultHandler) {
        ResultDispatcher<T> resultDispatcher = resultHandler==null?null:new ResultDispatcher<T>(resultHandler);
        scheduleCommand(null, machine.managed(toStateClass), command, resultDispatcher);
    }

    @Override
    public void setState(ControlState toState) {
        scheduleCommand(null, toState, Commands.GENERIC, null);
    }

    @Override
    public <T> void setStateDeliverCommand(ControlState toState, final Object command, final ResultHandler<T> resultHandler) {
        ResultDispatcher<T> resultDispatcher = resultHandler == null?null:new ResultDispatcher<T>(resultHandler);
        scheduleCommand(null, toState, command, resultDispatcher);
    }

}
