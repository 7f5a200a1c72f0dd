// Stand-in for the state-machine library labrom.stateside, which no registry serves: only the members
// that the program calls. States are ControlState singletons per machine; commands are delivered to
// the target state by the program's own scheduler (app.scheduler.StateMachineScheduler).
package labrom.stateside.rt;

/** Receives, on the main thread, the result, progress or failure of a delivered command. */
public interface ResultHandler<T> {
    void handleResult(T result);

    void handleProgress(float progress);

    void handleException(Exception error);
}
