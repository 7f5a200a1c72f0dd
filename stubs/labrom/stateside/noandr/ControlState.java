// Stand-in for the state-machine library labrom.stateside, which no registry serves: only the members
// that the program calls. States are ControlState singletons per machine; commands are delivered to
// the target state by the program's own scheduler (app.scheduler.StateMachineScheduler).
package labrom.stateside.noandr;

/** A state of a machine; it handles the commands delivered to it. */
public abstract class ControlState {
    /** Handles a command; the result goes to the command's result handler. */
    public Object onCommand(Object command, CommandExecution execution) throws Exception {
        return null;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName();
    }
}
