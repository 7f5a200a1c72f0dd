/*
 * Holds the current telvevel cookie value and the device and account identifiers stored with it,
 * and makes changes to them as tasks on the actor's queue. An incoming cookie must pass a syntax
 * check, a domain and expiry check and a version rule before cacheTelveVelIfChanged updates the
 * fields and the disk cache. A forced refresh records the end-of-life flag and starts a read of
 * stored data, whose callback receives this instance. The static helpers validate and parse cookie
 * values, encode a hex prefix into 13 characters and derive a hashed device id, and several of
 * them write fields of the instance they are given.
 */
package com.yahoo.data.bcookieprovider.com.yahoo.data.bcookieprovider.impl;

import app.strings.StringHelper;

import android.content.Context;
import android.provider.Settings;

import com.yahoo.actorkit.Actor;
import com.yahoo.actorkit.QueueBase;
import com.yahoo.data.bcookieprovider.BCookieProvider;
import com.yahoo.data.bcookieprovider.internal.Constants;
import com.yahoo.data.bcookieprovider.internal.InternalCallback;
import com.yahoo.data.bcookieprovider.internal.ResultWrapper;
import com.yahoo.data.bcookieprovider.util.Utils;

import java.net.HttpCookie;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import telvevel.TelveVelRetrievalCallback;
import telvevel.TelveVelUpdateRunnable;

/**
 * Actor that owns the in-memory telvevel and the device-id fields. Static helpers in this class
 * also mutate an instance passed to them.
 */
public class TelveVel extends Actor {
    public static final int defaultStatus = 0;
    /**
     * Current cookie value. It is empty until set, and cacheTelveVelIfChanged compares against it
     * to skip unchanged writes.
     */
    public String telvevel = "";
    public String advertiserId = "";
    public DiskCache diskCache;
    public final Context context;
    public String accountGuid = null;
    public String accountEsid = null;
    /**
     * Filled by initDeviceSource with the SHA-1 hash of the device id; the two fields below hold
     * its source name and numeric code.
     */
    public String deviceIdHash = null;
    public String deviceIdSource = "";
    public int deviceIdSourceCode;
    public String extraData = "";
    /**
     * While true, setCookieWithCallback refuses every cookie with status 4. forceRefresh
     * overwrites this flag and copies it into the refresh result.
     */
    public boolean telvevelEol = false;


    public TelveVel(final QueueBase queue, final DiskCache diskCache, final Context context) {
        super("TelveVel Actor", queue);
        this.diskCache = diskCache;
        this.context = context;
    }

    public void setCookieWithCallback(final HttpCookie incomingCookie,
                               final InternalCallback.InternalTelveVelSetCallback callback, final String source) {
        runAsync(new Runnable() {
            public void run() {
                // End-of-life state returns before the cookie is inspected and reports status 4,
                // the same status as an invalid cookie.
                if (telvevelEol) {
                    if (callback != null) {
                        callback.onCompleted(4, telvevel);
                    }
                    return;
                }

                boolean success = false;
                boolean validIncomingCookie = false;
                // validateTelveVelString runs first, so a null or short value never reaches the
                // domain and expiry check.
                if (incomingCookie != null && TelveVel.validateTelveVelString(incomingCookie.getValue())
                        && Utils.checkCookieDomainAndExpiry(incomingCookie)) {
                    validIncomingCookie = true;
                    String newTelveVelStr = incomingCookie.getValue();
                    // A valid cookie can still be refused here, for example when no value is
                    // stored yet or the prefix or version rule fails, and that case reports status
                    // 5.
                    if (isTelvevelProviderUpdateAllowed(newTelveVelStr, telvevel)) {
                        // The advertiser, device and account values passed are the instance's
                        // current fields, so only the cookie value and the source are new.
                        cacheTelveVelIfChanged(TelveVel.this, newTelveVelStr, source, advertiserId, deviceIdHash,
                                deviceIdSource, deviceIdSourceCode, accountGuid, accountEsid);
                        success = true;
                        Logger.d("BCookieProvider", StringHelper.newBuilder("Telvevel has been updated from ")
                                .append(telvevel).append(" to ").append(incomingCookie).toString());
                    }
                } else {
                    String telvevelValue = "";
                    if (incomingCookie != null) {
                        telvevelValue = incomingCookie.getValue();
                    }
                    Logger.d("BCookieProvider", "Incoming telvevel is not valid. The telvevel is : " + telvevelValue);
                }

                // Status is 0 on update, 5 for a valid but refused cookie and 4 for a missing or
                // invalid one, and the field's value after any update is reported each time.
                if (callback != null) {
                    if (success) {
                        callback.onCompleted(defaultStatus, telvevel);
                    } else {
                        if (validIncomingCookie) {
                            callback.onCompleted(5, telvevel);
                        } else {
                            callback.onCompleted(4, telvevel);
                        }
                    }
                }

            }
        });
    }

    public void forceRefresh(final InternalCallback.TelveVelForceRefreshCallback callback, final String advertiserId, final String amazonAdId, final boolean eol) {
        runAsync(new Runnable() {
            public void run() {
                Logger.d("BCookieProvider", "TelveVel force refresh is triggered");
                // Set before refreshTelvevel, because that method copies the flag into the result
                // wrapper.
                telvevelEol = eol;
                refreshTelvevel(context, callback, advertiserId, amazonAdId);
            }
        });
    }

    public static boolean validateTelveVelString(String telvevelValue) {
        //accepts word characters, brackets and URL punctuation
        String regex = "[\\[\\]\\w-._~:/?#@!$&'()*+,;=]*";
        // hasMinimumLength is checked first, so a null or short value fails before matches is
        // called. String.matches requires the whole value to fit the character class.
        return hasMinimumLength(telvevelValue)
                && telvevelValue.matches(regex);
    }

    /**
     * Checks that a telvevel value is not empty and has at least 13 characters.
     *
     * @param telvevelValue - cookie value
     * @return true if length is >= 13, false otherwise
     */
    public static boolean hasMinimumLength(String telvevelValue) {
        return !Utils.isEmpty(telvevelValue) && telvevelValue.length() >= 13;
    }

    /**
     * Logic to check newer incoming cookies from provider and decide on updating
     *
     * @param providerTelveVelString - incoming from a new cookie source
     * @param currentTelveVelString  - the current cookie that is in provider
     * @return boolean - true when the update is allowed, false when not
     */
    private static boolean isTelvevelProviderUpdateAllowed(String providerTelveVelString, String currentTelveVelString) {
        // An empty current telvevel fails hasMinimumLength, so this path never installs a first
        // cookie. Example: current "abcdefghijklm&b=4" accepts "abcdefghijklm&b=5" and rejects
        // "abcdefghijklm&b=3".
        boolean isAllowed = false;
        //update conditions
        // validate version number is not older than current version number
        // AND validate the first 13 characters match the current cookie
        // AND validate version number of incoming cookie is greater than 3
        if (hasMinimumLength(providerTelveVelString) && hasMinimumLength(currentTelveVelString)
                && providerTelveVelString.substring(0, 13).equals(currentTelveVelString.substring(0, 13))) {
            try {
                int providerVersionNumber = Integer.parseInt(getVersionNumber(providerTelveVelString));
                int currentVersionNumber = Integer.parseInt(getVersionNumber(currentTelveVelString));
                // Equal versions are accepted, for example "b=4" over "b=4". A version below 4 is
                // refused even when it is newer, for example "b=3" over "b=2".
                if (providerVersionNumber >= currentVersionNumber && providerVersionNumber >= 4) {
                    isAllowed = true;
                }
            } catch (NumberFormatException ex) {
                // just in case parsing fails, swallow exception and continue
            }
        }
        return isAllowed;
    }

    //The version number is the value after "=" in the first "&"-separated segment containing "b="
    public static String getVersionNumber(String telvevel) {
        // Default when the value is empty or no segment contains "b=".
        String versionNumber = "0";
        if (Utils.isEmpty(telvevel)) {
            return versionNumber;
        }

        // Example: "prefix&b=7&x=1" splits into segments, "b=7" splits into "b" and "7", and "7"
        // is returned; "b=7=8" also returns "7". The -1 limit keeps trailing empty parts, so "b="
        // gives "b" and "" and returns an empty string.
        String[] telvevelSegments = telvevel.split("&", -1);
        for (int i = 0; i < telvevelSegments.length; i++) {
            String item = telvevelSegments[i];
            if (item.contains("b=")) {
                String[] newArr = item.split("=", -1);
                if (newArr.length >= 2) {
                    return newArr[1];
                }
            }
        }

        return versionNumber;
    }

    public static void cacheTelveVelIfChanged(TelveVel telveVel, String telvevelValue, String source, String advertiserId,
                                      String deviceIdHash, String deviceIdSource, int deviceIdSourceCode, String accountGuid, String accountEsid) {
        // When the value is unchanged nothing is written, and the advertiserId argument is ignored
        // as well, so an advertiser change alone does not reach the cache through this method.
        if (!telveVel.telvevel.equals(telvevelValue)) {
            telveVel.telvevel = telvevelValue;
            telveVel.advertiserId = advertiserId;
            telveVel.diskCache.CacheTelveVelWithAdvertiserID(telvevelValue, source, advertiserId, deviceIdHash,
                    deviceIdSource, deviceIdSourceCode, accountGuid, accountEsid);
        }
    }

    private void refreshTelvevel(Context context, final InternalCallback.TelveVelForceRefreshCallback callback,
                                String providedAdvertiserId, String providedAmazonAdId) {
        // The same wrapper goes to both the update runnable and the retrieval callback and carries
        // the end-of-life flag to them.
        final ResultWrapper resultWrapper = new ResultWrapper();
        resultWrapper.mTelveVelEOL = telvevelEol;

        final TelveVelUpdateRunnable updateRunnable = new TelveVelUpdateRunnable(TelveVel.this,
                resultWrapper, providedAdvertiserId, providedAmazonAdId);

        TelveVelRetrievalCallback retrievalCallback =
                new TelveVelRetrievalCallback(this, this, resultWrapper, updateRunnable, callback);

        // This method returns once the disk read is requested. The caller's callback is handed
        // only to the retrieval callback, together with the update runnable.
        diskCache.getTelveVelData(retrievalCallback);
    }

    public static String encodeTelveVel(TelveVel telveVel, String telvevelStr) {
        StringBuilder encodeBuilder = new StringBuilder();
        String encodedResult = "";
        if (!Utils.isEmpty(telvevelStr)) {
            try {
                // The first 16 characters are read as two 8-digit hex numbers. A shorter value or
                // a non-hex character throws, and the method returns an empty string.
                Long msbLong = Long.parseLong(telvevelStr.substring(0, 8), 16);
                Long lsbLong = Long.parseLong(telvevelStr.substring(8, 16), 16);

                String msb = Long.toBinaryString(msbLong).toString();
                String lsb = Long.toBinaryString(lsbLong).toString();

                // The high half is padded to 33 bits so the 65 bits split into thirteen 5-bit
                // groups. Each group indexes Constants.ENCODE_ARRAY with a value from 0 to 31.
                String totalBitString = padLeft(msb, 33) + padLeft(lsb, 32); //65 bit

                // first bit is just padding
                for (int i = 1; i < 14; i += 1) { //encode to 13 character length
                    // Example: for a value starting "0000000000000001", the high half gives 33
                    // zeros and the low half 31 zeros then a 1. The first twelve groups index 0,
                    // and the last group, bits 60 to 64 "00001", indexes 1.
                    int index = Integer.parseInt(totalBitString.substring((i - 1) * 5, i * 5), 2);
                    encodeBuilder.append(Constants.ENCODE_ARRAY[index]);
                }
                encodedResult = encodeBuilder.toString();
            } catch (NumberFormatException | StringIndexOutOfBoundsException e) {
                return encodedResult;
            }
        }

        return encodedResult;
    }

    public static String padLeft(String s, int len) {
        StringBuilder builder = new StringBuilder();
        // A null or empty input yields len zeros. padLeft("101", 5) gives "00101", and an input
        // already len or longer is returned unchanged, never truncated.
        if (Utils.isEmpty(s)) {
            for (int i = 0; i < len; i++) {
                builder.append("0");
            }
            return builder.toString();
        }

        if (s.length() >= len) {
            return s;
        }

        int paddingLength = len - s.length();
        for (int i = 0; i < paddingLength; i++) {
            builder.append("0");
        }
        builder.append(s);
        return builder.toString();
    }

    public static String getAndroidID(Context c) {
        // Returns an empty string when there is no content resolver; otherwise the secure setting,
        // which can be null when unset.
        if (c.getContentResolver() == null) {
            return "";
        }
        return Settings.Secure.getString(c.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static void initDeviceSource(TelveVel telvevel) {
        Context c = telvevel.context;
        List<String> hashAndSource = new ArrayList<String>();
        int deviceIdSourceCode;
        String deviceIdSource;

        // Uses source code 2 with the Android ID when Utils.isEmpty accepts it. Otherwise it uses
        // code 3 with a fresh random UUID, which differs on every call.
        String androidID = getAndroidID(c);
        // in case the Android ID comes back null or empty
        if (!Utils.isEmpty(androidID)) {
            deviceIdSourceCode = 2;
            deviceIdSource = BCookieProvider.DeviceIdSource.ANDROID_ID.toString();
        } else { // else send a hashed value of random uuid
            androidID = UUID.randomUUID().toString();
            deviceIdSourceCode = 3;
            deviceIdSource = BCookieProvider.DeviceIdSource.UUID.toString();
        }
        // remember to hash it
        String sha1Hash = Utils.toSHA1(androidID);
        hashAndSource.add(sha1Hash);
        hashAndSource.add(Integer.toString(deviceIdSourceCode));
        hashAndSource.add(deviceIdSource);

        // The list is read back in the order it was filled: hash, numeric code, then source name.
        telvevel.deviceIdHash = hashAndSource.get(0);
        try {
            telvevel.deviceIdSourceCode = Integer.parseInt(hashAndSource.get(1));
        } catch (NumberFormatException ex) {
            telvevel.deviceIdSourceCode = 5;
            Logger.e("BCookieProvider", StringHelper.newBuilder("CAN NOT PARSE TELVEVEL SOURCE VALUE : ")
                    .append(ex.toString()).toString());
        }
        telvevel.deviceIdSource = hashAndSource.get(2);
    }
}
