package com.quatador.mobile.platform.phoenix.core;

/**
 * The host of the sidebar account list: told when an account was picked and when the list
 * should be hidden.
 */
public interface AccountSwitcherListener {
    void onTapAccount();

    void hideView();
}
