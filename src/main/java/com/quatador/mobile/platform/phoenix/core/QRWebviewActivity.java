package com.quatador.mobile.platform.phoenix.core;

/**
 * Web view for approving a QR sign-in: loads the confirmation page that the QR flow built and
 * passed in {@link #KEY_QRAR_URL}.
 */
public class QRWebviewActivity extends BaseWebViewActivity {

    public static final String KEY_QRAR_URL = "com.quatador.mobile.platform.phoenix.core.QRWebviewActivity.qrarUrl";

    @Override
    public String getUrl() {
        return getIntent().getStringExtra(KEY_QRAR_URL);
    }

    @Override
    public String getScreenName() {
        return "QRWebviewActivity";
    }
}
