// Stand-in for the state-machine library labrom.stateside, which no registry serves: only the members
// that the program calls. States are ControlState singletons per machine; commands are delivered to
// the target state by the program's own scheduler (app.scheduler.StateMachineScheduler).
package labrom.stateside.rt;

import labrom.stateside.noandr.ControlState;

/** Delivers commands to the states of a machine. */
public interface AndroidScheduler {
    <T> void deliverCommand(Object command, ResultHandler<T> resultHandler);

    void setState(Class<? extends ControlState> toStateClass);

    <T> void setStateDeliverCommand(Class<? extends ControlState> toStateClass, Object command, ResultHandler<T> resultHandler);

    void setState(ControlState toState);

    <T> void setStateDeliverCommand(ControlState toState, Object command, ResultHandler<T> resultHandler);
}
