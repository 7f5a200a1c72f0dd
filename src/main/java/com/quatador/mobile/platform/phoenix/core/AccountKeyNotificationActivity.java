package com.quatador.mobile.platform.phoenix.core;

import android.os.Bundle;

/**
 * The account key prompt opened from a push: the account authorization page at the path the push
 * named.
 */
public class AccountKeyNotificationActivity extends AccountKeyActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mAuthPath = getIntent().getStringExtra("path");
        super.onCreate(savedInstanceState);
    }

    @Override
    public String getScreenName() {
        return "AccountKeyNotificationActivity";
    }
}
