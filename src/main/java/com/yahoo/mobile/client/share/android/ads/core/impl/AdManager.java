/*
 * Contract for an ad manager: it supplies the Android context, keys, cookie values, bucket IDs,
 * server URL, user agent, partner IDs and analytics, records whether its key is invalid, and
 * creates request builders tagged with a context string.
 */
package com.yahoo.mobile.client.share.android.ads.core.impl;

import android.content.Context;

import com.yahoo.mobile.client.share.android.ads.core.impl.analytic.AdAnalytics;
import com.yahoo.mobile.client.share.android.ads.core.networkV2.YahooAdRequest;

import org.json.JSONArray;

public interface AdManager {
   Context getContext();

   void destroy();

   String getApiKey();

   String getA3Cookie();

   String getTelveVel();

   String getA1Cookie();

   JSONArray getBucketIds();

   String getAdServerUrl();

   String getUserAgent();

   String getPartnerId();

   String getPartnerCampaignId();

   boolean isInvalidKey();

   void setInvalidKey(boolean isInvalidKey);

   AdAnalytics getAnalytics();

   YahooAdRequest.Builder newRequestBuilder(String contextTag);
}
