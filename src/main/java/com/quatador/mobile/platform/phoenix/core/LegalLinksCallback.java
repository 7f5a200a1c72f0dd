package com.quatador.mobile.platform.phoenix.core;

import java.util.HashMap;

/**
 * Receives the legal links for {@link TermsAndPrivacyActivity}: {@code code} is the launch type
 * (100 terms, otherwise privacy).
 */
public class LegalLinksCallback implements LegalLinksTask.LinksCallback {

    public final TermsAndPrivacyActivity activity;
    public final int code;

    public LegalLinksCallback(TermsAndPrivacyActivity activity, int code) {
        this.activity = activity;
        this.code = code;
    }

    /**
     * 1 means no network, any other code a failed or unreadable response. Shown on the UI thread.
     */
    public void notifyError(final int errorCode) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("error_code", errorCode);
        AnalyticsTracker.getInstance().trackEvent("phnx_legal_link_retrieval_failure", map);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (errorCode == 1) {
                    AccountErrorHelper.showNoInternetDialog(activity, activity.getString(R.string.phoenix_no_internet_connection));
                } else {
                    AccountErrorHelper.showMessageDialog(activity, activity.getString(R.string.phoenix_try_again_error), true);
                }
            }
        });
    }
}
