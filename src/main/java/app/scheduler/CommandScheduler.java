package app.scheduler;

/**
 * A scheduler of state-machine commands; commands running in a {@link CommandTask} reach their
 * scheduler through it to request the next transition.
 */
public interface CommandScheduler {
}
