/*
 * Pairs a ResultHandler with a main-looper Handler, so tasks posted through it run the callbacks
 * on the main thread.
 */
package app.scheduler;

import android.os.Handler;
import android.os.Looper;

import labrom.stateside.rt.ResultHandler;

public class ResultDispatcher<T> {

    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final ResultHandler<T> resultHandler;

    public ResultDispatcher(ResultHandler<T> resultHandler) {
        this.resultHandler = resultHandler;
    }
}
