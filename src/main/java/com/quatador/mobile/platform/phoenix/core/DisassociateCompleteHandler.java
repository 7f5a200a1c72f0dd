package com.quatador.mobile.platform.phoenix.core;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Finishes an account switch after the active account has been disassociated.
 */
public class DisassociateCompleteHandler implements OnDisassociateCompleteListener {
    public final View view;
    public final AccountSwitcherAdapter.InactiveAccountViewHolder holder;
    public final int position;

    /**
     * Ctor
     *
     * @param holder   pointer to account view holder
     * @param view     pointer to viewholder view
     * @param position position of the account in accounts list
     */
    public DisassociateCompleteHandler(AccountSwitcherAdapter.InactiveAccountViewHolder holder, View view, int position) {
        this.holder = holder;
        this.view = view;
        this.position = position;
    }

    @Override
    public void onError(int errorCode) {
        // The progress dialog is dismissed on every outcome, error or success.
        AccountSwitcherAdapter.InactiveAccountViewHolder.dismissProgressDialog(holder);

        // On 401 or 403 the tapped account is still picked; other errors are reported
        if (errorCode == 401 || errorCode == 403) {
            // UI work is posted to the main looper whichever thread delivers the callback.
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new AccountPickRunnable(holder, view, position, holder.account));
        } else {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new ErrorToastRunnable(view, 0));
        }
    }

    @Override
    public void onSuccess() {
        AccountSwitcherAdapter.InactiveAccountViewHolder.dismissProgressDialog(holder);
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new AccountPickRunnable(holder, view, position, holder.account));
    }
}
