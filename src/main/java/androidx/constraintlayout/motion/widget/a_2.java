package androidx.constraintlayout.motion.widget;

import com.quatador.mobile.platform.phoenix.core.AccountRevokeCallback;
import com.quatador.mobile.platform.phoenix.core.CookieRefreshCallback;
import com.quatador.mobile.platform.phoenix.core.ManageAccountsActivity;

/**
 * The sign-in library's UI-thread steps, chosen by id: 15 loads the page whose cookies were just
 * refreshed, 16 runs a revoke's confirmed continuation, 17 shows a re-enabled account.
 */
public final class a_2 implements Runnable {

    private final Object target;
    private final Object argument;
    private final int id;

    public a_2(Object target, Object argument, int id) {
        this.target = target;
        this.argument = argument;
        this.id = id;
    }

    @Override
    public void run() {
        switch (id) {
            case 15:
                ((CookieRefreshCallback) target).webViewClient.activity.loadUrl((String) argument);
                return;
            case 16:
                ((Runnable) argument).run();
                return;
            default:
                ManageAccountsActivity owner = ((ManageAccountsActivity.ToggleCallback) target).owner;
                owner.safeDismissProgressDialog();
                owner.mAdapter.refresh();
        }
    }
}
