package com.yahoo.mobile.client.android.livechat.ui;

import android.view.View;
import android.view.ViewGroup;

import com.yahoo.mobile.client.android.livechat.core.user.UserInfo;

/**
 * A room widget's UI (favor, cheers, check-in) that ChatFragment places in its page, turns on and
 * off with the page's life cycle, and tells about the signed-in user.
 */
public interface IUiPresenter {

    /**
     * What a presenter asks of its host.
     */
    interface IPresenterController {
        /**
         * The widget needs a signed-in user for the action just tried.
         */
        void requestUserLogin();
    }

    View inflateView(ViewGroup parent);

    void setEnabled(boolean enabled);

    void setPresenterController(IPresenterController controller);

    void onUserLogin(UserInfo userInfo);

    /**
     * Stops the presenter for good; it is not used again.
     */
    void abort();
}
