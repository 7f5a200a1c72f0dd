// Stand-in for the state-machine library labrom.stateside, which no registry serves: only the members
// that the program calls. States are ControlState singletons per machine; commands are delivered to
// the target state by the program's own scheduler (app.scheduler.StateMachineScheduler).
package labrom.stateside.noandr;

/** A state machine: one current state among its managed states. */
public abstract class Machine {
    /** The instance of the state class that this machine manages (made on first use). */
    public abstract ControlState managed(Class<? extends ControlState> stateClass);
}
