/*
 * Delivers a command's result to its result handler when run on the main looper.
 */
package app.scheduler;

import android.util.Log;

import app.strings.StringHelper;

public class ResultTask implements Runnable {
    public final ResultDispatcher handler;
    public final Object result;
    public ResultTask(ResultDispatcher handler, Object result) {
        this.handler = handler;
        this.result = result;
    }
    @SuppressWarnings("unchecked")
    @Override
    public void run() {
        try {
            handler.resultHandler.handleResult(result);
        } catch (ClassCastException e) {
            // A handler typed for a different result class fails here with ClassCastException. The
            // actual class is logged and the exception is rethrown.
            Log.e("stateside", StringHelper.newBuilder("Result was of wrong type ")
                    .append(result.getClass().getName()).toString());
            throw e;
        }
    }
}
