/*
 * Holds the video player's app and device settings and keeps a cookie header, an effective device
 * id and an ads opt-out flag in step with a BCookieProvider. The constructor calls
 * initCookieProvider, which requests the provider's current data through a CookieRefreshCallback
 * and, once per instance, registers an observer that reruns the refresh on a shared thread pool
 * whenever cookie data changes. refreshCookies collects cookies for the domains named in the
 * feature manager's cookie-domain JSON, and buildCookieHeader joins them into the header string.
 * The methods that rebuild or return the header are synchronized on the instance.
 */
package com.dratemex.mobile.client.android.videoconfig;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.VisibleForTesting;

import com.google.gson.Gson;
import com.quatador.mobile.analytics.OathAnalytics;
import com.dratemex.mobile.client.android.SafeRunnable;
import com.dratemex.mobile.client.android.log.TinyLoggerBase;
import com.dratemex.mobile.client.android.videoconfig.config.FeatureManager;
import com.dratemex.mobile.client.android.videoconfig.util.LocaleUtil;
import com.yahoo.data.bcookieprovider.BCookieProvider;
import com.yahoo.data.bcookieprovider.BCookieProviderFactory;
import com.yahoo.data.bcookieprovider.CookieData;
import com.yahoo.mobile.client.share.logging.Log;
import com.yahoo.mobile.client.share.util.ThreadPoolExecutorSingleton;

import java.net.HttpCookie;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import cookie.CookieRefreshCallback;

public class OathVideoConfig {

  public static final String TAG = "OathVideoConfig";

  public static final String COOKIE_DELIM = ";";
  /**
   * Sentinel yvap id for the deprecated setAppParameters: passing it turns preroll ad fetching off
   * instead of setting an ad id.
   */
  public static final int NO_AD_YVAPID = -456;

  public final int env;
  public final Context context;
  public String playerBucket;
  public String site;
  public int yvapAdId;
  public String devType;

  public final String deviceManufacturer = Build.MANUFACTURER;
  public final String deviceClass = Build.MODEL;
  /**
   * Defaults to true; cleared only by the deprecated setAppParameters with NO_AD_YVAPID or by
   * shouldFetchPrerollAds(false).
   */
  public boolean fetchPrerollAds = true;
  public String effectiveDeviceId;
  public boolean adsOptOut;

  public String applicationSpaceId;
  public String region;
  public FeatureManager featureManager;

  /**
   * Starts empty and is rebuilt by buildCookieHeader as name=value pairs, each followed by the
   * delimiter.
   */
  public String cookieHeader;

  /**
   * Set on the first registration so later initCookieProvider calls, such as those from
   * getEffectiveDeviceId, request fresh data without adding further observers.
   */
  private boolean cookieObserverRegistered;

  /**
   * Cookies chosen for the configured domains; refreshCookies clears it and fills it again.
   */
  public CopyOnWriteArrayList<HttpCookie> cookies = new CopyOnWriteArrayList<>();

  public OathVideoConfig(Context context, int env, FeatureManager featureManager) {
    this.context = context;
    this.env = env;
    this.devType = "smartphone-app";
    this.featureManager = featureManager;
    this.region = LocaleUtil.getRegion(context);
    this.effectiveDeviceId = "";
    this.cookieHeader = "";

    // Runs after context is assigned, which the provider lookup inside initCookieProvider uses.
    initCookieProvider();
  }

  /**
   * Holds the config's lock while refreshing; any exception is logged and not rethrown, and
   * because refreshCookies empties the header and list first, a failure partway through can leave
   * them empty.
   */
  public static void refreshCookieHeader(OathVideoConfig config, BCookieProvider provider) {
    synchronized (config) {
      try {
        config.refreshCookies(provider);
      } catch (Exception e) {
        TinyLoggerBase.Companion.logE(TAG, "refresh cookie header exception ", e);
      }
    }
  }

  public final void initCookieProvider() {

    Properties config = new Properties();
    config.put("ConfigOptionTargetingOptOut", Boolean.FALSE);

    BCookieProvider provider = BCookieProviderFactory.getConfiguredDefault(context, config);

    // Request the current cookie data.
    provider.refresh(new CookieRefreshCallback(this));

    // Update if this data ever changes
    if (!cookieObserverRegistered) {
    cookieObserverRegistered = true;
    provider.addCookieChangeObserver(new BCookieProvider.OnCookieChangeObserver() {
      @Override
      public void onCookieChanged(BCookieProvider provider, CookieData data) {
        Log.d("YIDCookie", "BCookieProvider onCookieChanged callback");
        SafeRunnable refreshCookie = new SafeRunnable() {
          @Override public void safeRun() {
            refreshCookieHeader(OathVideoConfig.this, provider);
          }
        };

        // The refresh runs on the shared executor rather than inside the observer callback, and it
        // takes the config's lock through refreshCookieHeader.
        ThreadPoolExecutorSingleton.getInstance().execute(refreshCookie);
      }
    });
    }
  }

  /**
   * Parses the feature manager's cookie-domain JSON; if parsing throws, the error is logged and a
   * default CookieDomain is returned, so no parse exception reaches the caller.
   */
  @VisibleForTesting public CookieDomain parseCookieDomain() {
    Gson gson = new Gson();
    CookieDomain domains = null;
    try {
      domains = gson.fromJson(featureManager.getCookieDomain(), CookieDomain.class);
    } catch (Exception e) {
      Log.e(TAG,
          "error parsing cookie domain: " + featureManager.getCookieDomain());
      domains = new CookieDomain();
    }

    return domains;
  }

  /**
   * Refreshes the opt-out flag, device id and cookies from the given provider.
   *
   * @param telvevelProvider - the cookie provider to use.
   */
  public final synchronized void refreshCookies(BCookieProvider telvevelProvider) {
    // Header and list are emptied first, so when the provider holds no cookies for the domains the
    // header ends up empty rather than stale.
    cookieHeader = "";
    cookies.clear();

    CookieData cookieData = telvevelProvider.getCookieData();
    adsOptOut = cookieData.isOptedOut;
    applicationSpaceId = OathAnalytics.applicationSpaceId();

    // Region is read fresh here, not from the field. Example: a region of "us" matches Locale.US's
    // country "US" case-insensitively and selects the advertiser id; any other region selects the
    // device id.
    if (Locale.US.getCountry().equalsIgnoreCase(LocaleUtil.getRegion(context))) {
      effectiveDeviceId = cookieData.advertiserId;
    } else {
      effectiveDeviceId = cookieData.deviceId;
    }

    ArrayList<HttpCookie> effectiveCookies = new ArrayList<>();
    List<String> cookieDomains = parseCookieDomain().getDomains();
    // An empty domain list falls back to a single default domain, so cookies can still be
    // collected.
    if (cookieDomains.isEmpty()) {
      Log.e(TAG, "This list should not be empty, use yahoo domain");
      cookieDomains.add("http://www.yahoo.com");
    }
    for (String domain : cookieDomains) {
      // Each domain string must be a valid URI for URI.create; cookies from every listed domain
      // are appended, and nothing removes a cookie returned for two domains.
      effectiveCookies.addAll(cookieData.cookieStore.get(URI.create(domain)));
    }

    if (!effectiveCookies.isEmpty()) {
      cookies.addAll(effectiveCookies);
    }

    buildCookieHeader(cookies);
  }

  /**
   * Example: cookies a=1 and b=2 give "a=1;b=2;", with a trailing delimiter; an empty list gives
   * "".
   */
  public synchronized void buildCookieHeader(List<HttpCookie> cookies) {

    // Collections.synchronizedList wraps the given list as a view rather than copying it; the loop
    // below iterates while holding the wrapper's lock.
    List<HttpCookie> copy = Collections.synchronizedList(cookies);
    StringBuilder sb = new StringBuilder();

    synchronized (copy) {
      for (HttpCookie cookie : copy) {
        sb.append(cookie.getName())
            .append('=')
            .append(cookie.getValue())
            .append(COOKIE_DELIM);
      }
    }

    cookieHeader = sb.toString();

    Log.d(TAG, "CookieHeaders built from " + copy.size() + " cookies");
  }

  public String getApplicationSpaceId() {
    return applicationSpaceId;
  }

  public Context getContext() {
    return context;
  }

  public synchronized String getCookieHeader() {
    return cookieHeader;
  }

  /**
   * Insertion-ordered map of values for display; reading the device id through
   * getEffectiveDeviceId can start a cookie refresh when no id is set yet.
   */
  public Map<String, Object> getDebugInfo() {
    Map<String, Object> debugInfo = new LinkedHashMap<>();

    debugInfo.put("Device", Build.MODEL);
    debugInfo.put("AndroidSDK", Build.VERSION.SDK_INT + "(" + Build.VERSION.RELEASE + ")");

    debugInfo.put("EffectiveDeviceId", getEffectiveDeviceId());
    debugInfo.put("DevType", getDevType());
    debugInfo.put("ApplicationSpaceId", getApplicationSpaceId());
    debugInfo.put("Site", getSite());
    debugInfo.put("Env", getEnv());
    debugInfo.put("isProduction", isProduction());
    debugInfo.put("Region", getRegion());
    debugInfo.put("CookieHeader", getCookieHeader());

    return debugInfo;
  }

  public String getDevType() {
    return devType;
  }

  public String getDeviceClass() {
    return deviceClass;
  }

  public String getDeviceManufacturer() {
    return deviceManufacturer;
  }

  /**
   * When no id is set yet, clears the cookies and runs initCookieProvider again to request fresh
   * data, then returns whatever the field holds at that point, which may still be empty.
   */
  public synchronized String getEffectiveDeviceId() {
    if (TextUtils.isEmpty(effectiveDeviceId)) {
      cookies.clear();
      initCookieProvider();
    }

    return effectiveDeviceId;
  }

  public int getEnv() {
    return env;
  }

  public boolean isAdsOptOut() {
    return adsOptOut;
  }

  public String getPlayerBucket() {
    return playerBucket;
  }

  public String getRegion() {
    return region;
  }

  public String getSite() {
    return site;
  }

  public int getYvapAdId() {
    return yvapAdId;
  }

  public boolean isProduction() {
    // env 1 is production
    return env == 1;
  }

  /**
   * Example: yvapId 42 sets the ad id; -456 (NO_AD_YVAPID) disables preroll fetching and keeps the
   * old ad id; 0 or any other negative value changes neither. site and devType follow the
   * two-argument overload.
   */
  @Deprecated
  public void setAppParameters(String site, int yvapId, String devType) {
    setAppParameters(site, devType);
    if (yvapId > 0) {
      yvapAdId = yvapId;
    }
    if (yvapId == NO_AD_YVAPID) {
      fetchPrerollAds = false;
    }
  }

  public void setPlayerBucket(String playerBucket) {
    this.playerBucket = playerBucket;
  }

  public boolean shouldFetchPrerollAds() {
    return fetchPrerollAds;
  }

  public void shouldFetchPrerollAds(boolean fetchPrerollAds) {
    this.fetchPrerollAds = fetchPrerollAds;
  }

  /**
   * Null or empty arguments leave the current values in place, so devType keeps "smartphone-app"
   * from the constructor until a non-empty value is given.
   */
  public void setAppParameters(String site, String devType) {
    if (!TextUtils.isEmpty(site)) {
      this.site = site;
    }
    if (!TextUtils.isEmpty(devType)) {
      this.devType = devType;
    }
  }
}
