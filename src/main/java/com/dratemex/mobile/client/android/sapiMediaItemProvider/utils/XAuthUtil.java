/*
 * Builds the X-Auth-Header value that SapiHttpInterceptor attaches to SAPI requests, and the
 * Geo-Position value it sends alongside. getXAuthHeader signs a canonical string of device type,
 * nonce, timestamp, uuid and version with HMAC-SHA1. The version and key come from a raw
 * properties resource that is read once and cached in apiProperties. Any failure yields null,
 * which the interceptor treats as no header.
 */
package com.dratemex.mobile.client.android.sapiMediaItemProvider.utils;

import android.location.Location;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import androidx.annotation.NonNull;

import com.dratemex.mobile.client.android.sapiMediaItemProvider.R;
import com.dratemex.mobile.client.android.sapiMediaItemProvider.config.SapiMediaItemProviderConfig;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.SignatureException;
import java.util.Properties;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class XAuthUtil {
    private static final String TAG = "XAuthUtil";
    public static Properties apiProperties;

    /**
     * Generate HMAC signature
     *
     * @param value the string used to generate HMAC signature
     * @param key   the secret key used to generate HMAC signature
     * @return the signature generated
     */
    public static String calculateHMAC(@NonNull String value, @NonNull String key)
            throws SignatureException {
        String type = "HmacSHA1";
        String encodedString;
        // Every exception, including the one from a null key, is rethrown as a SignatureException,
        // so callers handle a single type.
        try {
            SecretKeySpec secretKey = new SecretKeySpec(key.getBytes("UTF-8"), type);
            Mac mac = Mac.getInstance(type);
            mac.init(secretKey);

            byte[] result = mac.doFinal(value.getBytes("UTF-8"));

            encodedString = Base64.encodeToString(result, Base64.NO_WRAP).trim();
        } catch (Exception e) {
            throw new SignatureException("Failed to generate HMAC : " + e.getMessage());
        }
        return encodedString;
    }

    public static String constructGeoPositionValue(@NonNull Location location) {
        // The value has the form latitude;longitude epu=accuracy. After URL-encoding, the space
        // becomes + and the ; and = become %3B and %3D.
        StringBuilder geoPosition = new StringBuilder()
                .append(location.getLatitude())
                .append(";")
                .append(location.getLongitude())
                .append(" epu=")
                .append(location.getAccuracy());
        try {
            return URLEncoder.encode(geoPosition.toString(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "Error encoding Geo-Position", e);
        }
        // This is reached only if UTF-8 encoding is unsupported, and the result is then null.
        return null;
    }

    public synchronized static Properties getXAuthAPIProperties(SapiMediaItemProviderConfig config) {
        // The properties are loaded at most once. A failed or partial load still leaves a
        // Properties object cached, so later calls return it without reading the resource again.
        if (apiProperties != null) {
            return apiProperties;
        }

        try {
            apiProperties = new Properties();
            try (InputStream inputStream = config.getContext().getResources().openRawResource(R.raw.yvideo_api_key)) {
                apiProperties.load(inputStream);
            }
        } catch (FileNotFoundException e) {
            Log.e(TAG, "raw/yvideo_api_key.properties file not found", e);
        } catch (IOException e) {
            Log.e(TAG, "IO Exception on reading raw/yvideo_api_key.properties", e);
        }

        return apiProperties;
    }

    public static String getXAuthHeader(String uuid) {
        if (TextUtils.isEmpty(uuid)) {
            return null;
        }
        // A fresh random nonce and millisecond timestamp go into both the signed string and the
        // header, so each call gives a different value.
        String nonce = UUID.randomUUID().toString();

        String ts = Long.toString(System.currentTimeMillis());
        // Parameters are signed in the fixed order dev_id, nonce, ts, uuid, v. A missing version
        // property is formatted as the text null.
        String canonicalString = String.format("dev_id=%s&nonce=%s&ts=%s&uuid=%s&v=%s", SapiMediaItemProviderConfig.getInstance().getDevType(), nonce, ts, uuid, getXAuthAPIProperties(SapiMediaItemProviderConfig.getInstance()).getProperty("YVideoAPIXAuthVersion"));

        String signature;

        try {
            // If the key property is missing, the key is null, calculateHMAC throws, and the
            // method returns null.
            signature = XAuthUtil.calculateHMAC(canonicalString, getXAuthAPIProperties(SapiMediaItemProviderConfig.getInstance()).getProperty("YVideoAPIXAuthKey"));
            // The Base64 signature can contain +, / and =, so it is URL-encoded before it goes
            // into the header.
            signature = URLEncoder.encode(signature, "UTF-8");
            String encodedDevType = URLEncoder.encode(SapiMediaItemProviderConfig.getInstance().getDevType(), "UTF-8");

            // The header lists dev_id, ts, nonce, v and signature separated by a comma and a
            // space, and leaves out uuid. It uses the URL-encoded device type, while the signed
            // string used it raw.
            canonicalString =
                    new StringBuilder()
                            .append("dev_id=")
                            .append(encodedDevType)
                            .append(", ts=")
                            .append(ts)
                            .append(", nonce=")
                            .append(nonce)
                            .append(", v=")
                            .append(getXAuthAPIProperties(SapiMediaItemProviderConfig.getInstance()).getProperty("YVideoAPIXAuthVersion"))
                            .append(", signature=")
                            .append(signature)
                            .toString();

        } catch (SignatureException e) {
            Log.e(TAG, "Exception on generating HMAC signature", e);
            return null;
        } catch (UnsupportedEncodingException u) {
            Log.e(TAG, "Error encoding signature", u);
            return null;
        }

        return canonicalString;
    }
}
