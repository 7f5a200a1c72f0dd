package app.scheduler;

/**
 * A scheduler that a command task can hand follow-up commands to.
 */
public interface Scheduler2 {
}
