/*
 * Shared constants: key names for stored values and JSON fields, an HTTP header name, cookie
 * domains, variant and device labels, and file-name suffixes. Every field is public static final
 * with a literal value, so each is a compile-time constant that javac copies into every class that
 * uses it. After editing a value here, its callers must be rebuilt.
 */
package com.yahoo.android.yconfig.internal.utils;

public class Constants {
    /**
     * This is the string "0", not a number, so comparing it with an int index needs a conversion
     * first.
     */
    public static final String VALUE_CONFIG_CHANGE_INDEX_0 = "0";
    public static final String KEY_RESET_GUID = "__RESET_GUID";
    public static final String KEY_EMER_OVERRIDE = "__OVERRIDE";
    public static final String KEY_YCONFIG_FIRST_INSTALL = "_ycfi";
    public static final String KEY_REQUEST_COUNT = "_ycreqcnt";
    public static final String KEY_ERROR_COUNT = "_ycerrcnt";
    public static final String KEY_CONFIG_UPDATE_TS = "_ycupd";
    public static final String KEY_CONFIG_INUSE_CHANGE_INDEX = "_ycidx";
    public  static final String KEY_CONFIG_UPDATE_CHANGE_INDEX = "_ycupdidx";
    public static final String KEY_CONFIG_CHANGE_INDEX = "changeIndex";
    public static final String KEY_CONFIG_START_TS = "_ycinit";
    public static final String KEY_CONFIG_EXP_DIAG = "expdiag";
    public static final String KEY_CONFIG_EXP_REQUEST_ID = "_exprid";
    public static final String KEY_CONFIG_EXP_REQUEST_LATENCY = "_exprt";
    /**
     * HTTP header names are case-insensitive, so this lowercase spelling matches X-Request-Id only
     * where the lookup also ignores case.
     */
    public static final String KEY_CONFIG_EXP_REQUEST_ID_HEADER = "x-request-id";
    /**
     * The leading dot is the only difference from DOMAIN_YAHOO_DOT_COM below, which holds the bare
     * host.
     */
    public static final String DOMAIN_YAHOO = ".yahoo.com";
    public static final String DOMAIN_YAHOO_DOT_COM = "yahoo.com";
    public static final String KEY_OPTIN_BUCKETNAME = "_yconfigoptinbucket";
    public static final String KEY_OPTIN_EXPNAME = "_yconfigoptinexp";
    public static final String KEY_OPTIN_COMMAND = "_yconfigoptincommand";
    public static final String KEY_LATEST_BUCKETS_SET = "_Tnew";
    public static final String KEY_ORIGINAL_BUCKETS_SET = "_t";
    public static final String OPT_IN_ACTION = "com.yahoo.android.yconfig.optin_message";
    public static final String KEY_ASSIGNED_BUCKET = "assigned";
    public static final String KILLSWITCH_NAG_TIME = "killswitch_nag_time";
    public static final String KEY_DEFAULT_VARIANT = "default";
    public static final String KEY_OS_TYPE = "android";
    public static final String KEY_TABLET = "tablet";
    public static final String KEY_SMARTPHONE = "smartphone";
    public static final String KEY_LOG_STRING_CONFIG = "logString";

    public static final String KEY_SCHEDULED_CONTENT = "content";
    public static final String KEY_SCHEDULED_CONFIG = "scheduledUpdate";
    public static final String KEY_SCHEDULED_CONFIGS = "configs";
    public static final String KEY_SCHEDULED_START_DATE = "startDate";
    public static final String KEY_SCHEDULED_END_DATE = "endDate";
    public static final String KEY_SCHEDULED_VERSION = "version";
    public static final String KEY_VARIANTS = "variants";
    public static final String KEY_EXPERIMENTS = "experiments";
    public static final String KEY_EFFECTIVE_START_DATE = "mEffectiveStartDate";
    public static final String KEY_EFFECTIVE_END_DATE = "mEffectiveEndDate";
    /**
     * This is the int 1. It is separate from KEY_SCHEDULED_VERSION above, which is only the key
     * name "version".
     */
    public static final int SCHEDULED_VERSION = 1;
    public static final String KEY_QUEUE = "mQueue";
    public static final String KEY_QUEUE_VALUE = "mValue";
    public static final String KEY_FEATURE_CONFIG = "feature";
    public static final String KEY_FEATURE_VALUE = "mFeatureValue";
    public static final String KEY_CONFIG_MANAGER_LIST = "list";
    public static final String KEY_EXPERIMENT_VALUE = "mExpValue";
    public static final String KEY_ETAG = "Etag";
    public static final String ADVERTISER_ID_ZEROS = "00000000-0000-0000-0000-000000000000";
    /**
     * Both suffixes start with a dot, so appending this one and then VERSION_2_FILE_SUFFIX to a
     * base name gives a name ending in ".experiments.v2".
     */
    public static final String YCONFIG_FILE_SUFFIX = ".experiments";
    public static final String VERSION_2_FILE_SUFFIX = ".v2";
}
