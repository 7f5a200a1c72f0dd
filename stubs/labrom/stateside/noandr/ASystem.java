// Stand-in for the state-machine library labrom.stateside, which no registry serves: only the members
// that the program calls. States are ControlState singletons per machine; commands are delivered to
// the target state by the program's own scheduler (app.scheduler.StateMachineScheduler).
package labrom.stateside.noandr;

/** The components that the states of a machine share. */
public interface ASystem {
    /** The registered component that is an instance of the type, or null. */
    <T> T get(Class<T> type);
}
