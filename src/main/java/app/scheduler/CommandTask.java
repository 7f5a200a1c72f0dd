/*
 * Runs one command against a control state on a scheduler thread and reports back on the main
 * looper. call drops the command if the machine has left fromState or has no current state.
 * Otherwise it moves the machine to toState if needed and passes the command to toState.onCommand,
 * with this task as the execution context. Through that context the state can publish progress or
 * request follow-up commands, which are scheduled with this task's toState as their fromState.
 */
package app.scheduler;

import android.util.Log;

import com.bumptech.glide.load.engine.ControlStateMachine;

import java.util.Objects;
import java.util.concurrent.Callable;

import labrom.stateside.noandr.ASystem;
import labrom.stateside.noandr.CommandExecution;
import labrom.stateside.noandr.ControlState;
import labrom.stateside.noandr.TransitionCommand;

public class CommandTask<T> implements Callable<T>, CommandExecution {

    public final ControlStateMachine machine;
    public final StateMachineScheduler.SchedulerCallback hook;
    public final ASystem system;
    public final ControlState fromState;
    public final ControlState toState;
    public final Object command;
    public final ResultDispatcher<T> resultHandler;
    public CommandScheduler scheduler;
    /**
     * Set by requestTransitionTo when the forwarded command equals this task's own; call then
     * leaves result delivery to the forwarded task.
     */
    public boolean commandMatched;

    public CommandTask(ControlStateMachine machine,CommandScheduler scheduler, StateMachineScheduler.SchedulerCallback hook, ASystem system, ControlState fromState, ControlState toState, Object command, ResultDispatcher<T> resultHandler) {
        this.machine = machine;
        this.hook = hook;
        this.scheduler=scheduler;
        this.system=system;
        this.fromState = fromState;
        this.toState = toState;
        this.command = command;
        this.resultHandler = resultHandler;
    }

    @SuppressWarnings("unchecked")
    @Override
    public T call() throws Exception {
        ControlState prevState = null;
        // 命令生成后状态机可能已转换到其他控制状态，此时取消该命令
        if (fromState != null && machine.isDifferentState(fromState)) {
            Log.i("stateside", String.format(
                    "Machine was already transitioned to control state [%s], cancelling transition from [%s] to [%s] and command [%s]",
                    machine.currentState, fromState, toState, command));
            return null;
        } else if (machine.currentState == null) {
            Log.e("stateside", String.format(
                    "Current control state is null, not delivering command [%s]", command));
            return null;
        } else if (machine.isDifferentState(toState)) {
            // 在我们执行命令之前转换到正确的控制状态
            prevState = (ControlState) machine.currentState;
            // The move happens before onCommand, so the state receives the command while it is
            // current.
            machine.moveTo(toState);
            Log.i("stateside", String.format(
                    "Machine was transitioned from control state [%s] to [%s]", prevState, toState));
        }

        // Fails with NullPointerException before the command runs if the scheduler supplied no
        // callback.
        Objects.requireNonNull(hook);
        try {
            Object result;
            try {
                result = toState.onCommand(command, this);
            } catch (Exception e) {
                // The exception is both posted to the handler and rethrown, so the task's Future
                // completes exceptionally.
                if (e instanceof ClassCastException) {
                    Log.e("stateside", "ClassCastException, a possible cause is an unexpected command type, actual command type is " + command.getClass().getName());
                }
                if (resultHandler != null)
                    resultHandler.mainHandler.post(new ExceptionTask(resultHandler, e));
                throw e;
            }

            // When requestTransitionTo forwarded this same command during onCommand, the flag is
            // already true here and no ResultTask is posted.
            if (resultHandler != null && !commandMatched)
                resultHandler.mainHandler.post(new ResultTask(resultHandler, result));
            return (T) result;
        } finally {
            Objects.requireNonNull(hook);
        }
    }

    @Override
    public ASystem getSystem() {
        return system;
    }

    @Override
    public void publishProgress(float progress) {
        if (resultHandler != null)
            resultHandler.mainHandler.post(new ProgressTask(resultHandler, progress));
    }

    @Override
    public void requestTransitionTo(Class<? extends ControlState> stateClass) {
        // Passing no command makes the four-argument overload build a TransitionCommand and
        // forward no result handler.
        requestTransitionTo(machine.managed(stateClass), null);
    }

    @Override
    public void requestTransitionTo(ControlState state) {
        requestTransitionTo(state, null);
    }

    @Override
    public void requestTransitionTo(Class<? extends ControlState> stateClass, Object command) {
        requestTransitionTo(machine.managed(stateClass), command);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void requestTransitionTo(ControlState state, Object requestedCommand) {
        // 如果没有命令，生成一个转换命令
        Object command = requestedCommand == null ? new TransitionCommand(toState) : requestedCommand;
        // 只有指定了命令时才转发结果处理器
        ResultDispatcher resultHandler = requestedCommand != null ? this.resultHandler : null;
        // 若转发的是同一命令，本任务不再投递结果
        if (command.equals(this.command)) {
            commandMatched = true;
        }

        ((StateMachineScheduler) scheduler).scheduleCommand(toState, state, command, resultHandler);
    }

}
