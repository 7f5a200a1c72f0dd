// Stand-in for the state-machine library labrom.stateside, which no registry serves: only the members
// that the program calls. States are ControlState singletons per machine; commands are delivered to
// the target state by the program's own scheduler (app.scheduler.StateMachineScheduler).
package labrom.stateside.noandr;

/** The command a state receives when the machine moves to it without another command. */
public class TransitionCommand {
    public final ControlState from;

    public TransitionCommand(ControlState from) {
        this.from = from;
    }

    @Override
    public String toString() {
        return "TransitionCommand from " + from;
    }
}
