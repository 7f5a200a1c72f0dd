package com.quatador.mobile.platform.phoenix.core

/**
 * This Exception class indicates a configuration or setup error.
 * The error messages can be provided at the runtime to help developers better integrate with Phoenix SDK.
 *
 */
@OpenForTesting
open class PhoenixIntegrationException : RuntimeException {

  /**
   * Error messages
   */
  enum class PhoenixIntegrationExceptionTypes {
    /**
     * The constant name is the start of the exception message, ahead of the README reference, so
     * renaming a constant changes the text developers see.
     */
    ACCOUNT_TYPE_SHOULD_NOT_BE_EMPTY,
    ACCOUNT_TYPE_MISMATCH,
    ACCOUNT_AUTHENTICATOR_LABEL_SHOULD_NOT_BE_EMPTY,
    CLIENT_ID_SHOULD_NOT_BE_EMPTY,
    OATH_IDP_TOP_LEVEL_DOMAIN_SHOULD_NOT_BE_EMPTY,
    REDIRECT_URI_SHOULD_NOT_BE_EMPTY,
    NON_YAHOO_APP_SHOULD_REMOVE_YAHOO_INTER_APP_PERMISSION,
    PHOENIX_INIT_SHOULD_BE_CALLED_FIRST,
    ATTESTATION_KEY_SHOULD_NOT_BE_EMPTY,
    YAK_MODULE_MISSING,
    QR_CORE_MODULE_MISSING,
    DCR_MODULE_MISSING,
    APP_LINKS_MODULE_MISSING,
    YAK_MISUSING,
    ACCOUNT_KEY_NOTIFICATION_ICON_MISSING
  }

  companion object {
    /**
     * Permission for inter-app communication
     */
    const val PERMISSION_ASDK = "com.yahoo.mobile.client.android.permissions.YAHOO_INTER_APP"
  }

  /**
   * Paging to corresponding README.MD section based on exception type
   */
  enum class ReadMeDocSections {
    /**
     * Each entry maps to one README anchor in toString. Since that when is exhaustive, a new entry
     * needs its own branch there.
     */
    ACCOUNT_TYPE_FOR_YOUR_NAMESPACE_SECTION,
    AUTH_CONFIG_XML_SECTION,
    ANDROID_MANIFEST_SECTION,
    PHOENIX_INIT_SECTION,
    ATTESTATION_KEY_SECTION,
    YAK_MODULE_SECTION,
    QR_MODULE_SECTION,
    APP_LINKS_MODULE_SECTION,
    ACCOUNT_KEY_NOTIFICATION_ICON_SECTION,
    DCR_SECTION;

    /**
     * The returned anchor is appended directly to the repository reference in the message, so
     * these strings must match the README headings.
     */
    override fun toString(): String {
      return when (this) {
        ACCOUNT_TYPE_FOR_YOUR_NAMESPACE_SECTION -> "#3-account-type-for-your-namespace"
        AUTH_CONFIG_XML_SECTION -> "#4-auth_configxml"
        ANDROID_MANIFEST_SECTION -> "#5-androidmanifestxml"
        PHOENIX_INIT_SECTION -> "#7-initialize-phoenixversion-700-and-above"
        ATTESTATION_KEY_SECTION -> "#device-attestation-service"
        YAK_MODULE_SECTION -> "#account-key-integration"
        QR_MODULE_SECTION -> "#qr-account-recovery"
        APP_LINKS_MODULE_SECTION -> "#use-https-scheme-redirect-uri-version-8120-and-above"
        ACCOUNT_KEY_NOTIFICATION_ICON_SECTION -> "#account-key-notification-icon"
        DCR_SECTION -> "#dynamic-client-registration"
      }
    }
  }

  /**
   * Create PhoenixIntegrationException with @param exceptionType and @param readMeDocSection
   */
  constructor(exceptionType: PhoenixIntegrationExceptionTypes, readMeDocSection: ReadMeDocSections) : super(
      exceptionType.toString() + " https://git.example/mobile-platforms/phoenix-android" + readMeDocSection.toString())
}
