/*
 * Wraps a Kotlin no-argument function as a Runnable and, when run, passes it to one of two static
 * helpers picked by the selector.
 */
package app.webview.click;

import com.yahoo.mobile.client.android.abuwebbrowser.WebViewUtilKt;

import kotlin.jvm.functions.Function0;

public final class FunctionRunnable implements Runnable {
    public final int selector;
    public final Function0 function;

    public FunctionRunnable(Function0 function, int selector) {
        this.selector = selector;
        this.function = function;
    }

    @Override
    public final void run() {
        switch (this.selector) {
            case 0:
                WebViewUtilKt.invokeDone(this.function);
                return;
            // Any selector other than 0 uses invokeOnDone.
            default:
                WebViewUtilKt.invokeOnDone(this.function);
        }
    }
}
