/*
 * Delivers one progress value to a dispatcher's result handler when run on the main looper;
 * exceptions from the handler propagate.
 */
package app.scheduler;

public class ProgressTask implements Runnable {
    public final ResultDispatcher handler;
    public final float progress;
    public ProgressTask(ResultDispatcher handler, float progress) {
        this.handler = handler;
        this.progress = progress;
    }
    @SuppressWarnings("unchecked")
    @Override
    public void run() {
        handler.resultHandler.handleProgress(progress);
    }
}
