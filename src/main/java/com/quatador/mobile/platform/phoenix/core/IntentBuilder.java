package com.quatador.mobile.platform.phoenix.core;

import android.content.Context;
import android.content.Intent;
import android.os.ResultReceiver;
import android.text.TextUtils;

import androidx.annotation.NonNull;

/**
 * Phoenix Activity Intent builder
 */
public class IntentBuilder {

    /**
     * Empty base shared by AccountKeyActivityIntent and QrActivityIntent; it adds no fields or
     * methods.
     */
    public static class ActivityIntentBase {
    }

    /**
     * build() only sets the target class. Extras put on the public intent field before or after
     * build() stay on the returned Intent, because the same instance is returned every time.
     */
    public static class SecurityActivityIntent {
        public Intent intent = new Intent();

        @NonNull
        public Intent build(@NonNull Context context) {
            intent.setClass(context, SecurityActivity.class);
            return intent;
        }
    }

    /**
       * Builder for the {@link AccountInfoActivity}
       * <p>
       * Use this builder to start AccountInfoActivity from your own applications or fragments.
       *
       * <h4>Steps to instantiate AccountInfoActivity :</h4>
       * <ol>
       * <li>Create an intent using the provided builder class {@link AccountInfoActivityIntent}.
       * <br><i>{@code
       *   new IntentBuilder.AccountInfoActivityIntent(<username>).build(<Context>)
       * }</i></li>
       * </ol>
     */
    public static class AccountInfoActivityIntent {
        /**
         * One Intent per builder: repeated build() calls mutate and return this same object.
         */
        public Intent intent = new Intent();
        public String username;

        /**
         * Rejects both null and "" through TextUtils.isEmpty, so build() always puts a non-empty
         * username.
         */
        public AccountInfoActivityIntent(@NonNull String username) {
            if (TextUtils.isEmpty(username)) {
                throw new IllegalArgumentException("Username cannot be null or empty");
            }
            this.username = username;
        }

        @NonNull
        public Intent build(@NonNull Context context) {
            // Any extras already placed on the public intent field are kept. setClass only fixes
            // the target component.
            intent.setClass(context, AccountInfoActivity.class);
            intent.putExtra("com.quatador.mobile.platform.phoenix.core_account_user_name", username);
            return intent;
        }
    }

    /**
     * Use this builder to launch ManageAccountsActivity. The activity's onCreate throws
     * UnsupportedOperationException unless the gate extra set in build() is present.
     */
    public static class ManageAccountsActivityIntent {
        public Intent intent = new Intent();

        public Intent build(Context context) {
            intent.setClass(context, ManageAccountsActivity.class);
            // ManageAccountsActivity.onCreate reads this flag on a fresh launch and refuses to
            // start without it.
            intent.putExtra("internal_launch_gate", true);
            return intent;
        }

        /**
         * Read in ManageAccountsActivity.onCreate. After a successful sign-in the activity then
         * calls finish().
         */
        public ManageAccountsActivityIntent enableDismissOnAddAccount() {
            intent.putExtra("dismiss_when_new_account_added", true);
            return this;
        }

        /**
         * The receiver gets send(9002, bundle with "username") each time an account is added or
         * enabled. If it is not set, those updates are skipped.
         */
        public ManageAccountsActivityIntent setResultReceiver(ResultReceiver resultReceiver) {
            intent.putExtra("com.quatador.mobile.platform.phoenix.core.ManageAccountsActivity.RESULT_RECEIVER_EXTRA", resultReceiver);
            return this;
        }
    }

    /**
     * Builder for the {@link AccountKeyActivity}
     *
     * <h4>Steps to instantiate AccountKeyActivity :</h4>
     * <ol>
     * <li>Create an intent using the provided builder class {@link AccountKeyActivityIntent}.
     * <br><i>{@code
     *   new AccountKeyActivityIntent(<username>).build(<Context>)
     * }</i></li>
     * </ol>
     * <b>Note</b> : Building throws a {@link PhoenixIntegrationException} if the account key module
     * is missing
     *
     */
    public static class AccountKeyActivityIntent extends ActivityIntentBase {
        public Intent intent = new Intent();
        public String username;

        /**
         * Same null/empty rule as the other username builders.
         */
        public AccountKeyActivityIntent(@NonNull String aUserName) {
            if (TextUtils.isEmpty(aUserName)) {
                throw new IllegalArgumentException("Username cannot be null or empty");
            }
            this.username = aUserName;
        }

        @NonNull
        public Intent build(@NonNull Context context) {
            try {
                // Never taken; lets the module-missing handler below compile
                if (false) {
                    throw new ClassNotFoundException();
                }
                // Reads a static of AccountKeyActivity so the class is referenced inside the try
                // before the intent is filled.
                String accountAuthorizationActivity = AccountKeyActivity.ACCOUNT_AUTHORIZATION_PATH;
                intent.setClass(context, AccountKeyActivity.class);
                // "userName" is the same key CommChannelActivityIntent uses, unlike the key used
                // by AccountInfoActivityIntent.
                intent.putExtra("userName", username);
            } catch (ClassNotFoundException ex) {
                // A missing class is reported as an integration error naming the module and the
                // matching readme section.
                throw new PhoenixIntegrationException(
                        PhoenixIntegrationException.PhoenixIntegrationExceptionTypes.YAK_MODULE_MISSING,
                        PhoenixIntegrationException.ReadMeDocSections.YAK_MODULE_SECTION);
            }
            return intent;
        }
    }

    /**
     * Builder for the {@link QRInternalLinkActivity}
     *
     * <h4>Steps to instantiate QRInternalLinkActivity :</h4>
     * <ol>
     * <li>Create an intent using the provided builder class {@link QrActivityIntent}.
     * <br><i>{@code
     *   new QrActivityIntent().build(<Context>)
     * }</i></li>
     * </ol>
     *
     */
    public static class QrActivityIntent extends ActivityIntentBase {
        public Intent intent = new Intent();

        @NonNull
        public Intent build(@NonNull Context context) {
            try {
                // Never taken; lets the module-missing handler below compile
                if (false) {
                    throw new ClassNotFoundException();
                }
                int qrInternalLinkRequestCode = QRInternalLinkActivity.REQUEST_CODE_OOB_QR_CODE;
                intent.setClass(context, QRInternalLinkActivity.class);
            } catch (ClassNotFoundException ex) {
                // Mirrors AccountKeyActivityIntent: a missing class becomes a
                // PhoenixIntegrationException for the QR module.
                throw new PhoenixIntegrationException(
                        PhoenixIntegrationException.PhoenixIntegrationExceptionTypes.QR_CORE_MODULE_MISSING,
                        PhoenixIntegrationException.ReadMeDocSections.QR_MODULE_SECTION);

            }
            return intent;
        }
    }

    /**
     * Builder for the {@link CommChannelActivity}
     *
     * <h4>Steps to instantiate CommChannelActivity :</h4>
     * <ol>
     * <li>Create an intent using the provided builder class {@link CommChannelActivityIntent}.
     * <br><i>{@code
     *   new CommChannelActivityIntent(<username>).build(<Context>)
     * }</i></li>
     * </ol>
     *
     */
    public static class CommChannelActivityIntent {

        /**
         * <ul>
         *  <li><b>PHONE</b> : To add a phone number to the respective account</li>
         *  <li><b>EMAIL</b> : To add an email to the respective account</li>
         *  <li><b>PHONE_VERIFY</b> : To verify a phone number for the respective account</li>
         *  <li><b>EMAIL_VERIFY</b> : To verify an email for the respective account</li>
         *  <li><b>EDIT_ALL</b> : To edit details for the respective account</li>
         * </ul>
         */
        public enum Channel {PHONE, EMAIL, PHONE_VERIFY, EMAIL_VERIFY, EDIT_ALL}

        public Intent intent = new Intent();
        public String username;
        public Channel channel;

        /**
         * Username must be non-empty. The channel is chosen separately through setCommChannel
         * before build().
         */
        public CommChannelActivityIntent(@NonNull String aUserName) {
            if (TextUtils.isEmpty(aUserName)) {
                throw new IllegalArgumentException("Username cannot be null or empty");
            }
            this.username = aUserName;
        }

        @NonNull
        public Intent build(@NonNull Context context) {
            // setClass and the username extra are applied before the channel is checked. When
            // build() throws, the shared intent is still left partly filled.
            intent.setClass(context, CommChannelActivity.class);
            intent.putExtra("userName", username);

            // Each Channel maps to exactly one comm_channel_path value. For example, PHONE_VERIFY
            // maps to "account/comm-channel/verify/phones".
            if (channel == Channel.EMAIL) {
                intent.putExtra("comm_channel_path",
                        "account/comm-channel/add/emails");
            } else if (channel == Channel.PHONE) {
                intent.putExtra("comm_channel_path",
                        "account/comm-channel/add/phones");
            } else if (channel == Channel.EMAIL_VERIFY) {
                intent.putExtra("comm_channel_path",
                        "account/comm-channel/verify/emails");
            } else if (channel == Channel.PHONE_VERIFY) {
                intent.putExtra("comm_channel_path",
                        "account/comm-channel/verify/phones");
            } else if (channel == Channel.EDIT_ALL) {
                intent.putExtra("comm_channel_path",
                        "account/comm-channel/refresh");
            } else {
                throw new IllegalArgumentException("Must specify comm channel through 'setCommChannel(<Channel>)'");
            }

            return intent;
        }

        @NonNull
        public CommChannelActivityIntent setCommChannel(@NonNull Channel channel) {
            this.channel = channel;
            return this;
        }
    }
}
