/*
 * Empty callback; the constructor ignores the scheduler it receives.
 */
package app.scheduler;

public class DefaultSchedulerCallback implements StateMachineScheduler.SchedulerCallback {

    public DefaultSchedulerCallback(StateMachineScheduler stateMachineScheduler) {

    }

}
