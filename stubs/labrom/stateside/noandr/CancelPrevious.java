// Stand-in for the state-machine library labrom.stateside, which no registry serves: only the members
// that the program calls. States are ControlState singletons per machine; commands are delivered to
// the target state by the program's own scheduler (app.scheduler.StateMachineScheduler).
package labrom.stateside.noandr;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** A new command of an annotated class cancels the one of that class still pending. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface CancelPrevious {
}
