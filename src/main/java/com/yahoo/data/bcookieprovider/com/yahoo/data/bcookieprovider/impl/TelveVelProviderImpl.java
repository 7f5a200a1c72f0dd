/*
 * Gathers cookies and device and account identifiers from several sub-providers, merges them into
 * one CookieData snapshot, and tells registered observers when that snapshot changes. State is
 * read and written inside tasks posted with runAsync or runSync, while the setters and
 * getCookieData go through a separate deferredQueue. refresh starts five independent sources and
 * joins them with a shared counter; the fifth arrival runs refreshFinished, which compares the new
 * values with the current snapshot, rebuilds the cookie store and answers every queued callback.
 * ACookie changes, consent changes and the setters instead rebuild the snapshot through
 * buildCookieData and then notify observers.
 */
package com.yahoo.data.bcookieprovider.com.yahoo.data.bcookieprovider.impl;

import android.content.Context;
import android.os.Looper;
import android.util.Log;

import com.quatador.mobile.privacy.IConsentListener;
import com.quatador.mobile.privacy.PrivacyClient;
import com.quatador.mobile.privacy.PrivacyManager;
import com.quatador.mobile.privacy.PrivacyTrapsManager;
import com.evnolin.mobile.acookieprovider.ACookieChangeObserver;
import com.evnolin.mobile.acookieprovider.ACookieData;
import com.evnolin.mobile.acookieprovider.ACookieProvider;
import com.evnolin.mobile.acookieprovider.ACookiesForAllTLDsCallback;
import com.yahoo.actorkit.Actor;
import com.yahoo.actorkit.ExecutorQueue;
import com.yahoo.data.bcookieprovider.BCookieProvider;
import com.yahoo.data.bcookieprovider.CookieData;
import com.yahoo.data.bcookieprovider.internal.Constants;
import com.yahoo.data.bcookieprovider.internal.InternalCallback;
import com.yahoo.data.bcookieprovider.internal.ResultWrapper;
import com.yahoo.data.bcookieprovider.util.Utils;

import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.Semaphore;

import org.jetbrains.annotations.NotNull;

import telvevel.TelveVelSetCallback;
import telvevel.CookieChangeNotifier;
import telvevel.CookieSetRunnable;

/**
 * Sub-provider callbacks can arrive on other threads, so each one re-posts its work with runAsync
 * before it touches any field here.
 */
public class TelveVelProviderImpl extends Actor implements BCookieProvider, ACookieChangeObserver, PrivacyClient {
	public static final String TAG = "BCookieProvider";
	public static final String VERSION_NUMBER = "0.0.1";

	/**
	 * The constructor sets this to true or throws, so every instance that is built has it true.
	 */
	public boolean initialized;
	public Context context;
	public List<OnCookieChangeObserver> mObservers;

	public TelveVel telveVelProvider;
	public AOCookie aoCookieProvider;
	public Properties config;
	public DiskCache diskCache;
	public GooglePlayWrapper googlePlayWrapper;
	public AccountIdentifiers accountIdentifiers;
	public PrivacyCookie privacyCookieProvider;
	public DeferredQueue deferredQueue;

	/**
	 * The current snapshot. It is replaced with a new CookieData object rather than changed in
	 * place, and getCookieData and getIdentifiers read it from there.
	 */
	public CookieData cookieData = new CookieData();

	public boolean ready = false;
	/**
	 * Callbacks for the refresh now in flight. A non-empty list means a refresh is running, and
	 * refreshFinished empties it.
	 */
	public ArrayList<CompletionCallback> completionCallbacks = new ArrayList<>();

	/**
	 * These identifiers start out empty and are copied into every snapshot that buildCookieData or
	 * refreshFinished creates.
	 */
	public String guid = "";
	public String elsid = "";
	public String esid = "";
	public String fallbackGuid = "";
	public String gdprComplianceHeaderValue = "";

	/**
	 * Chooses the B cookie lifetime in getCookieExpirySeconds. It is set to result.mTelveVelEOL
	 * whenever the TelveVel refresh actually runs.
	 */
	public boolean expiredCookies = false;
	public List<HttpCookie> privacyCookies = new ArrayList<>();
	/**
	 * Holds the extra cookies added through setCookies. They are merged into every rebuilt
	 * snapshot.
	 */
	public CookieStore cookieStore = new CookieManager().getCookieStore();

	/**
	 * setCookies skips cookies with these names. List.contains is case-sensitive, which is why
	 * both the upper-case and lower-case spellings are listed; a mixed spelling such as "Ao" is
	 * still accepted.
	 */
	public List<String> excludedCookieNames = Arrays.asList("ao", "AO", "B", "b", "OOC", "ooc", "A1", "a1", "A1S", "a1s", "A3", "a3");
	public InternalCallback.PrivacyCookieChangeCallback privacyCookieChangeCallback;
	public IConsentListener consentListener;

	public ACookieProvider acookieProvider;
	/**
	 * Null until the first ACookie fetch completes. While it is null, refresh fetches the ACookie
	 * data as one of its five sources.
	 */
	public Set<ACookieData> aCookieData;
	/**
	 * The set that addStoredCookies reads. onACookieChanged replaces its contents, while refresh
	 * only adds to them.
	 */
	public Set<ACookieData> aCookieDataSet = new HashSet<>();

    public TelveVelProviderImpl(Context context) {
		this(context, new Properties());
	}

	public TelveVelProviderImpl(Context context, Properties config) {
	    // Passing null for every dependency makes the full constructor build its own
	    // sub-providers.
	    this(context, config, null, null, null,
                null, null, null);
	}

	public TelveVelProviderImpl(Context context, Properties config, TelveVel telveVelProvider, AOCookie aoCookieProvider,
	                    GooglePlayWrapper googlePlayWrapper, PrivacyCookie privacyCookieProvider,
	                    ExecutorQueue queue, AccountIdentifiers accountIdentifiers) {
		// A new ExecutorQueue is created when no queue is supplied.
		super("BCookieProvider constructor", queue != null ? queue : new ExecutorQueue("Executor queue for telvevel provider", 30));

		this.context = context;
		// The null check runs after super(), so an Actor has already been set up by the time the
		// IllegalArgumentException is thrown.
		if (context != null) {
			mObservers = new ArrayList<>();
			deferredQueue = createDeferredQueue("CookiesAvailable deferred queue");
			initialized = true;
		} else {
			throw new IllegalArgumentException("Context should not be null");
		}

		this.config = config;

		// If even one of the five dependencies is null, all of them are built anew and any
		// non-null ones passed in are ignored. diskCache is created only in this branch, and the
		// new sub-providers share it.
		if (telveVelProvider == null || aoCookieProvider == null || googlePlayWrapper == null ||
				privacyCookieProvider == null || accountIdentifiers == null) {
			diskCache = new DiskCache(target, context, new BufferedReaderWrapper());
			this.googlePlayWrapper = new GooglePlayWrapper(target, context);
			this.aoCookieProvider = new AOCookie(target, diskCache, config);
			this.telveVelProvider = new TelveVel(target, diskCache, context.getApplicationContext());
			this.privacyCookieProvider = new PrivacyCookie(target, context, diskCache);
			this.accountIdentifiers = new AccountIdentifiers(target, diskCache, context);
		} else {
			this.aoCookieProvider = aoCookieProvider;
			this.telveVelProvider = telveVelProvider;
			this.googlePlayWrapper = googlePlayWrapper;
			this.privacyCookieProvider = privacyCookieProvider;
			this.accountIdentifiers = accountIdentifiers;
		}
		// Used when consent changes. It stores the new header value and privacy cookies, rebuilds
		// the snapshot, and posts a CookieChangeNotifier with a null observer, as
		// notifyCookieObserver does for general changes.
		this.privacyCookieChangeCallback = new InternalCallback.PrivacyCookieChangeCallback() {
			@Override
			public void onCompleted(int resultCode, String gdprComplianceHeaderValue, List<HttpCookie> privacyCookies) {
				runAsync(new Runnable() {
					@Override
					public void run() {
						TelveVelProviderImpl.this.gdprComplianceHeaderValue = gdprComplianceHeaderValue;
						TelveVelProviderImpl.this.privacyCookies = privacyCookies;
						cookieData = buildCookieData(TelveVelProviderImpl.this, cookieData);
						runAsync(new CookieChangeNotifier(TelveVelProviderImpl.this, null, TelveVelProviderImpl.this));
					}
				});
			}
		};
		// Register consent change listener
		consentListener = new IConsentListener() {
			@Override
			public void onConsentChanged() {
				// Asks the privacy provider to re-evaluate. Its answer comes back through
				// privacyCookieChangeCallback.
				TelveVelProviderImpl.this.privacyCookieProvider.privacyInfoChange(privacyCookieChangeCallback);
			}
		};
		PrivacyManager.registerClient(this);
		PrivacyTrapsManager.with(context).registerConsentListener(consentListener, null);

		// register to ACookie change
		acookieProvider = ACookieProvider.getInstance(context);
		// The observer is registered only when getInstance returns an instance; addStoredCookies
		// makes the same null check.
		if (acookieProvider != null) {
			acookieProvider.addACookieChangeObserver(this);
		}
	}

	@Override
	public void onACookieChanged(@NotNull ACookieData data) {
		final TelveVelProviderImpl self = this;
		runAsync(new Runnable() {

			@Override
			public void run() {
				acookieProvider.getACookieForAllTLDs(new ACookiesForAllTLDsCallback() {
					@Override
					public void onACookiesForAllTLDsReady(@NotNull final Set<ACookieData> set) {
						self.runAsync(new Runnable() {
							@Override
							public void run() {
								// update a cookies when data changes
								aCookieData = set;
								aCookieDataSet.clear();
								aCookieDataSet.addAll(set);
								cookieData = buildCookieData(TelveVelProviderImpl.this, cookieData);
								notifyCookieObserver(TelveVelProviderImpl.this, null);
							}
						});
					}
				});
			}
		});
	}

	@Override
	public void addCookieChangeObserver(final OnCookieChangeObserver observer) {
		if (observer == null) {
			return;
		}
		runSync(new Runnable() {
			@Override
			public void run() {
				// The new observer is notified right away with the current data, and the add runs
				// on the actor so it does not race with notifications.
				mObservers.add(observer);
				notifyCookieObserver(TelveVelProviderImpl.this, observer);
			}
		});
	}

	@Override
	public void removeCookieChangeObserver(final OnCookieChangeObserver observer) {
		if (observer == null) {
			return;
		}
		runSync(new Runnable() {
			@Override
			public void run() {
				// Removal also runs on the actor, so it is ordered with any notification already
				// posted.
				mObservers.remove(observer);
			}
		});
	}

	@Override
	public void refresh() {
		// The main thread is rejected because this call blocks until all five refresh sources
		// report back.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			throw new IllegalArgumentException("Refresh without callback should not be triggered from main ui thread");
		}

		// refresh will return until asynchronous refresh finish
		final Semaphore semaphore = new Semaphore(1);
		semaphore.acquireUninterruptibly(1);
		refresh(new CompletionCallback() {
			@Override
			public void onCompleted(int resultCode, BCookieProvider cookieProvider) {
				semaphore.release(1);
			}
		});
		semaphore.acquireUninterruptibly(1);

		Logger.d(TAG, "All force refresh finished");
	}

	@Override
	public void refresh(final CompletionCallback callback) {

		// Collects the new values from each source. A field left null, or 0 for mTelveVelSource,
		// means "no new value", and refreshFinished keeps the old one.
		final ResultWrapper result = new ResultWrapper();

		// Read from the "disableTelveVel" setting and compared with expiredCookies to decide
		// whether the TelveVel refresh must run.
		result.mTelveVelEOL = Utils.getDisableTelveVelConfig(context, "disableTelveVel");

		final BCookieProvider provider = this;
		final Runnable refreshFinished = new Runnable() {
			@Override
			public void run() {

				Logger.d(TAG, "Async force refresh finished");

				// Only decides whether observers are notified; the completion callbacks run either
				// way.
				boolean isChanged = false;

				// These locals start from the current snapshot, and each source overwrites only
				// the values it actually returned.
				HttpCookie aoCookie = cookieData.aoCookie;
				HttpCookie telveVel = cookieData.telveVel;
				Boolean isOptedOut = cookieData.isOptedOut;
				String adInterestManagerValue = cookieData.adInterestManagerValue;
				Boolean limitAdTracking = cookieData.limitAdTracking;
				String advertiserId = cookieData.advertiserId;
				String hashedAdvertiserId = cookieData.hashedAdvertiserId;
				String amazonAdvertiserId = cookieData.amazonAdvertiserId;
				String androidId = cookieData.androidId;
				String hashedMacAddress = cookieData.hashedMacAddress;
				String hashedAndroidId = cookieData.hashedAndroidId;
				String deviceId = cookieData.deviceId;
				String deviceIdSource = cookieData.deviceIdSource;
				int telveVelSource = cookieData.telveVelSource;
				Boolean isConfigOptedOut = cookieData.isConfigOptedOut;
				String oocCookie = cookieData.oocCookie;

				// The TelveVel cookie counts as changed only when Utils.isCookieSame reports a
				// difference from the stored one.
				if (result.mTelveVel != null && !Utils.isCookieSame(result.mTelveVel, telveVel)) {
					isChanged = true;
					telveVel = result.mTelveVel;
				}
				if (result.mAOCookie != null) {
					isChanged = (isChanged || !Utils.isCookieSame(result.mAOCookie, aoCookie));
					aoCookie = result.mAOCookie;
				}
				if (result.mAdId != null) {
					isChanged = (isChanged || !result.mAdId.equals(advertiserId));
					advertiserId = result.mAdId;
					// The hash is recomputed together with the id. An empty id gives "" rather
					// than a hash of the empty string.
					hashedAdvertiserId = Utils.isEmpty(advertiserId) ? "" : Utils.toSHA1(advertiserId);
				}
				if (result.mAmazonAdId != null) {
					isChanged = (isChanged || !result.mAmazonAdId.equals(amazonAdvertiserId));
					amazonAdvertiserId = result.mAmazonAdId;
				}
				if (result.mLimitAdTracking != null) {
					isChanged = (isChanged || !result.mLimitAdTracking.equals(limitAdTracking));
					limitAdTracking = result.mLimitAdTracking;
				}
				if (result.mOptout != null) {
					isChanged = (isChanged || !result.mOptout.equals(isOptedOut));
					isOptedOut = result.mOptout;
				}
				if (result.mAIM != null) {
					isChanged = (isChanged || !result.mAIM.equals(adInterestManagerValue));
					adInterestManagerValue = result.mAIM;
				}
				if (result.mAndroidId != null) {
					isChanged = (isChanged || !result.mAndroidId.equals(androidId));
					androidId = result.mAndroidId;
					hashedAndroidId = Utils.isEmpty(androidId) ? "" : Utils.toSHA1(androidId);
				}
				if (result.mDI != null) {
					isChanged = (isChanged || !result.mDI.equals(deviceId));
					deviceId = result.mDI;
				}
				if (result.mDeviceIdSource != null) {
					isChanged = (isChanged || !result.mDeviceIdSource.equals(deviceIdSource));
					deviceIdSource = result.mDeviceIdSource;
				}
				if (result.mHashedMacAddress != null) {
					isChanged = (isChanged || !result.mHashedMacAddress.equals(hashedMacAddress));
					hashedMacAddress = result.mHashedMacAddress;
				}
				// mTelveVelSource is an int, so 0 serves as the "not set" marker.
				if (result.mTelveVelSource != 0) {
					isChanged = (isChanged || telveVelSource != result.mTelveVelSource);
					telveVelSource = result.mTelveVelSource;
				}
				if (result.mConfigOptout != null) {
					isChanged = (isChanged || !result.mConfigOptout.equals(isConfigOptedOut));
					isConfigOptedOut = result.mConfigOptout;
				}
				if (result.mOOCCookie != null) {
					isChanged = (isChanged || !result.mOOCCookie.equals(oocCookie));
					oocCookie = result.mOOCCookie;
				}
				// The A1 comparison runs only when nothing else has changed yet. It compares the
				// A1 cookie just fetched with the one found in the current snapshot's store. A
				// null a1YahooCookie, meaning no matching A1 was found, skips the comparison.
				if (result.a1YahooCookie != null && !isChanged) {
					HttpCookie a1YahooCookie = findA1Cookie(TelveVelProviderImpl.this, TelveVelProviderImpl.this.cookieData.cookieStore);
					isChanged = (isChanged || !Utils.isCookieSame(result.a1YahooCookie, a1YahooCookie));
				}

				// The store is built in the same order as in buildCookieData: AO, B, privacy
				// cookies, extra cookies, then the ACookie cookies. CookieStore.add replaces a
				// cookie with the same name, domain and path, so a later source wins.
				CookieStore store = new CookieManager().getCookieStore();
				if (aoCookie != null) {
					store.add(null, aoCookie);
				}
				if (telveVel != null) {
					store.add(null, telveVel);
				}
				if (privacyCookies != null) {
					for (HttpCookie cookie: privacyCookies) {
						store.add(null, cookie);
					}
				}
				for (HttpCookie cookie: cookieStore.getCookies()) {
					store.add(null, cookie);
				}
				addStoredCookies(store);
				// guid, elsid, esid and the header value come from the fields, which the account
				// and privacy sources have already written. The local oocCookie only affects
				// isChanged.
				cookieData = new CookieData(telveVel, aoCookie, isOptedOut, adInterestManagerValue, limitAdTracking,
						advertiserId, hashedAdvertiserId, amazonAdvertiserId,
						androidId, hashedAndroidId, deviceId, deviceIdSource,
						telveVelSource, isConfigOptedOut, hashedMacAddress,
						guid, elsid, esid, fallbackGuid, gdprComplianceHeaderValue, store);

				if (completionCallbacks != null) {
					Logger.d(TAG, "Force refresh finished. " + "Callback triggered.");
					for (CompletionCallback cb : completionCallbacks) {
						if (cb != null) {
							// Every queued callback gets result code 0.
							cb.onCompleted(0, provider);
						}
					}
				}
				// Cleared after answering every queued callback, so the next refresh starts fresh
				// instead of being merged.
				completionCallbacks.clear();

				// Observers are notified only after all callbacks have been answered.
				if (isChanged) {
					notifyCookieObserver(TelveVelProviderImpl.this, null);
				}
			}
		};

		// The whole fan-out runs on the actor, so completionCallbacks is only ever touched there.
		runAsync(new Runnable() {
			@Override
			public void run() {

				// A null callback is queued too, so a refresh without a callback is merged as well.
				completionCallbacks.add(callback);

				// A caller that arrives during a refresh only adds its callback. For example, if A
				// starts a refresh and B calls before it ends, the list holds two callbacks, B
				// returns here, and refreshFinished answers both A and B.
				if (completionCallbacks.size() > 1) {
					Logger.d(TAG, "Another refresh is coming in while one in ongoing");
					return;
				}

				// A one-element array lets the inner classes update the counter. Five arrivals are
				// expected: ACookie, privacy, the ad-id/TelveVel branch, the limit-ad-tracking/AO
				// branch and account identifiers. Each counts exactly once, and whichever arrival
				// makes the count 5 posts refreshFinished.
				final int[] completedCount = new int[1];

				// Only the first refresh fetches the ACookie data. Later refreshes count this
				// source at once and use whatever onACookieChanged stored.
				if (aCookieData == null) {
					acookieProvider.getACookieForAllTLDs(new ACookiesForAllTLDsCallback() {

						@Override
						public void onACookiesForAllTLDsReady(@NotNull final Set<ACookieData> set) {
							// update a cookies when data changes
							final TelveVelProviderImpl self = TelveVelProviderImpl.this;
							self.runAsync(new Runnable() {
								@Override
								public void run() {
									aCookieData = set;
									// Unlike onACookieChanged, this adds to the set without
									// clearing it first.
									aCookieDataSet.addAll(set);
									HttpCookie a1Cookie = null;
									Iterator<ACookieData> iterator = aCookieDataSet.iterator();
									while(iterator.hasNext()) {
										ACookieData data = iterator.next();
										HttpCookie cookie = data.getA1CookieHttpCookie();
										// Takes the first A1 cookie whose domain equals the
										// literal in this check. A null domain is skipped.
										if (cookie != null && cookie.getDomain() != null && cookie.getDomain().equals("yahoo.com")) {
											a1Cookie = data.getA1CookieHttpCookie();
											break;
										}
									}
									result.a1YahooCookie = a1Cookie;
									synchronized (completedCount) {
										completedCount[0]++;
										if (completedCount[0] == 5) {
											runAsync(refreshFinished);
										}
									}
								}
							});
						}
					});
				} else {
					synchronized (completedCount) {
						completedCount[0]++;
					}
				}

				privacyCookieProvider.forceRefresh(new InternalCallback.PrivacyCookieChangeCallback() {
					@Override
					public void onCompleted(int resultCode,
											String gdprComplianceHeaderValue,
					                                List<HttpCookie> privacyCookies) {
						runAsync(new Runnable() {
							@Override
							public void run() {
								TelveVelProviderImpl.this.gdprComplianceHeaderValue = gdprComplianceHeaderValue;
								TelveVelProviderImpl.this.privacyCookies = privacyCookies;
								// The header value is also stored as mOOCCookie so that it takes
								// part in change detection.
								result.mOOCCookie = gdprComplianceHeaderValue;
								result.mOOCCookieList = privacyCookies;

								synchronized (completedCount) {
									completedCount[0]++;
									if (completedCount[0] == 5) {
										runAsync(refreshFinished);
									}
								}
							}
						});
					}
				});

				googlePlayWrapper.forceRefresh(new InternalCallback.GPForceRefreshCallback() {
					@Override
					public void onCompleted(int resultCode, final String advertiserId,
					                        final String amazonAdId, final Boolean gpLimitAdTracking) {

						Logger.d(TAG, "GP force refresh callback triggered");
						runAsync(new Runnable() {
							public void run() {
								String oldAdId = cookieData.advertiserId;
								String oldAmazonAdId = cookieData.amazonAdvertiserId;
								// && binds tighter than ||, so the first three tests form one
								// group. The TelveVel refresh is skipped when both ids and the EOL
								// flag are unchanged, or when an id that had a value has become
								// empty. For example, an old value "x" and a new value "" makes
								// the second test true, and the snapshot keeps "x".
								if (advertiserId.equals(oldAdId) && amazonAdId.equals(oldAmazonAdId) && expiredCookies == result.mTelveVelEOL
										|| (!Utils.isEmpty(oldAdId) && Utils.isEmpty(advertiserId))
										|| (!Utils.isEmpty(oldAmazonAdId) && Utils.isEmpty(amazonAdId))) {
									synchronized (completedCount) {
										completedCount[0]++;
										if (completedCount[0] == 5) {
											runAsync(refreshFinished);
										}
									}
									return;
								}

								// The ids are recorded only when TelveVel is refreshed, so on the
								// skip path refreshFinished leaves advertiserId unchanged.
								result.mAdId = advertiserId;
								result.mAmazonAdId = amazonAdId;
								// expiredCookies is set before forceRefresh so that
								// getCookieExpirySeconds in the callback already sees the new
								// flag.
								expiredCookies = result.mTelveVelEOL;
								telveVelProvider.forceRefresh(new InternalCallback.TelveVelForceRefreshCallback() {
									@Override
									public void onCompleted(int resultCode, String telveVelString, String deviceIdentifier,
									                        String deviceIdentifierSource, String androidId, String hashedMacAddress,
									                        int telveVelSource) {
										// The B cookie lifetime follows expiredCookies through
										// getCookieExpirySeconds.
										result.mTelveVel = Utils.generateHTTPCookieObject("B", telveVelString, getCookieExpirySeconds(TelveVelProviderImpl.this));
										result.mAndroidId = androidId;
										result.mDI = deviceIdentifier;
										result.mDeviceIdSource = deviceIdentifierSource;
										result.mHashedMacAddress = hashedMacAddress;
										result.mTelveVelSource = telveVelSource;

										Logger.d(TAG, "TelveVel force refresh callback triggered");
										synchronized (completedCount) {
											completedCount[0]++;
											if (completedCount[0] == 5) {
												runAsync(refreshFinished);
											}
										}
									}
								}, advertiserId, amazonAdId, expiredCookies);
							}
						});

						// This task is separate from the TelveVel task above and runs even when
						// TelveVel is skipped. Each of the two tasks adds exactly one to the
						// counter.
						runAsync(new Runnable() {
							@Override
							public void run() {
								// The setting defaults to "0". Only "1" or "true", in any letter
								// case, counts as opt-out.
								String configOptOutValue = config.getProperty("ConfigOptionTargetingOptOut", "0");

								boolean isConfigOptOut = configOptOutValue.equalsIgnoreCase("1") || configOptOutValue.equalsIgnoreCase("true");
								Boolean oldLimitAdTracking = cookieData.limitAdTracking;

								// nothing to refresh when limit ad tracking is unchanged and no config opt-out is set
								if (oldLimitAdTracking != null && (oldLimitAdTracking.equals(gpLimitAdTracking) || gpLimitAdTracking == null)
										&& !isConfigOptOut) {
									synchronized (completedCount) {
										completedCount[0]++;
										if (completedCount[0] == 5) {
											runAsync(refreshFinished);
										}
									}
									return;
								}

								// A null gpLimitAdTracking becomes false. For example, an old
								// value of null, a new value of null and no opt-out reach this
								// point, and false is stored.
								boolean limitAdTracking = false;
								if (gpLimitAdTracking != null) {
									limitAdTracking = gpLimitAdTracking;
								}

								result.mLimitAdTracking = limitAdTracking;
								aoCookieProvider.forceRefresh(new InternalCallback.AOCookieForceRefreshCallback() {
									@Override
									public void onCompleted(int resultCode, String aoCookieString, String aim,
									                        boolean optout, boolean configOptout) {
										// The AO cookie always uses
										// Constants.COOKIE_EXPIRED_SECONDS, unlike B, which goes
										// through getCookieExpirySeconds.
										result.mAOCookie = Utils.generateHTTPCookieObject("AO", aoCookieString, Constants.COOKIE_EXPIRED_SECONDS);
										result.mAIM = aim;
										result.mOptout = optout;
										result.mConfigOptout = configOptout;

										Logger.d(TAG, "AOCookie force refresh callback triggered");
										synchronized (completedCount) {
											completedCount[0]++;
											if (completedCount[0] == 5) {
												runAsync(refreshFinished);
											}
										}
									}
								}, limitAdTracking, isConfigOptOut);
							}
						});
					}
				});

				accountIdentifiers.forceRefresh(new InternalCallback.AccountIdentifiersForceRefreshCallback() {
					@Override
					public void onCompleted(int resultCode, final String guid, final String esid, final String elsid) {
						runAsync(new Runnable() {
							@Override
							public void run() {
								// The account ids go straight into the fields rather than into
								// result, so they never set isChanged. refreshFinished copies them
								// into the new snapshot.
								TelveVelProviderImpl.this.guid = guid;
								TelveVelProviderImpl.this.esid = esid;
								TelveVelProviderImpl.this.elsid = elsid;

								synchronized (completedCount) {
									completedCount[0]++;
									if (completedCount[0] == 5) {
										runAsync(refreshFinished);
									}
								}
							}
						});
					}
				});
			}
		});
	}

	@Override
	public CookieData getCachedCookieData() {
		// diskCache stays null when all dependencies were injected, and an empty CookieData is
		// returned in that case.
		if (diskCache == null) {
			Logger.e(TAG, "TelveVel provider not initialized");
			return new CookieData();
		}

		return diskCache.getCachedCookieData();
	}

	@Override
	public CookieData getCookieData() {
		// The main thread is rejected because deferredQueue.runSync blocks the caller.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			throw new IllegalArgumentException("Get cookie data should not be triggered from main ui thread");
		}

		final boolean[] isInit = {false};
		runSync(new Runnable() {
			@Override
			public void run() {
				// isInit[0] holds the negation of initialized, so refresh(null) below runs exactly
				// when initialized is true, which the constructor always makes it.
				isInit[0] = !initialized;
			}
		});
		if (!isInit[0]) {
			// This starts an asynchronous refresh whose null callback is queued and merged like
			// any other, and the call does not wait for it.
			refresh(null);
		}
		final CookieData[] cookieDataHolder = new CookieData[1];
		deferredQueue.runSync(new Runnable() {
			@Override
			public void run() {
				cookieDataHolder[0] = cookieData;
			}
		});
		return cookieDataHolder[0];
	}

	@Override
	public boolean isGDPRCompliant() {
		if (context == null) {
			return false;
		}
		com.quatador.mobile.privacy.IPrivacyTrapsManager privacyTrapsManager = PrivacyTrapsManager.with(context);
		return privacyTrapsManager.isGDPR();
	}

	@Override
	public Context getContext() {
		return context;
	}

	@Override
	public Map<String, String> getIdentifiers() {
		Map<String, String> map = new HashMap<>();
		final CookieData[] holder = new CookieData[1];

		runSync(new Runnable() {
			@Override
			public void run() {
				holder[0] = cookieData;
			}
		});
		// The telvevel value in the live snapshot is preferred, with the disk cache as fallback.
		// The map is empty if neither has a value.
		if (holder[0].telveVel != null) {
			map.put("telvevel", holder[0].telveVel.getValue());
			return map;
		}
		CookieData cachedCookieData = getCachedCookieData();
		if (cachedCookieData != null && cachedCookieData.telveVel != null) {
			map.put("telvevel", cachedCookieData.telveVel.getValue());
		}
		return map;
	}

	@Override
	public void setGuidWitheSid(final String guid, final String esid, final CompletionCallback callback) {
		// On success esid is set and elsid is cleared, so the snapshot keeps only one of the two.
		// A failure reports result code 4.
		deferredQueue.runAsync(new Runnable() {
			@Override
			public void run() {
				accountIdentifiers.setGuidWitheSid(guid, esid, new InternalCallback.InternalAccountIdentifiersSetCallback() {
					@Override
					public void onCompleted(int resultCode, final String guid, final String esid, final String elsid) {
						runAsync(new Runnable() {
							@Override
							public void run() {
								if (resultCode == 0) {
									TelveVelProviderImpl.this.guid = guid;
									TelveVelProviderImpl.this.esid = esid;
									TelveVelProviderImpl.this.elsid = "";
									cookieData = buildCookieData(TelveVelProviderImpl.this, cookieData);
									if (callback != null) {
										callback.onCompleted(0, TelveVelProviderImpl.this);
									}
									notifyCookieObserver(TelveVelProviderImpl.this, null);
								} else {
									if (callback != null) {
										callback.onCompleted(4, TelveVelProviderImpl.this);
									}
								}
							}
						});
					}
				});
			}
		});
	}

	@Override
	public void setGuidWithElsid(final String guid, final String elsid, final CompletionCallback callback) {
		// On success elsid is set and esid is cleared. A failure reports result code 3.
		deferredQueue.runAsync(new Runnable() {
			@Override
			public void run() {
				accountIdentifiers.setGuidWithElsid(guid, elsid, new InternalCallback.InternalAccountIdentifiersSetCallback() {
					@Override
					public void onCompleted(int resultCode, final String guid, String esid, final String elsid) {
						runAsync(new Runnable() {
							@Override
							public void run() {
								if (resultCode == 0) {
									TelveVelProviderImpl.this.guid = guid;
									TelveVelProviderImpl.this.elsid = elsid;
									TelveVelProviderImpl.this.esid = "";
									cookieData = buildCookieData(TelveVelProviderImpl.this, cookieData);
									if (callback != null) {
										callback.onCompleted(0, TelveVelProviderImpl.this);
									}
									notifyCookieObserver(TelveVelProviderImpl.this, null);
								} else {
									if (callback != null) {
										callback.onCompleted(3, TelveVelProviderImpl.this);
									}
								}
							}
						});
					}
				});
			}
		});
	}

	@Override
	public void removeGuid(final CompletionCallback callback) {
		deferredQueue.runAsync(new Runnable() {
			@Override
			public void run() {
				// Passes "" as the guid along with the esid and elsid as read when this task runs.
				// Only guid is cleared on success, and a failure reports result code 5.
				accountIdentifiers.removeGuid("", esid, elsid, new InternalCallback.InternalAccountIdentifiersSetCallback() {
					@Override
					public void onCompleted(final int resultCode, String guid, String esid, String elsid) {
						runAsync(new Runnable() {
							@Override
							public void run() {
								if (resultCode == 0) {
									TelveVelProviderImpl.this.esid = esid;
									TelveVelProviderImpl.this.elsid = elsid;
									TelveVelProviderImpl.this.guid = "";
									cookieData = buildCookieData(TelveVelProviderImpl.this, cookieData);
									if (callback != null) {
										callback.onCompleted(0, TelveVelProviderImpl.this);
									}
									notifyCookieObserver(TelveVelProviderImpl.this, null);
								} else {
									if (callback != null) {
										callback.onCompleted(5, TelveVelProviderImpl.this);
									}
								}
							}
						});
					}
				});
			}
		});
	}

	@Override
	public void setCookie(final HttpCookie cookie, final CompletionCallback callback) {
		deferredQueue.runAsync(new Runnable() {
			@Override
			public void run() {
				// advertiserId is read when the task runs, not when setCookie is called.
				setCookieInternal(TelveVelProviderImpl.this, cookie, callback, cookieData.advertiserId);
			}
		});
	}

	@Override
	@Deprecated
	public void setCookies(final HttpCookie telveVel, final HttpCookie aoCookie, final CompletionCallback callback) {
		deferredQueue.runAsync(new Runnable() {
			@Override
			public void run() {
				// Only the telveVel cookie is forwarded, through the same path as setCookie.
				setCookieInternal(TelveVelProviderImpl.this, telveVel, callback, cookieData.advertiserId);
			}
		});
	}

	// store more HTTP cookies other than just B and AO
	@Override
	public void setCookies(final List<HttpCookie> cookies, final CompletionCallback callback) {
		// A null or empty list answers 0 at once on the caller's thread, without rebuilding the
		// snapshot or notifying observers.
		if (cookies == null || cookies.size() == 0) {
			if (callback != null) {
				callback.onCompleted(0, this);
			}
		} else {
			final BCookieProvider provider = this;
			deferredQueue.runAsync(new Runnable() {
				@Override
				public void run() {
					for (HttpCookie cookie: cookies) {
						String name = cookie.getName();
						if (excludedCookieNames.contains(name)) {
							continue;
						}
						cookieStore.add(null, cookie);
					}
					cookieData = buildCookieData(TelveVelProviderImpl.this, cookieData);
					if (callback != null) {
						callback.onCompleted(0, provider);
					}
					notifyCookieObserver(TelveVelProviderImpl.this, null);
				}
			});
		}
	}

	// add more HTTP cookies from a CookieStore
	@Override
	public void setCookies(final CookieStore cookieStore, final CompletionCallback callback) {
		// A null store answers 0 at once on the caller's thread.
		if (cookieStore == null) {
			if (callback != null) {
				callback.onCompleted(0, this);
			}
		} else {
			final BCookieProvider provider = this;
			deferredQueue.runAsync(new Runnable() {
				@Override
				public void run() {
					for (HttpCookie cookie: cookieStore.getCookies()) {
						String name = cookie.getName();
						if (excludedCookieNames.contains(name)) {
							continue;
						}
						// The qualified name reaches the field, because the parameter of the same
						// name hides it.
						TelveVelProviderImpl.this.cookieStore.add(null, cookie);
					}
					cookieData = buildCookieData(TelveVelProviderImpl.this, cookieData);
					if (callback != null) {
						callback.onCompleted(0, provider);
					}
					notifyCookieObserver(TelveVelProviderImpl.this, null);
				}
			});
		}
	}

	@Override
	public String getGDPRComplianceHeaderName() {
		// The header name is fixed; getGDPRComplianceHeaderValue returns the value taken from the
		// privacy provider.
		return "X-OOC";
	}

	@Override
	public String getGDPRComplianceHeaderValue() {
		return gdprComplianceHeaderValue;
	}

	@Override
	public void addDomain(String domainName) {};
	@Override
	public void removeDomain(String domainName) {};

	/**
	 * The change is applied on the actor, so it takes effect for refresh tasks that read config
	 * after it runs.
	 */
	public void updateConfig(final Properties config) {
		runAsync(new Runnable() {
			@Override
			public void run() {
				TelveVelProviderImpl.this.config = config;
			}
		});
	}

	// adds the A1, A3 and A1S cookies of every known ACookie domain
	public final void addStoredCookies(CookieStore cookieStore) {
		if (acookieProvider != null) {
			if (aCookieDataSet != null) {
				Iterator<ACookieData> iterator = aCookieDataSet.iterator();
				while(iterator.hasNext()) {
					ACookieData data = iterator.next();
					HttpCookie a1 = data.getA1CookieHttpCookie();
					HttpCookie a3 = data.getA3CookieHttpCookie();
					if (a1 != null) {
						cookieStore.add(null, a1);
					}
					if (a3 != null) {
						cookieStore.add(null, a3);
					}

					String a1sCookieStr = data.getA1sCookieString();
					try {
						// HttpCookie.parse throws IllegalArgumentException on bad syntax and
						// NullPointerException on a null string. Both are logged and that entry is
						// skipped, so the remaining entries are still processed.
						List<HttpCookie> aCookie = HttpCookie.parse(a1sCookieStr);
						if (!aCookie.isEmpty()) {
							cookieStore.add(null, aCookie.get(0));
						}
					} catch (IllegalArgumentException e) {
						Log.d(TAG, "Invalid A1SCookie string");
					} catch (NullPointerException e) {
						Log.d(TAG, "A1SCookie string is null");
					}
				}
			}
		}
	}


	// static helpers

	public static CookieData buildCookieData(TelveVelProviderImpl implCookieProvider, CookieData cookieData) {
		HttpCookie aoCookieValue = cookieData.aoCookie;
		HttpCookie telveVelValue = cookieData.telveVel;
		Boolean isOptedOutValue = cookieData.isOptedOut;
		String adInterestManagerValue = cookieData.adInterestManagerValue;
		Boolean limitAdTrackingValue = cookieData.limitAdTracking;
		String advertiserIdValue = cookieData.advertiserId;
		String hashedAdvertiserIdValue = cookieData.hashedAdvertiserId;
		String amazonAdvertiserIdValue = cookieData.amazonAdvertiserId;
		String androidIdValue = cookieData.androidId;
		String hashedMacAddressValue = cookieData.hashedMacAddress;
		String hashedAndroidIdValue = cookieData.hashedAndroidId;
		String deviceIdValue = cookieData.deviceId;
		String deviceIdSourceValue = cookieData.deviceIdSource;
		int telveVelSourceValue = cookieData.telveVelSource;
		Boolean isConfigOptedOutValue = cookieData.isConfigOptedOut;

		// Same order as in refreshFinished, so that a later source replaces an earlier cookie with
		// the same name, domain and path.
		CookieStore store = new CookieManager().getCookieStore();
		if (aoCookieValue != null) {
			store.add(null, aoCookieValue);
		}
		if (telveVelValue != null) {
			store.add(null, telveVelValue);
		}
		// set privacy cookies
		if (implCookieProvider.privacyCookies != null) {
			for (HttpCookie cookie: implCookieProvider.privacyCookies) {
				store.add(null, cookie);
			}
		}
		// add all stored cookies
		for (HttpCookie cookie: implCookieProvider.cookieStore.getCookies()) {
			store.add(null, cookie);
		}

		implCookieProvider.addStoredCookies(store);

		CookieData result = new CookieData(telveVelValue, aoCookieValue, isOptedOutValue, adInterestManagerValue, limitAdTrackingValue, advertiserIdValue, hashedAdvertiserIdValue, amazonAdvertiserIdValue,
						                   androidIdValue, hashedAndroidIdValue, deviceIdValue, deviceIdSourceValue, telveVelSourceValue, isConfigOptedOutValue, hashedMacAddressValue,
				                           implCookieProvider.guid, implCookieProvider.elsid, implCookieProvider.esid, implCookieProvider.fallbackGuid, implCookieProvider.gdprComplianceHeaderValue, store);
		return result;
	}

	/**
	 * The counter and the finishing runnable are handed to TelveVelSetCallback, which decides when
	 * the set is done.
	 */
	public static void setCookieInternal(final TelveVelProviderImpl implCookieProvider, HttpCookie cookie, final CompletionCallback callback, String advId) {
		final ResultWrapper currentResult = new ResultWrapper();
		final int[] completedCount = new int[1];
		final CookieSetRunnable refreshFinished = new CookieSetRunnable(implCookieProvider, implCookieProvider, currentResult, callback);

		// advId is passed to the TelveVel provider along with the cookie.
		implCookieProvider.telveVelProvider.setCookieWithCallback(cookie, new TelveVelSetCallback(implCookieProvider, currentResult, implCookieProvider, cookie, completedCount, refreshFinished), advId);
	}

	public static long getCookieExpirySeconds(TelveVelProviderImpl implCookieProvider) {
		// Chooses between the two constants according to expiredCookies, which refresh updates.
		return implCookieProvider.expiredCookies ? Constants.COOKIE_EXPIRED_SECONDS : Constants.ONE_YR_SECONDS;
	}

	public static HttpCookie findA1Cookie(TelveVelProviderImpl implCookieProvider, CookieStore cookieStore) {
		HttpCookie a1Cookie = null;
		if (cookieStore != null) {
			// CookieStore.get returns the cookies whose domain matches this URI's host. The first
			// one named exactly "A1" is returned; a null store or no match gives null.
			List<HttpCookie> cookies = cookieStore.get(URI.create("https://www.yahoo.com"));
			Iterator<HttpCookie> iterator = cookies.iterator();
			while (iterator.hasNext()) {
				HttpCookie cookie = iterator.next();
				if ("A1".equals(cookie.getName())) {
					a1Cookie = cookie;
					break;
				}
			}
		}
		return a1Cookie;
	}

	public static void notifyCookieObserver(TelveVelProviderImpl implCookieProvider, OnCookieChangeObserver observer) {
		// will run on the same thread as this actor executor
		implCookieProvider.runAsync(new CookieChangeNotifier(implCookieProvider, observer, implCookieProvider));
	}
}
