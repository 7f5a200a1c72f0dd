/*
 * String helpers that fill macros in feedback URLs. The check methods and replaceAdFeedbackMacro
 * match literal text such as &al=$(AD_FEEDBACK). The other replace methods pass escaped patterns
 * to String.replaceAll, which reads them as regexes. The append methods add &key=value at the end
 * of the URL. Values go into the URL as given, with no URL encoding.
 */
package com.quatador.mobile.ads.sponsoredmoments.adfeedback;

public class AdFeedbackUtils {

    public final static String END = ")";
    public final static String ESCAPE_SEQ = "\\";
    public final static String AL = "al";
    public final static String EQUAL_TO = "=";

    public final static String AMBERSAND = "&";

    public final static String START = "(";
    public final static String AD_FEEDBACK_MARCO_NAME = "AD_FEEDBACK";
    public final static String AD_FEEDBACK_MARCO_PATTERN = "&al=$(AD_FEEDBACK)";
    public final static String AD_FEEDBACK_VERSION_VALUE = "2.0";
    public final static String AD_FEEDBACK_VERSION = "afv";
    public final static String AD_FEEDBACK_DEVICE_TYPE = "dtid";
    public final static String AD_FEEDBACK_SUBO = "subo";
    public final static String AD_FEEDBACK_BUCKET = "bucket";
    public final static String AD_FEEDBACK_COMMENT = "cmnt";
    public final static String AD_FEEDBACK_BEACON_TYPE = "type";
    public final static String AD_FEEDBACK_PUB_DOMAIN = "pdmn";

    public final static String VALUE_SEPARATOR = "$";
    public final static String KEY_SEPARATOR = ",";

    public final static String FEEDBACK_PUB_DOMAIN_MARCO_NAME = "PUB_DOMAIN";
    public final static String FEEDBACK_PUB_DOMAIN_MATCH_PATTERN = "&pdmn=$(PUB_DOMAIN)";
    /**
     * Regex form of the match pattern above, with $, ( and ) escaped for replaceAll.
     */
    public final static String FEEDBACK_PUB_DOMAIN_PATTERN = "&pdmn=\\$\\(PUB_DOMAIN\\)";

    public final static String FEEDBACK_LOCALE_MARCO_NAME = "AD_FEEDBACK_SITE_LOCALE";
    public final static String FEEDBACK_LOCALE_MACRO_PATTERN = "&sl=\\$\\(AD_FEEDBACK_SITE_LOCALE\\)";
    public final static String SL = "sl";

    public final static String FEEDBACK_DEVICE_VALUE_MARCO_NAME = "DEVICE_TYPE";
    public final static String FEEDBACK_DEVICE_VALUE_MATCH_PATTERN = "&dtid=$(DEVICE_TYPE)";
    public final static String FEEDBACK_DEVICE_VALUE_PATTERN = "&dtid=\\$\\(DEVICE_TYPE\\)";

    public final static String FEEDBACK_DEVICE_MARCO_NAME = "AD_FEEDBACK_DEVICE_TYPE";
    public final static String FEEDBACK_DEVICE_MARCO_PATTERN ="&dt=\\$\\(AD_FEEDBACK_DEVICE_TYPE\\)";
    public final static String DT ="dt";

    public final static String USER_AGENT = "User-Agent";
    public final static String TAG = "AdFeedbackUtils";

    // Utility method to check if device type macro is present in a particular URL
    public static boolean checkForDeviceTypeMacro(String beaconUrl){
        // A plain substring test, so it uses the literal pattern rather than the escaped regex.
        if(beaconUrl.contains(FEEDBACK_DEVICE_VALUE_MATCH_PATTERN))
        {
            return true;
        }
        return false;
    }


    /**
     * For example, u?a=1 with 3 gives u?a=1&dtid=3. The & is added unconditionally, so the URL is
     * expected to already have a query part.
     */
    public static String appendDeviceTypeValue(String beaconUrl, int deviceTypeValue)
    {
        return beaconUrl+AdFeedbackUtils.AMBERSAND+AdFeedbackUtils.AD_FEEDBACK_DEVICE_TYPE+AdFeedbackUtils.EQUAL_TO+deviceTypeValue;
    }

    public static String replaceDeviceTypeMacro(String beaconUrl, int deviceTypeValue){
        // Replaces every $(DEVICE_TYPE) occurrence. The value is an int, so it cannot contain the
        // $ or backslash that replaceAll treats specially in replacement text.
        return beaconUrl.replaceAll(FEEDBACK_DEVICE_VALUE_PATTERN, AMBERSAND+AD_FEEDBACK_DEVICE_TYPE+EQUAL_TO+deviceTypeValue);
    }

    /**
     * String overload used for the config URL. It fills the &dt=$(AD_FEEDBACK_DEVICE_TYPE) macro,
     * whose key dt differs from the beacon's dtid.
     */
    public static String replaceDeviceTypeMacro(String beaconURL, String deviceTypeValue){
        return beaconURL.replaceAll(FEEDBACK_DEVICE_MARCO_PATTERN,AMBERSAND+DT+EQUAL_TO+deviceTypeValue);
    }

        // Utility method to check if PUB_DOMAIN is present in a particular URL
        public static boolean checkForPubDomainMacro(String beaconUrl){
        if(beaconUrl.contains(FEEDBACK_PUB_DOMAIN_MATCH_PATTERN))
        {
            return true;
        }
        return false;
    }

    /**
     * For example, u?a=1 with com.example.app gives u?a=1&pdmn=com.example.app.
     */
    public static String appendPubDomainValue(String beaconUrl, String pubDomainValue)
    {
        return beaconUrl+AdFeedbackUtils.AMBERSAND+AdFeedbackUtils.AD_FEEDBACK_PUB_DOMAIN+AdFeedbackUtils.EQUAL_TO+pubDomainValue;
    }

    /**
     * The value becomes replaceAll replacement text, where $ and backslash have special meaning.
     * AdFeedback passes a language tag here, such as zh-Hant-HK, which contains neither.
     */
    public static String replaceLocaleMacro(String beaconUrl, String pubDomainValue){
        return beaconUrl.replaceAll(FEEDBACK_LOCALE_MACRO_PATTERN, AMBERSAND+SL+EQUAL_TO+pubDomainValue);
    }

    public static String replacePubDomainMacro(String beaconUrl, String pubDomainValue){
        // The value is inserted as replaceAll replacement text; AdFeedback passes the app package
        // name.
        return beaconUrl.replaceAll(FEEDBACK_PUB_DOMAIN_PATTERN, AMBERSAND+AD_FEEDBACK_PUB_DOMAIN+EQUAL_TO+pubDomainValue);
    }

    //Build pattern for ad feedback macro
    public static String replaceAdFeedbackMacro(String beaconUrl, String eventType)
    {
        // Builds &al=(type$<eventType>,afv$2.0). For example, fdb_submit gives
        // &al=(type$fdb_submit,afv$2.0). Uses literal replace on every occurrence, and a URL
        // without &al=$(AD_FEEDBACK) is returned unchanged.
        StringBuilder adFeebackSubMacro = new StringBuilder(AMBERSAND).append(AL).append(EQUAL_TO).append(START);
        adFeebackSubMacro.append(AD_FEEDBACK_BEACON_TYPE);
        adFeebackSubMacro.append(VALUE_SEPARATOR).append(eventType);
        adFeebackSubMacro.append(KEY_SEPARATOR).append(AD_FEEDBACK_VERSION);
        adFeebackSubMacro.append(VALUE_SEPARATOR).append(AD_FEEDBACK_VERSION_VALUE);
        adFeebackSubMacro.append(END);
        return beaconUrl.replace(AD_FEEDBACK_MARCO_PATTERN, adFeebackSubMacro.toString());
    }

    /**
     * Adds subo between type and afv. For example, fdb_submit and 100 give
     * &al=(type$fdb_submit,subo$100,afv$2.0). A null suboValue is appended as the text null.
     */
    public static String replaceAdFeedbackMacro(String beaconUrl, String eventType, Integer suboValue) {
        StringBuilder adFeebackSubMacro = new StringBuilder(AMBERSAND).append(AL).append(EQUAL_TO).append(START);
        adFeebackSubMacro.append(AD_FEEDBACK_BEACON_TYPE);
        adFeebackSubMacro.append(VALUE_SEPARATOR).append(eventType);
        adFeebackSubMacro.append(KEY_SEPARATOR).append(AD_FEEDBACK_SUBO);
        adFeebackSubMacro.append(VALUE_SEPARATOR).append(suboValue);
        adFeebackSubMacro.append(KEY_SEPARATOR).append(AD_FEEDBACK_VERSION);
        adFeebackSubMacro.append(VALUE_SEPARATOR).append(AD_FEEDBACK_VERSION_VALUE);
        adFeebackSubMacro.append(END);

        return beaconUrl.replace(AD_FEEDBACK_MARCO_PATTERN, adFeebackSubMacro.toString());

    }

    /**
     * Same as the overload above, with bucket added last: &al=(type$…,subo$…,afv$2.0,bucket$…).
     */
    public static String replaceAdFeedbackMacro(String beaconUrl, String eventType, Integer suboValue, String bucket) {
        StringBuilder adFeebackSubMacro = new StringBuilder(AMBERSAND).append(AL).append(EQUAL_TO).append(START);
        adFeebackSubMacro.append(AD_FEEDBACK_BEACON_TYPE);
        adFeebackSubMacro.append(VALUE_SEPARATOR).append(eventType);
        adFeebackSubMacro.append(KEY_SEPARATOR).append(AD_FEEDBACK_SUBO);
        adFeebackSubMacro.append(VALUE_SEPARATOR).append(suboValue);
        adFeebackSubMacro.append(KEY_SEPARATOR).append(AD_FEEDBACK_VERSION);
        adFeebackSubMacro.append(VALUE_SEPARATOR).append(AD_FEEDBACK_VERSION_VALUE);
        adFeebackSubMacro.append(KEY_SEPARATOR).append(AD_FEEDBACK_BUCKET);
        adFeebackSubMacro.append(VALUE_SEPARATOR).append(bucket);
        adFeebackSubMacro.append(END);

        return beaconUrl.replace(AD_FEEDBACK_MARCO_PATTERN, adFeebackSubMacro.toString());

    }

    /**
     * Adds the comment between subo and afv, giving the order type, subo, cmnt, afv, bucket. The
     * comment text goes in as is, with no escaping of the , $ or ) characters used as separators.
     */
    public static String replaceAdFeedbackMacro(String beaconUrl, String eventType, Integer suboValue, String comment, String bucket) {
        StringBuilder adFeebackSubMacro = new StringBuilder(AMBERSAND).append(AL).append(EQUAL_TO).append(START);
        adFeebackSubMacro.append(AD_FEEDBACK_BEACON_TYPE);
        adFeebackSubMacro.append(VALUE_SEPARATOR).append(eventType);
        adFeebackSubMacro.append(KEY_SEPARATOR).append(AD_FEEDBACK_SUBO);
        adFeebackSubMacro.append(VALUE_SEPARATOR).append(suboValue);
        adFeebackSubMacro.append(KEY_SEPARATOR).append(AD_FEEDBACK_COMMENT);
        adFeebackSubMacro.append(VALUE_SEPARATOR).append(comment);
        adFeebackSubMacro.append(KEY_SEPARATOR).append(AD_FEEDBACK_VERSION);
        adFeebackSubMacro.append(VALUE_SEPARATOR).append(AD_FEEDBACK_VERSION_VALUE);
        adFeebackSubMacro.append(KEY_SEPARATOR).append(AD_FEEDBACK_BUCKET);
        adFeebackSubMacro.append(VALUE_SEPARATOR).append(bucket);
        adFeebackSubMacro.append(END);

        return beaconUrl.replace(AD_FEEDBACK_MARCO_PATTERN, adFeebackSubMacro.toString());

    }
}
