package com.quatador.mobile.privacy;

import java.util.Locale;

/**
 * Interface to hold shared constants between request-related classes.
 *
 * <p>Implementing this interface allows access to the request constants
 * without prefix.
 */
public interface RequestConstants {

    String GUC = "guc";
    String NAMESPACE = "namespace";
    String ID = "id";
    String A1COOKIE = "a1Cookie";
    String A3COOKIE = "a3Cookie";

    // Source version values
    String SOURCE_ANDROID = "androidprivacysdk";
    String SOURCE_VERSION_VALUE = "version";

    // Request parameters
    String VERIFIER = "device_verifier";
    String SOURCE = "src";
    String SOURCE_VERSION = "srcv";
    String APPLICATION_SOURCE = "appsrc";
    String APPLICATION_SOURCE_VERSION = "appsrcv";
    String TYPE = "type";
    /**
     * These resolve to "US" and "en".
     */
    String DEFAULT_COUNTRY = Locale.US.getCountry();
    String DEFAULT_LANGUAGE = Locale.ENGLISH.getLanguage();
    String SIGN_IN_URL = "signInUrl";
    String DEVICE_LOCALE = "deviceLocale";
    String DEVICE_IDENTIFIERS = "deviceIdentifiers";
}
