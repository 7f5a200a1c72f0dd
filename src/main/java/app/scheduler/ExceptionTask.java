/*
 * Delivers a command's exception to its result handler when run on the main looper.
 */
package app.scheduler;

public class ExceptionTask implements Runnable {
    public final ResultDispatcher handler;
    public final Exception error;
    public ExceptionTask(ResultDispatcher handler, Exception e) {
        this.handler = handler;
        this.error = e;
    }
    @SuppressWarnings("unchecked")
    @Override
    public void run() {
        // Exceptions thrown by the handler are swallowed here, unlike in ResultTask.
        try {
            handler.resultHandler.handleException(error);
        } catch (Exception e) {
            // Nothing to do
        }
    }
}
