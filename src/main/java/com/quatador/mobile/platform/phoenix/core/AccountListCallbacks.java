/*
 * Callbacks through which an account list reports taps on accounts, their info and key, sign-in
 * and management, and shows or hides a progress dialog.
 */
package com.quatador.mobile.platform.phoenix.core;

public interface AccountListCallbacks {
     void dismissProgressDialog();

     void onTapAccount(IAccount iAccount);

     void onTapAccountInfo(IAccount iAccount);

     void onTapAccountKey(IAccount iAccount);

     void onTapInvalidAccount(String str);

     void onTapManageAccount();

     void onTapSignIn();

     void showProgressDialog();
}
