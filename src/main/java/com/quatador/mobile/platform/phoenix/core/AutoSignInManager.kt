/*
 * Chooses an account to become current when none is set, and arranges the auto sign-in dialog that
 * announces it. autoSetCurrentAccountIfIsEmpty picks the most recently active account, stores it
 * through CurrentAccount and raises the shared shouldShowAutoSignInMessage flag. It then either
 * shows the message at once or leaves it for autoSignInMessageCheck, which later reads a username
 * from the package-named preferences and posts a ShowMessageTask to the UI thread.
 * showAutoSignInMessage gates the display on the tracked top activity and the lifecycle state, and
 * showMessage builds the fragment's arguments and display time. The dialog's onResume clears the
 * flag.
 */
package com.quatador.mobile.platform.phoenix.core

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.text.TextUtils

import androidx.fragment.app.FragmentActivity

import com.yahoo.mobile.client.share.util.UiThreadUtils

import java.util.concurrent.atomic.AtomicBoolean

object AutoSignInManager {
    // Whether the auto sign-in message should be shown after the current account was set automatically.
    var shouldShowAutoSignInMessage = AtomicBoolean(false)

    @JvmStatic
    fun autoSetCurrentAccountIfIsEmpty(context: Context, isShowSignInMessage: Boolean) {
        val currentUserName = CurrentAccount.get(context)
        // for set new account as current account.
        if (context.resources.getBoolean(R.bool.enable_auto_pick_current_account) && TextUtils.isEmpty(currentUserName)) {
            val authManager = AuthManager.getInstance(context) as AuthManager
            val allAccounts = authManager.allAccounts
            // Active accounts are sorted by negated latest-active time, so the newest comes first,
            // and ties are broken by display name. For example, timestamps 500 and 900 become keys
            // -500 and -900, so the account at 900 wins. No active accounts gives null.
            val newCurrentAccount = allAccounts.toList()
                .filter { it.isActive }
                .sortedWith(
                    compareBy(
                        { it as PhoenixAccount
                          val timestamp = it.accountManager.getUserData(it.account, "account_latest_active_timestamp")
                          var latestActiveTime = 0L
                          try {
                              latestActiveTime = timestamp.toLong()
                          } catch (e: NumberFormatException) {
                              // missing or malformed timestamp counts as 0
                          }
                          -latestActiveTime
                        },
                        { it.displayName }
                 ))
                .firstOrNull()
            if (newCurrentAccount != null) {
                // set current account to be the new currentaccount.
                CurrentAccount.set(context, newCurrentAccount.userName)
                // fire event to indicate current account is set.
                AnalyticsTracker.getInstance().logEvent("phnx_auto_sign_in_current_account_set", null)
                val ssoManager = authManager.lifecycleObserver.ssoManager
                val updatedCurrentUserName = CurrentAccount.get(context)
                // The flag stays false when the chosen name matches the SSO manager's username, so
                // no message is raised for that account.
                shouldShowAutoSignInMessage.set(!TextUtils.isEmpty(updatedCurrentUserName) && updatedCurrentUserName != ssoManager.username)
                // When this is false, the raised flag lets autoSignInMessageCheck show the message
                // later.
                if (isShowSignInMessage) {
                    showAutoSignInMessage(context, newCurrentAccount)
                }
            }
        }
    }

    @JvmStatic
    fun showAutoSignInMessage(context: Context, account: IAccount) {
        val authManager = AuthManager.getInstance(context) as AuthManager
        val currentTopActivity = authManager.activityTracker.activity
        // The message is shown only when a top activity is tracked, it is not AppLockActivity, its
        // intent has not set DEFER_SIGNIN_PROMPT, and the observer reports the app as resumed.
        if (currentTopActivity != null && !(currentTopActivity is AppLockActivity) &&
            !currentTopActivity.intent.getBooleanExtra("DEFER_SIGNIN_PROMPT", false) &&
            authManager.lifecycleObserver.isResumed) {
                showMessage(currentTopActivity, account)
        }
    }

    @JvmStatic
    fun showMessage(currentTopActivity: Activity, account: IAccount) {
        val autoSignInDialogFragment = AutoSignInDialogFragment()
        Bundle().also {
            it.putString(AutoSignInDialogFragment.DISPLAY_USERNAME_KEY, account.userName)
            it.putString(AutoSignInDialogFragment.DISPLAY_IMAGE_URI_KEY, account.imageUri)
            autoSignInDialogFragment.arguments = it
        }
        try {
            // A top activity that is not a FragmentActivity throws here; the catch below only logs
            // an event and no dialog appears.
            val supportFragmentManager = (currentTopActivity as FragmentActivity).supportFragmentManager
            val domainConfig = PhoenixRemoteConfigManager.getInstance(currentTopActivity).domainConfig
            // In case of null domain config, default to 10 seconds
            val displayDialogInSeconds = domainConfig?.optInt("auto_sign_in_dialog_display_time_in_seconds", 10) ?: 10
            autoSignInDialogFragment.show(supportFragmentManager, "AutoSignInDialogFragment", displayDialogInSeconds * 1000L)
        } catch (e: ClassCastException) {
            AnalyticsTracker.getInstance().logEvent("phnx_auto_sign_in_class_cast_error", null)
        }
    }

    fun autoSignInMessageCheck(mAppContext: Context) {
        // Does nothing unless a previous auto-selection raised the flag.
        if (shouldShowAutoSignInMessage.get()) {
            val sharedPreferences = mAppContext.getSharedPreferences(mAppContext.packageName, Context.MODE_PRIVATE)
            val username = sharedPreferences.getString("username", null)

            if (!TextUtils.isEmpty(username)) {
                val mAccountManager = AuthManager.getInstance(mAppContext)
                // The emptiness check above guarantees that username is not null here.
                val account = mAccountManager.getAccount(username!!)
                // Showing the dialog touches fragments, so the task is run on the UI thread.
                UiThreadUtils.runOnUiThread(ShowMessageTask(mAppContext, account))
            }
        }
    }
}
