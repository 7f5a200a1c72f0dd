package com.quatador.mobile.platform.phoenix.core

import android.content.Context
import android.content.pm.PackageManager
import android.text.TextUtils

import androidx.annotation.VisibleForTesting

import com.google.android.gms.common.wrappers.InstantApps
import com.quatador.mobile.platform.phoenix.utils.R

import java.util.regex.Pattern

/**
 * PhoenixPreconditions deals with all the exceptions and and checks that may happen when
 * Phoenix SDK is initiated.
 */
@OpenForTesting
object PhoenixPreconditions {

    /**
     * Each entry is a regex fragment that must match the start of the account type.
     */
    var acceptedAccountTypeRegexPattern_baseline: Iterable<String> = listOf("com.quatador.mobile.",
            "com.yahoo.mobile.")
    /**
     * Starts as the baseline. Only setRegexPatterns or a direct assignment changes it.
     */
    var acceptedAccountTypeRegexPattern: Iterable<String> = acceptedAccountTypeRegexPattern_baseline

    /**
     * checkConditions throws PHOENIX_INIT_SHOULD_BE_CALLED_FIRST while this is false.
     */
    var isPhoenixInitialized: Boolean = false

    /**
     * An additional list of delimited regex patterns may be set for checking account type
     * matches.
     *
     * The default and fallback is the baseline list of accepted account type patterns.
     *
     * Sample usage of setRegexPatterns
     *
     * PhoenixPreconditions.setRegexPatterns({BuildConfig.ACCOUNT_TYPE})
     */
    fun setRegexPatterns(incoming: Iterable<String>) {
        // Keeps previously added patterns, since reset is false.
        setRegexPatterns(incoming, false)
    }

    /**
     * An additional list of delimited regex patterns may be set to override for checking account
     * type matches.
     *
     * If parameter reset is true, this method will reset to the internal baseline of accepted
     * account type regex patterns before adding the incoming ones.
     *
     * @param incoming additional regex patterns as an iterable (ie ["metrics."])
     * @param reset when true, reset to the internal baseline patterns
     */
    fun setRegexPatterns(incoming: Iterable<String>, reset: Boolean) {
        // union returns a set that keeps first-seen order and drops duplicates. A reset discards
        // patterns added by earlier calls.
        if (reset) {
            acceptedAccountTypeRegexPattern =
                    acceptedAccountTypeRegexPattern_baseline.union(incoming)
        } else {
            // Without reset, patterns accumulate across calls, and the baseline is always
            // re-included.
            acceptedAccountTypeRegexPattern =
                    acceptedAccountTypeRegexPattern.union(acceptedAccountTypeRegexPattern_baseline).union(incoming)
        }
    }

    /**
     * Returns a single regex that matches account types starting with any accepted pattern.
     */
    fun getAllRegexPatterns(): String {
        // Entries are joined unescaped as regex alternatives, so "." matches any character. With
        // the baseline this gives "^(com.quatador.mobile.|com.yahoo.mobile.).*". An empty list gives
        // "^().*", which matches any string.
        return StringBuilder("^(")
                .append(TextUtils.join("|", acceptedAccountTypeRegexPattern))
                .append(").*")
                .toString()
    }

    /**
     * Checks that the app is configured correctly for using Phoenix SDK.
     */
    fun checkConditions(context: Context) {
        val applicationContext = context.applicationContext
        val accountType = applicationContext.getString(R.string.account_type)
        if (TextUtils.isEmpty(accountType)) {
            throw PhoenixIntegrationException(
                    PhoenixIntegrationException.PhoenixIntegrationExceptionTypes.ACCOUNT_TYPE_SHOULD_NOT_BE_EMPTY,
                    PhoenixIntegrationException.ReadMeDocSections.ACCOUNT_TYPE_FOR_YOUR_NAMESPACE_SECTION)

        }

        if (TextUtils.isEmpty(applicationContext.getString(R.string.account_authenticator_label))) {
            throw PhoenixIntegrationException(
                    PhoenixIntegrationException.PhoenixIntegrationExceptionTypes.ACCOUNT_AUTHENTICATOR_LABEL_SHOULD_NOT_BE_EMPTY,
                    PhoenixIntegrationException.ReadMeDocSections.ACCOUNT_TYPE_FOR_YOUR_NAMESPACE_SECTION)
        }

        // matches() needs the whole string to match. The trailing ".*" lets any suffix follow an
        // accepted prefix.
        val accountTypePattern = Pattern.compile(getAllRegexPatterns())
        val matcher = accountTypePattern.matcher(accountType)
        if (!matcher.matches()) {
            throw PhoenixIntegrationException(
                    PhoenixIntegrationException.PhoenixIntegrationExceptionTypes.ACCOUNT_TYPE_MISMATCH,
                    PhoenixIntegrationException.ReadMeDocSections.ACCOUNT_TYPE_FOR_YOUR_NAMESPACE_SECTION)
        }

        // If the metadata has neither phoenix_client_id nor phoenix_oath_idp_top_level_domain, all
        // three string resources are required. They are checked in order, and the first empty one
        // throws. Otherwise the resources are not required, but the redirect receiver class must
        // load.
        val appMetaData = PhoenixUtils.AppConfig.getAppMetaData(applicationContext)

        // Check the auth configuration from string resources
        if (appMetaData == null || (TextUtils.isEmpty(appMetaData.getString("phoenix_client_id"))
                        && TextUtils.isEmpty(appMetaData.getString("phoenix_oath_idp_top_level_domain")))) {
            if (TextUtils.isEmpty(applicationContext.getString(R.string.client_id))) {
                throw PhoenixIntegrationException(
                        PhoenixIntegrationException.PhoenixIntegrationExceptionTypes.CLIENT_ID_SHOULD_NOT_BE_EMPTY,
                        PhoenixIntegrationException.ReadMeDocSections.AUTH_CONFIG_XML_SECTION)
            } else if (TextUtils.isEmpty(applicationContext.getString(R.string.oath_idp_top_level_domain))) {
                throw PhoenixIntegrationException(
                        PhoenixIntegrationException.PhoenixIntegrationExceptionTypes.OATH_IDP_TOP_LEVEL_DOMAIN_SHOULD_NOT_BE_EMPTY,
                        PhoenixIntegrationException.ReadMeDocSections.AUTH_CONFIG_XML_SECTION)
            } else if (TextUtils.isEmpty(applicationContext.getString(R.string.redirect_uri))) {
                throw PhoenixIntegrationException(
                        PhoenixIntegrationException.PhoenixIntegrationExceptionTypes.REDIRECT_URI_SHOULD_NOT_BE_EMPTY,
                        PhoenixIntegrationException.ReadMeDocSections.AUTH_CONFIG_XML_SECTION)
            }
        } else {
            if (TextUtils.isEmpty(applicationContext.getString(R.string.client_id))
                    && TextUtils.isEmpty(applicationContext.getString(R.string.oath_idp_top_level_domain))) {
                // The redirect URI is read here but not validated
                TextUtils.isEmpty(applicationContext.getString(R.string.redirect_uri))
            }
            // The redirect receiver class is only required on the metadata path.
            try {
                loadClass("com.quatador.mobile.platform.phoenix.core.PhoenixRedirectUriReceiverActivity")
            } catch (ex: ClassNotFoundException) {
                throw PhoenixIntegrationException(
                        PhoenixIntegrationException.PhoenixIntegrationExceptionTypes.APP_LINKS_MODULE_MISSING,
                        PhoenixIntegrationException.ReadMeDocSections.APP_LINKS_MODULE_SECTION)
            }
        }
        // Only an exact match with the shared account type skips the inter-app permission check.
        val isSharedAccountType = (applicationContext.getString(R.string.account_type) == "com.yahoo.mobile.client.share.account")
        if (!isSharedAccountType) {
            val pm = applicationContext.packageManager
            try {
                // GET_PERMISSIONS fills permissions with the permissions this package declares.
                // The array is null when it declares none.
                val packageInfo = pm.getPackageInfo(applicationContext.packageName, PackageManager.GET_PERMISSIONS)
                val permissionInfos = packageInfo.permissions
                if (permissionInfos != null && permissionInfos.isNotEmpty()) {
                    for (permissionInfo in permissionInfos) {
                        if (permissionInfo.name == "com.yahoo.mobile.client.android.permissions.YAHOO_INTER_APP") {
                            throw PhoenixIntegrationException(
                                    PhoenixIntegrationException.PhoenixIntegrationExceptionTypes.NON_YAHOO_APP_SHOULD_REMOVE_YAHOO_INTER_APP_PERMISSION,
                                    PhoenixIntegrationException.ReadMeDocSections.ANDROID_MANIFEST_SECTION)
                        }
                    }
                }
            } catch (e: PackageManager.NameNotFoundException) {
                // If the package lookup fails, the permission check is skipped and only a stack
                // trace is logged.
                e.printStackTrace()
            }

        }

        // Configuration errors are reported before a missing initialization.
        if (!isPhoenixInitialized) {
            throw PhoenixIntegrationException(
                    PhoenixIntegrationException.PhoenixIntegrationExceptionTypes.PHOENIX_INIT_SHOULD_BE_CALLED_FIRST,
                    PhoenixIntegrationException.ReadMeDocSections.PHOENIX_INIT_SECTION)
        }
        // Instant apps, and devices where account key is unsupported, skip the module and icon
        // checks.
        if (!InstantApps.isInstantApp(context) && PhoenixUtils.isAccountKeySupported(context)) {
            try {
                loadClass("com.quatador.mobile.platform.phoenix.core.AccountKeyActivity")
            } catch (ex: ClassNotFoundException) {
                throw PhoenixIntegrationException(
                        PhoenixIntegrationException.PhoenixIntegrationExceptionTypes.YAK_MODULE_MISSING,
                        PhoenixIntegrationException.ReadMeDocSections.YAK_MODULE_SECTION
                )
            }

            val useDefaultYakPNIcon: Boolean = context.resources.getBoolean(R.bool.use_yak_push_notification_default_icon)
            // getIdentifier returns 0 when no such drawable exists. This throws only when the
            // default icon is also disabled.
            if ((context.resources.getIdentifier("app_push_notification_icon", "drawable", context.packageName) == 0) && !useDefaultYakPNIcon) {
                throw PhoenixIntegrationException(
                        PhoenixIntegrationException.PhoenixIntegrationExceptionTypes.ACCOUNT_KEY_NOTIFICATION_ICON_MISSING,
                        PhoenixIntegrationException.ReadMeDocSections.ACCOUNT_KEY_NOTIFICATION_ICON_SECTION
                )
            }
        }
    }


    /**
     * Throws when the attestation API key resource is empty; device attestation needs it.
     */
    fun assertAttestationAPIKeyIncluded(context: Context) {
        if (TextUtils.isEmpty(context.getString(com.quatador.mobile.platform.phoenix.attestation.R.string.ATTEST_API_KEY))) {
            throw PhoenixIntegrationException(
                    PhoenixIntegrationException.PhoenixIntegrationExceptionTypes.ATTESTATION_KEY_SHOULD_NOT_BE_EMPTY,
                    PhoenixIntegrationException.ReadMeDocSections.ATTESTATION_KEY_SECTION)
        }
    }

    /**
     * Open so tests can make class loading fail and exercise the module-missing errors.
     */
    @VisibleForTesting
    @Throws(ClassNotFoundException::class)
    fun loadClass(className: String) {
        Class.forName(className)
    }

}
