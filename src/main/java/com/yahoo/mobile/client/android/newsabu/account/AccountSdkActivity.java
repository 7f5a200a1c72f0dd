/*
 * Hosts one account SDK screen (sign-in, sign-up or account management) picked by an int extra,
 * then closes itself when that screen returns. The static launchers build the intent, `onCreate`
 * reads the request kind and starts the matching SDK screen for a result, and `onActivityResult`
 * handles the outcome. A successful sign-in passes the returned username to
 * `HomerunAccountManager`. Account-management results are only logged. Every result, and any
 * unknown request kind, ends in `finish()`.
 */
package com.yahoo.mobile.client.android.newsabu.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import app.strings.StringHelper;

import com.quatador.mobile.platform.phoenix.core.Auth;
import com.quatador.mobile.platform.phoenix.core.IntentBuilder;
import com.yahoo.mobile.common.util.NewsLog;

import java.util.ArrayList;

/**
 * Common entry screen for Account SDK: full-screen login UI, Signup UI, account manager, etc.
 *
 */
public class AccountSdkActivity extends AppCompatActivity {

    private static final String TAG = "AccountSdkActivity";

    /**
     * Extra key for the request kind. When it is absent, `onCreate` reads the default -1, matches
     * no case and finishes at once.
     */
    private static final String EXTRA_REQ = "req";

    /**
     * These values are both the `EXTRA_REQ` payload and the request codes given to
     * `startActivityForResult`, so they must stay distinct for `onActivityResult` to tell the
     * screens apart.
     */
    private static final int REQUEST_SIGN_IN = 1;
    private static final int REQUEST_SIGN_UP = 2;
    private static final int REQUEST_MANAGE_ACCOUNTS = 3;

    // extra params
    private static final String EXTRA_USERNAME = "username"; // in REQUEST_SIGN_IN
    /**
     * `EXTRA_USERNAME` is also the key that `onActivityResult` reads from the sign-in result data.
     */
    private static final String EXTRA_SPEC_ID = "spec_id";   // in REQUEST_SIGN_UP

    /**
     * Shared singleton; its `onSignInScreenResultOk` uses the SDK manager that `init` sets up.
     */
    private HomerunAccountManager accountManager = HomerunAccountManager.getInstance();

    /**
     * `FLAG_ACTIVITY_NEW_TASK` lets a non-Activity context, such as the Application that
     * `HomerunAccountManager` holds, start this screen. A null `userName` is stored as a null
     * extra, and `startSignIn` then skips the hint.
     */
    public static void launchToSignIn(@NonNull Context context, @Nullable String userName) {
        Intent intent = new Intent(context, AccountSdkActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXTRA_REQ, REQUEST_SIGN_IN);
        intent.putExtra(EXTRA_USERNAME, userName);
        context.startActivity(intent);
    }

    /**
     * Same pattern as sign-in; a null `specId` means `startSignUp` leaves the SDK's spec unset.
     */
    public static void launchToSignUp(@NonNull Context context, @Nullable String specId) {
        Intent intent = new Intent(context, AccountSdkActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXTRA_REQ, REQUEST_SIGN_UP);
        intent.putExtra(EXTRA_SPEC_ID, specId);
        context.startActivity(intent);
    }

    public static void launchManageAccounts(@NonNull Context context) {
        Intent intent = new Intent(context, AccountSdkActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXTRA_REQ, REQUEST_MANAGE_ACCOUNTS);
        context.startActivity(intent);
    }

    /**
     * The result comes back under `REQUEST_MANAGE_ACCOUNTS`, where only the added and removed
     * account counts are logged.
     */
    private void startManageAccounts() {
        Intent intent = new IntentBuilder.ManageAccountsActivityIntent()
                .enableDismissOnAddAccount()
                .build(this);
        startActivityForResult(intent, REQUEST_MANAGE_ACCOUNTS);

    }

    /**
     * Reads the hint from the intent that launched this activity, not from a saved state bundle.
     */
    private void startSignIn() {
        String username = getIntent().getStringExtra(EXTRA_USERNAME);
        Auth.SignIn config = new Auth.SignIn();
        if (username != null) {
            config.setLoginHint(username); // will prefill the username
        }
        Intent intent = config.build(this);
        startActivityForResult(intent, REQUEST_SIGN_IN);
    }

    private void startSignUp() {
        String specId = getIntent().getStringExtra(EXTRA_SPEC_ID);
        Auth.SignUp config = new Auth.SignUp();
        if (specId != null) {
            config.setSpecId(specId);
        }
        Intent intent = config.build(this);
        startActivityForResult(intent, REQUEST_SIGN_UP);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // handle request
        int req = getIntent().getIntExtra(EXTRA_REQ, -1);
        // Each branch starts an SDK screen for a result, so this activity stays open until
        // `onActivityResult` runs.
        switch (req) {
            case REQUEST_SIGN_IN:
                startSignIn();
                break;
            case REQUEST_SIGN_UP:
                startSignUp();
                break;
            case REQUEST_MANAGE_ACCOUNTS:
                startManageAccounts();
                break;
            default:
                // Closes immediately when no known request was passed.
                finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Sign-up results match neither branch below and fall straight through to `finish()`.
        super.onActivityResult(requestCode, resultCode, data);

        // Sign-in screen
        if (REQUEST_SIGN_IN == requestCode) {
            if (resultCode == RESULT_OK) {
                // user is logged in
                String username = data.getStringExtra(EXTRA_USERNAME);
                TaggedLogger.logConcatenated("onActivityResult: login OK username: ", username, TAG);
                // The manager logs out any different previous user and logs in this account if the
                // SDK reports it active.
                accountManager.onSignInScreenResultOk(username);
            } else if (resultCode == 9001) {
                // Only logged; the signed-in state does not change for this result code.
                NewsLog.d(TAG, "onActivityResult: login ERROR");
            } else if (resultCode == RESULT_CANCELED) {
                NewsLog.d(TAG, "onActivityResult: login CANCELED");
            }

            // Accounts management
        } else if (REQUEST_MANAGE_ACCOUNTS == requestCode) {
            // The SDK returns both lists under fixed keys; only their sizes are used here.
            if (resultCode == RESULT_OK) {
                ArrayList<String> addedAccounts = data.getStringArrayListExtra("added_accounts_list");
                ArrayList<String> removedAccounts = data.getStringArrayListExtra("removed_accounts_list");
                if (!addedAccounts.isEmpty()) {
                    NewsLog.d(TAG, StringHelper.newBuilder("onActivityResult: addedAccounts ").append(addedAccounts.size()).toString());
                }
                if (!removedAccounts.isEmpty()) {
                    NewsLog.d(TAG, StringHelper.newBuilder("onActivityResult: removedAccounts ").append(removedAccounts.size()).toString());
                }
            }
        }
        // Runs for every request code and result, so this host never outlives the SDK screen it
        // started.
        finish();
    }
}
