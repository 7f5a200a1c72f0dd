// Stand-in for the state-machine library labrom.stateside, which no registry serves: only the members
// that the program calls. States are ControlState singletons per machine; commands are delivered to
// the target state by the program's own scheduler (app.scheduler.StateMachineScheduler).
package labrom.stateside.noandr;

/** What a state sees of the command it is running. */
public interface CommandExecution {
    ASystem getSystem();

    void publishProgress(float progress);

    void requestTransitionTo(Class<? extends ControlState> stateClass);

    void requestTransitionTo(ControlState state);

    void requestTransitionTo(Class<? extends ControlState> stateClass, Object command);

    void requestTransitionTo(ControlState state, Object command);
}
