package androidx.browser.trusted;

import android.app.Application;

import com.quatador.mobile.platform.phoenix.core.AuthManager;
import com.quatador.mobile.platform.phoenix.core.Phoenix;

/**
 * The sign-in library's deferred steps, chosen by id: 14 runs an account removal's confirmed
 * continuation, 15 refreshes the app instance account at start-up.
 */
public final class SignInDeferredStep implements Runnable {

    private final Object target;
    private final Object argument;
    private final int id;

    public SignInDeferredStep(Object target, Object argument, int id) {
        this.target = target;
        this.argument = argument;
        this.id = id;
    }

    @Override
    public void run() {
        if (id == 14) {
            ((Runnable) argument).run();
        } else {
            Phoenix.refreshAppInstanceAccount((Application) target, (AuthManager) argument);
        }
    }
}
