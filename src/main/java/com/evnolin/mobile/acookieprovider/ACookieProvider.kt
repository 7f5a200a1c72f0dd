/*
 * Keeps A1/A3 cookie data for each account and hands out copies of it for single domains, for URLs
 * or for every configured top-level domain. An in-memory map is read first, then the cookie-data
 * SharedPreferences file; when neither has data, a V0 cookie without BID is generated once and
 * cached. setACookieForAccount is the write path: it persists the data and, for the current
 * account, mirrors it into the device account, clears the derived caches and notifies observers on
 * a background thread. Async variants use the same caches and generate a BID cookie on a dedicated
 * executor when nothing is cached. A single instance comes from getInstance.
 */
package com.evnolin.mobile.acookieprovider

import android.content.Context
import android.content.SharedPreferences
import android.os.ConditionVariable
import android.webkit.CookieManager
import androidx.annotation.VisibleForTesting
import androidx.annotation.WorkerThread
import com.quatador.mobile.privacy.PrivacyLog
import com.quatador.mobile.privacy.PrivacyRemoteConfigManager
import com.evnolin.mobile.acookieprovider.annotation.OpenForTesting
import java.lang.ref.WeakReference
import java.net.URI
import java.net.URISyntaxException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import org.json.JSONObject

/**
 * ACookieProvider provides APIs to simplify client side ACookie usage.
 */
@OpenForTesting
class ACookieProvider private constructor(context: Context) {
    /**
     * CopyOnWriteArrayList lets notifyExecutor iterate over observers while other threads add or
     * remove them, without a ConcurrentModificationException.
     */
    @VisibleForTesting
    internal var aCookieChangeObservers: MutableList<ACookieChangeObserver> = CopyOnWriteArrayList()
    /**
     * Iterated on notifyExecutor by notifyACookieV1TempIdPromotion, so it needs the same
     * copy-on-write safety as the observer list.
     */
    @VisibleForTesting
    internal var aCookiePromotionListeners: MutableList<ACookiePromotionListener> = CopyOnWriteArrayList()

    /**
     * Every preferences lookup goes through this reference; once it is cleared, the preference
     * getters return null and each `?.` storage read or write silently does nothing.
     */
    private val contextRef: WeakReference<Context?> = WeakReference(context.applicationContext)
    /**
     * Re-fetched on every access; it holds the current account and the top-level domain set, in a
     * separate file from the per-account cookie data.
     */
    private val defaultPreferences: SharedPreferences?
        get() = contextRef.get()?.getSharedPreferences(ACP_SP_NAME, Context.MODE_PRIVATE)

    private val logTag = ACookieProvider::class.java.simpleName

    /**
     * Property initializers run in declaration order, so contextRef already exists here; the
     * stored account is used, or ACP_DEFAULT_ACCOUNT when none was saved.
     */
    private var currentAccount: String? = defaultPreferences
        ?.getString(ACP_SP_CURRENT_ACCOUNT, ACP_DEFAULT_ACCOUNT)

    // Account to ACookieData map
    private val accountCookies: ConcurrentHashMap<String, ACookieData> = ConcurrentHashMap()
    // Domain to ACookieData map
    private val domainCookies: ConcurrentHashMap<String, ACookieData> = ConcurrentHashMap()
    /**
     * One cookie per top-level domain for the current account, guarded by the instance lock; an
     * empty set means "not built yet", not "no domains".
     */
    private var allTldCookies: HashSet<ACookieData> = hashSetOf()

    /**
     * getStringSet falls back to the built-in default set, so the value is non-null whenever the
     * preferences file can be opened; the !! makes construction throw when it cannot.
     */
    @VisibleForTesting
    internal var topLevelDomains: Set<String> =
        defaultPreferences?.getStringSet(ACP_SP_TOP_LEVEL_DOMAINS, defaultTopLevelDomains)!!
        @Synchronized
        set(value) {
            // An empty set is ignored, so a configuration without "top_level_domains" keeps the
            // previous list instead of wiping it.
            if (value.isEmpty() || value == field) {
                return
            }
            // Cached cookies carry Domain attributes from the old list, so they are dropped before
            // the new list takes effect.
            clearCaches()
            field = value
            defaultPreferences?.edit()
                ?.putStringSet(ACP_SP_TOP_LEVEL_DOMAINS, value)?.apply()
        }

    /**
     * Drops only derived data; accountCookies survives, and the next domain or all-TLD lookup
     * rebuilds from it. Every caller in this class holds the instance lock.
     */
    internal fun clearCaches() {
        allTldCookies.clear()
        domainCookies.clear()
    }

    @Synchronized
    fun addACookieChangeObserver(observer: ACookieChangeObserver) {
        aCookieChangeObservers.add(observer)
    }

    @Synchronized
    fun addACookiePromotionListener(listener: ACookiePromotionListener) {
        aCookiePromotionListeners.add(listener)
    }

    /**
     * For "A1" this yields "A1=<serialized>; Path=/; Domain=site01.example; Secure; HttpOnly;
     * SameSite=Lax". "A3" gets SameSite=None, and any other name gets no SameSite part.
     */
    internal fun buildCookieString(acookieName: String, acookie: ACookie): String {
        val cookieString = "$acookieName=${acookie.serialize()}; Path=/; Domain=site01.example; Secure; HttpOnly"
        val sameSiteValue: String? = when (acookieName) {
            "A1" -> COOKIE_SAMESITE_LAX
            "A3" -> COOKIE_SAMESITE_NONE
            else -> null
        }

        return sameSiteValue?.let {
            "$cookieString; $COOKIE_SAMESITE=$it"
        } ?: cookieString
    }

    /**
     * Removes only the persisted entry; a copy already in accountCookies is still returned by
     * getCachedACookieForAccount.
     */
    @Synchronized
    fun clearACookieDataForAccount(guid: String) {
        getCookieDataPreferences()?.edit()?.remove(getStorageKey(guid))?.apply()
    }

    @VisibleForTesting
    @Synchronized
    internal fun createACookiesSetForAllTLDs(data: ACookieData?): HashSet<ACookieData> {
        val acookieSet: HashSet<ACookieData> = hashSetOf()
        if (data == null) {
            return acookieSet
        }

        // Both strings are split once and reused for every domain in the loop.
        val a1Attributes = data.a1CookieString.splitCookieString()
        val a3Attributes = data.a3CookieString?.splitCookieString()

        topLevelDomains.forEach { domain ->
            val updatedA1Cookie = ACookieData.Companion.updateAttributeInCookieString(a1Attributes, COOKIE_DOMAIN, domain)
            val updatedA3Cookie = a3Attributes?.let { it -> ACookieData.Companion.updateAttributeInCookieString(it, COOKIE_DOMAIN, domain) }
            val acookie = ACookieData(updatedA1Cookie, updatedA3Cookie)
            acookieSet.add(acookie)
        }

        return acookieSet
    }

    /**
     * An empty value with a small Max-Age makes the WebView cookie store overwrite the named
     * cookie and drop it shortly after.
     */
    @VisibleForTesting
    fun createExpiredSecureYahooCookieString(name: String, domain: String) =
        "$name=; $COOKIE_SECURE; $COOKIE_MAX_AGE=3; $COOKIE_DOMAIN=$domain"

    /**
     * Separate from defaultPreferences; it holds per-account cookie sets and the promotion flag.
     */
    private fun getCookieDataPreferences(): SharedPreferences? {
        return contextRef.get()?.getSharedPreferences(ACP_SP_COOKIE_DATA, Context.MODE_PRIVATE)
    }

    /**
     * For guid "device" the key is "ACookieProvider_CookieData_device".
     */
    private fun getStorageKey(guid: String): String {
        return ACP_SP_COOKIE_DATA_KEY_PREFIX + guid
    }

    /**
     * The first top-level domain that equals the domain, or is a dot-separated suffix of it, wins.
     * For example, "mail.site01.example" yields Domain=site01.example, while "xsite01.example"
     * matches nothing because the leading dot is required. Returns null when no domain matches.
     */
    private fun deriveCookieForDomain(data: ACookieData, domain: String): ACookieData? {
        val a1Set = data.a1CookieString.splitCookieString()
        val a3Set = data.a3CookieString?.splitCookieString()
        topLevelDomains.forEach { topLevelDomain ->
            if (domain == topLevelDomain || domain.endsWith(".$topLevelDomain")) {
                val updatedA1Cookie = ACookieData.Companion.updateAttributeInCookieString(a1Set, COOKIE_DOMAIN, topLevelDomain)
                val updatedA3Cookie = a3Set?.let { ACookieData.Companion.updateAttributeInCookieString((it), COOKIE_DOMAIN, topLevelDomain) }

                return ACookieData(updatedA1Cookie, updatedA3Cookie)
            }
        }

        return null
    }

    /**
     * Blank segments are dropped but kept segments are not trimmed: "A1=x; ; Path=/" gives
     * ["A1=x", " Path=/"].
     */
    private fun String.splitCookieString(): List<String> {
        val attributes = mutableListOf<String>()
        this.split(";").forEach {
            if (it.trim().isNotEmpty()) {
                attributes.add(it)
            }
        }
        return attributes
    }

    /**
     * Host company could not call to this API
     */
    @VisibleForTesting
    internal fun generateCookies(requireBid: Boolean = false): ACookieData {
        // Synthesize new ACookie for V0 model
        val acookie = if (requireBid) ACookie(contextRef.get(), true) else ACookie()
        // A fresh V0 cookie resets the promotion flag, which re-arms
        // notifyACookieV1TempIdPromotion.
        getCookieDataPreferences()?.edit()?.putBoolean(COOKIE_PROMOTION_V1_TEMP_ID, false)?.apply()
        // A3 is always generated without BID, whatever requireBid is.
        val a3Cookie = ACookie()

        // Both strings get Domain=site01.example from buildCookieString until a per-domain copy
        // rewrites it.
        val acookieData = ACookieData(buildCookieString("A1", acookie), buildCookieString("A3", a3Cookie))
        ACPLog.d(logTag, "New V0 A Cookie with BID $requireBid generated: ${acookieData.a1CookieString}; ${acookieData.a3CookieString}")
        return acookieData
    }


    /**
     * Never returns null: without cached data it falls back to the V0 cookie without BID.
     */
    @Synchronized
    fun getACookie(): ACookieData {
        ACPLog.d(logTag, "Getting A Cookie for current account: $currentAccount")
        return getACookieForAccount(currentAccount)
    }

    /**
     * Current-account data is tried first. When the account has nothing, the V0 cookie without BID
     * is derived instead, and that result is not put in domainCookies.
     */
    @Synchronized
    fun getACookieByDomain(domain: String): ACookieData? {
        val cachedCookie = getCachedACookieForDomain(domain)
        if (cachedCookie != null) {
            return cachedCookie
        }

        val v0CookieWithoutBid = getV0ACookieWithoutBid()
        return deriveCookieForDomain(v0CookieWithoutBid, domain)
    }

    @Synchronized
    fun getACookieByUrl(url: String): ACookieData? {
        return try {
            val uri = URI(url)
            var domainName = uri.host ?: return null
            if (domainName.startsWith("www.")) {
                domainName = domainName.substring(4)
            }
            getACookieByDomain(domainName)
        } catch (e: URISyntaxException) {
            ACPLog.d(logTag, "Syntax error for URL: $url")
            null
        }
    }

    /**
     * A null guid means the device account. The copy protects the cached object from changes by
     * the caller.
     */
    @Synchronized
    fun getACookieForAccount(guid: String?): ACookieData {
        val acookieData = getCachedACookieForAccount(guid ?: ACP_DEFAULT_ACCOUNT) ?: getV0ACookieWithoutBid()

        //return new ACookieData object so that original cached ACookieData in memory is not accidentally modified
        return ACookieData(acookieData.a1CookieString, acookieData.a3CookieString)
    }


    @VisibleForTesting
    internal fun getACookieForAccountFromStorage(accountGuid: String): ACookieData? {
        if (accountGuid == ACP_DEFAULT_ACCOUNT) {
            return retrieveCookieDataFromStorage(accountGuid)
        }

        var acookieData = retrieveCookieDataFromStorage(accountGuid)
        //If cookie data not exist for account, sync with device cookie
        if (acookieData == null) {
            acookieData = retrieveCookieDataFromStorage(ACP_DEFAULT_ACCOUNT)
            if (acookieData != null) {
                saveCookieDataToStorage(accountGuid, acookieData)
            }
        }
        return acookieData
    }

    @VisibleForTesting
    internal fun getDeviceACookieWithBid(callback: ACookieCallback?) {
        deviceCookieExecutor.execute {
            val aCookieData = generateCookies(true)
            if (!aCookieData.a1CookieString.isNullOrEmpty()) {
                // Cache the new device ACookieData
                setACookieForAccount(null, aCookieData.a1CookieString, aCookieData.a3CookieString)
            } else {
                ACPLog.d(logTag, "BID is not returned")
            }
            callback?.onACookieReady(aCookieData)
        }
    }

    /**
     * Retrive top level domains with which A Cookie are synced
     */
    @Synchronized
    fun getTopLevelDomains(): Set<String> {
        // Returns the live set; the setter replaces it and never changes it in place.
        return topLevelDomains
    }

    /**
     * Both paths return a copy. The V0 fallback set is rebuilt on each call because it is not
     * stored in allTldCookies.
     */
    @Synchronized
    fun getACookieForAllTLDs(): Set<ACookieData> {
        val aCookieForAllTLDs = getCachedACookiesForAllTLDs()
        if (aCookieForAllTLDs.isNotEmpty()) {
            return aCookieForAllTLDs.toSet()
        }
        return createACookiesSetForAllTLDs(getV0ACookieWithoutBid()).toSet()
    }

    @VisibleForTesting
    @Synchronized
    fun getV0ACookieWithoutBid(): ACookieData {
        return accountCookies[ACP_DEFAULT_WITHOUT_BID_ACCOUNT] ?: generateCookies().also {
            saveCookieDataToStorage(ACP_DEFAULT_WITHOUT_BID_ACCOUNT, it)
            PrivacyLog.with().logEvent(contextRef.get(), PrivacyLog.PRIVACY_VO_ACOOKIE_WITHOUT_BID)
            accountCookies[ACP_DEFAULT_WITHOUT_BID_ACCOUNT] = it
        }
    }

    @VisibleForTesting
    fun isACookiePromotedToV1(): Boolean? {
        val cookieDataPreferences = getCookieDataPreferences() ?: return null
        return cookieDataPreferences.getBoolean(COOKIE_PROMOTION_V1_TEMP_ID, false)
    }

    @VisibleForTesting
    internal fun notifyACookieDataChange(newCookieData: ACookieData) {
        ACPLog.d(logTag, "Trying to notify cookie change. New A1 Cookie: ${newCookieData.a1CookieString}. New A3 Cookie: ${newCookieData.a3CookieString}. New A1S Cookie: ${newCookieData.a1sCookieString}")
        notifyExecutor.execute {
            aCookieChangeObservers.forEach { observer -> observer.onACookieChanged(newCookieData) }
            synchronized(this@ACookieProvider) {
                allTldCookies.clear()
                domainCookies.clear()
            }
        }
    }

    // Notifies promotion listeners only once, until a new V0 A Cookie is generated
    @Synchronized
    fun notifyACookieV1TempIdPromotion() {
        val cookieDataPreferences = getCookieDataPreferences()
        if (cookieDataPreferences?.getBoolean(COOKIE_PROMOTION_V1_TEMP_ID, false) == true) {
            return
        }
        getCookieDataPreferences()?.edit()?.putBoolean(COOKIE_PROMOTION_V1_TEMP_ID, true)?.apply()
        notifyExecutor.execute {
            aCookiePromotionListeners.forEach { listener ->
                listener.onACookiePromotedToV1TempId()
            }
        }
    }

    /**
     * To update ACookieProvider with remote configuration, need host app to call it with remote configuration
     */
    @Synchronized
    fun onConfigurationChanged(config: JSONObject) {
        // The whole config is passed on first; only the top-level domain list is read here.
        PrivacyRemoteConfigManager.updatePrivacyConfig(contextRef.get(), config)
        val topLevelDomainSet: MutableSet<String> = mutableSetOf()

        config.optJSONArray("top_level_domains")?.let { tldArray ->
            for (i in 0 until tldArray.length()) {
                // Entries whose string form is empty are skipped, so an array of only empty values
                // produces an empty set, which the setter ignores.
                if (tldArray.optString(i).isNotEmpty()) {
                    topLevelDomainSet.add(tldArray.optString(i))
                }
            }
        }
        topLevelDomains = topLevelDomainSet
    }

    @Synchronized
    fun removeACookieChangeObserver(observer: ACookieChangeObserver) {
        aCookieChangeObservers.remove(observer)
    }

    @Synchronized
    fun removeACookiePromotionListener(listener: ACookiePromotionListener) {
        aCookiePromotionListeners.remove(listener)
    }

    @VisibleForTesting
    internal fun retrieveCookieDataFromStorage(guid: String): ACookieData? {
        return getCookieDataPreferences()?.getStringSet(getStorageKey(guid), null)?.let {
            ACookieData.Companion.fromStringSet(it)
        }
    }

    @VisibleForTesting
    internal fun saveCookieDataToStorage(guid: String, cookieData: ACookieData) {
        getCookieDataPreferences()?.edit()?.putStringSet(getStorageKey(guid), cookieData.toStringSet())?.apply()
    }

    /**
     * Cache A cookie data for given account
     * A3 cookie may be null
     */
    @Synchronized
    fun setACookieForAccount(guid: String?, a1CookieString: String, a3CookieString: String?) {
        // The stored strings carry no lifetime; the Domain and SameSite parts are kept.
        val a1WithoutMaxAge = ACookieData.Companion.removeAttributeFromCookieString(a1CookieString, COOKIE_MAX_AGE)
        val a3WithoutMaxAge = a3CookieString?.let { ACookieData.Companion.removeAttributeFromCookieString(it, COOKIE_MAX_AGE) }

        // Save to SharedPreferences
        val acookieDataWithoutMaxAge = ACookieData(a1WithoutMaxAge, a3WithoutMaxAge)
        ACPLog.d(logTag, "Saving A Cookie of account: $ACP_PROMOTION_ACCOUNT. Cookie: ${acookieDataWithoutMaxAge.a1CookieString};${acookieDataWithoutMaxAge.a3CookieString}")
        saveCookieDataToStorage(ACP_PROMOTION_ACCOUNT, acookieDataWithoutMaxAge)

        val accountKey = guid ?: ACP_DEFAULT_ACCOUNT
        accountCookies[accountKey] = acookieDataWithoutMaxAge
        saveCookieDataToStorage(accountKey, acookieDataWithoutMaxAge)
        ACPLog.d(logTag, "Saving A Cookie of account: $accountKey. Cookie: ${acookieDataWithoutMaxAge.a1CookieString}; ${acookieDataWithoutMaxAge.a3CookieString}")

        // Only a write for the current account reaches the WebView cookie store, the observers and
        // the derived caches.
        if (accountKey == currentAccount) {
            if (a3CookieString == null) {
                ACPLog.d(logTag, "A3 cookie is null for current account, we need to remove any existing A3 cookie in Webkit's CookieManager")
                val cookieManager = getCookieManager()
                // A null A3 expires A3 on every top-level domain, so the WebView does not keep
                // sending an older A3.
                topLevelDomains.forEach { domain ->
                    setCookieExpired(cookieManager, "A3", domain)
                }
                // flush pushes the expirations to persistent storage instead of waiting for the
                // store's own write-back.
                cookieManager.flush()
            }

            notifyACookieDataChange(acookieDataWithoutMaxAge)
            // When current is the device account, the write above already saved it under that key.
            if (currentAccount != ACP_DEFAULT_ACCOUNT) {
                // Save to cached memory
                accountCookies[ACP_DEFAULT_ACCOUNT] = acookieDataWithoutMaxAge

                // Also save A Cookie to shared preference with default account
                saveCookieDataToStorage(ACP_DEFAULT_ACCOUNT, acookieDataWithoutMaxAge)
                ACPLog.d(logTag, "Sync device cookie with current account: $currentAccount")
                ACPLog.d(logTag, "Saving A Cookie of account: $ACP_DEFAULT_ACCOUNT. Cookie: ${acookieDataWithoutMaxAge.a1CookieString}; ${acookieDataWithoutMaxAge.a3CookieString}")
            }
            // Clean memory cache
            clearCaches()
        }
    }

    @VisibleForTesting
    fun getCookieManager(): CookieManager = CookieManager.getInstance()

    @VisibleForTesting
    fun setCookieExpired(cookieManager: CookieManager, cookieName: String, domain: String) {
        val url = "https://$domain"
        val cookieValue = createExpiredSecureYahooCookieString(cookieName, domain)
        cookieManager.setCookie(url, cookieValue)
    }

    /**
     * Not synchronized, so a reader can see the old account while setCurrentAccount is running.
     */
    fun getCurrentAccount(): String? {
        return currentAccount
    }

    @Synchronized
    fun setCurrentAccount(value: String?) {
        val actualAccount = value ?: ACP_DEFAULT_ACCOUNT
        if (actualAccount == currentAccount) {
            return
        }
        ACPLog.d(logTag, "Current account changed. Before: $currentAccount. After: $actualAccount")

        val acookieDataToNotify = getCachedACookieForAccount(actualAccount)

        // Automatically update default account A Cookie when current account is switched
        if (actualAccount != ACP_DEFAULT_ACCOUNT && acookieDataToNotify != null) {
            ACPLog.d(logTag, "Sync device cookie with current account: $actualAccount")
            ACPLog.d(logTag, "Save A Cookie of account: $ACP_DEFAULT_ACCOUNT. Cookie: ${acookieDataToNotify.a1CookieString}; ${acookieDataToNotify.a3CookieString}")
            // Save to cached memory
            accountCookies[ACP_DEFAULT_ACCOUNT] = acookieDataToNotify

            // Also save A Cookie to shared preference with default account
            saveCookieDataToStorage(ACP_DEFAULT_ACCOUNT, acookieDataToNotify)
        }

        if (acookieDataToNotify != null) {
            notifyACookieDataChange(acookieDataToNotify)
        } else {
            // The cache was just checked and was empty, so this path reaches
            // getDeviceACookieWithBid, which stores the result for the device account.
            getACookieForAccount(guid = actualAccount, callback = object: ACookieCallback {
                override fun onACookieReady(aCookieData: ACookieData) {
                    notifyACookieDataChange(aCookieData)
                }
            })
        }

        // The account field is assigned last, after the preference write and the cache clear.
        defaultPreferences?.edit()?.putString(ACP_SP_CURRENT_ACCOUNT, actualAccount)?.apply()
        clearCaches()
        currentAccount = actualAccount
    }

    // Get A Cookie synchronously
    @VisibleForTesting
    @Synchronized
    internal fun getCachedACookieForAccount(guid: String?): ACookieData? {
        val key = guid ?: ACP_DEFAULT_ACCOUNT
        val cachedCookie = accountCookies[key] ?: getACookieForAccountFromStorage(key)
        if (cachedCookie != null) {
            accountCookies[key] = cachedCookie
        }
        return cachedCookie
    }

    @Synchronized
    internal fun getCachedACookieForDomain(domain: String): ACookieData? {
        var cachedCookie = domainCookies[domain]
        if (cachedCookie != null) {
            return cachedCookie
        }

        val accountCookie = getCachedACookieForAccount(currentAccount)
        if (accountCookie != null) {
            cachedCookie = deriveCookieForDomain(accountCookie, domain)
            if (cachedCookie != null) {
                domainCookies[domain] = cachedCookie
            }
        }

        return cachedCookie
    }

    @VisibleForTesting
    @Synchronized
    internal fun getCachedACookiesForAllTLDs(): Set<ACookieData> {
        if (allTldCookies.isNotEmpty()) {
            return allTldCookies
        }

        val accountCookie = getCachedACookieForAccount(currentAccount)
        allTldCookies = createACookiesSetForAllTLDs(accountCookie)
        return allTldCookies
    }

    /**
     * Fetch A Cookie for current account asynchronously
     * The callback may not happen in main thread
     * No need to call to this method if possible, use getACookie() instead
     */
    fun getACookie(callback: ACookieCallback) {
        ACPLog.d(logTag, "Getting A Cookie for current account with callback: $currentAccount")
        getACookieForAccount(currentAccount, callback)
    }

    /**
     * No need to call to this method if possible, use getACookieForAccount(guid: String?) instead
     * The callback may not happen in main thread
     */
    fun getACookieForAccount(guid: String?, callback: ACookieCallback?) {
        val cachedCookie = getCachedACookieForAccount(guid)
        if (cachedCookie == null) {
            getDeviceACookieWithBid(callback)
        } else {
            callbackExecutor.execute {
                callback?.onACookieReady(cachedCookie)
            }
        }
    }

    /**
     * No need to call to this method if possible, use getACookieByDomain(domain: String) instead
     * The callback may not happen in main thread
     */
    fun getACookieByDomain(domain: String, callback: ACookieWithDomainCallback?) {
        var aCookieData = getCachedACookieForDomain(domain)
        if (aCookieData != null) {
            callbackExecutor.execute {
                callback?.onACookieReady(aCookieData)
            }
            return
        }

        getACookie(object: ACookieCallback {
            override fun onACookieReady(cookieData: ACookieData) {
                aCookieData = deriveCookieForDomain(cookieData, domain)
                callback?.onACookieReady(aCookieData)
            }
        })
    }

    /**
     * No need to call to this method if possible, use getACookieByUrl(url: String) instead
     * The callback may not happen in main thread
     */
    fun getACookieByUrl(url: String, callback: ACookieWithDomainCallback?) {
        try {
            val uri = URI(url)
            var domainName = uri.host ?: throw URISyntaxException(url, "No host")
            if (domainName.startsWith("www.")) {
                domainName = domainName.substring(4)
            }

            getACookieByDomain(domainName, callback)
        } catch (e: URISyntaxException) {
            ACPLog.d(logTag, "Syntax error for URL: $url")
            callbackExecutor.execute {
                callback?.onACookieReady(null)
            }
        }
    }

    /**
     * No need to call to this method if possible, use getACookieForAllTLDs() instead
     * The callback may not happen in main thread
     */
    fun getACookieForAllTLDs(callback: ACookiesForAllTLDsCallback?) {
        val aCookiesForAllTLDs = getCachedACookiesForAllTLDs()
        if (aCookiesForAllTLDs.isNotEmpty()) {
            val aCookiesSet = aCookiesForAllTLDs.toSet()
            callbackExecutor.execute {
                callback?.onACookiesForAllTLDsReady(aCookiesSet)
            }
            return
        }

        getACookie(object : ACookieCallback {
            override fun onACookieReady(cookieData: ACookieData) {
                val aCookiesSet = createACookiesSetForAllTLDs(cookieData)
                callback?.onACookiesForAllTLDsReady(aCookiesSet.toSet())
            }
        })
    }

    @WorkerThread
    fun getACookieForPromotion(): ACookieData {
        ACPLog.d(logTag, "Getting A Cookie for account: $ACP_PROMOTION_ACCOUNT")
        // If last A Cookie exists, return it without BID
        val promotionCookie = getACookieForAccountFromStorage(ACP_PROMOTION_ACCOUNT)
        if (promotionCookie != null) {
            return promotionCookie
        }

        // If last A Cookie does not exist, return device cookie with BID
        val conditionVariable = ConditionVariable()
        // The one-element array carries the result out of the callback thread. open() runs after
        // the write, so block() returns only once the result is set.
        val results = Array<ACookieData?>(1) { null }

        getDeviceACookieWithBid(object : ACookieCallback {
            override fun onACookieReady(aCookieData: ACookieData) {
                results[0] = aCookieData
                conditionVariable.open()
            }
        })
        conditionVariable.block()
        return results[0]!!
    }

    /**
     * Holds preference names, account keys, cookie attribute names, the shared executors and the
     * singleton.
     */
    companion object {
        private const val ACP_SP_NAME = "acookie_provider_default"
        private const val ACP_SP_CURRENT_ACCOUNT = "acookie_provider_current_account"
        private const val ACP_SP_TOP_LEVEL_DOMAINS = "acookie_provider_top_level_domains"

        private const val ACP_SP_COOKIE_DATA = "acookie_provider_cookie_data"
        private const val ACP_SP_COOKIE_DATA_KEY_PREFIX = "ACookieProvider_CookieData_"
        const val COOKIE_PROMOTION_V1_TEMP_ID = "ACookiePromotedToV1TempId"

        private val ACP_WITHOUT_BID_EXPIRRATION_DURATION_IN_SECONDS = TimeUnit.DAYS.toSeconds(365L)

        /**
         * These account keys share the storage key prefix with real account guids.
         */
        private const val ACP_DEFAULT_ACCOUNT = "device"
        private const val ACP_DEFAULT_WITHOUT_BID_ACCOUNT = "acookie_without_bid"
        private const val ACP_PROMOTION_ACCOUNT = "last_promoted"
        @VisibleForTesting
        internal const val YCONFIG_SDK_NAME = "com.evnolin.mobile.acookieprovider"

        // Cookie keys and values
        const val COOKIE_DOMAIN = "Domain"
        const val COOKIE_MAX_AGE = "Max-Age"
        const val COOKIE_SECURE = "Secure"
        const val COOKIE_SAMESITE = "SameSite"
        const val COOKIE_SAMESITE_LAX = "Lax"
        const val COOKIE_SAMESITE_NONE = "None"

        const val COOKIE_HTTPONLY = "HttpOnly"
        const val COOKIE_PATH = "Path"

        /**
         * A single thread keeps observer and listener notifications in submission order.
         */
        private val notifyExecutor = Executors.newSingleThreadExecutor()
        /**
         * A single thread means at most one BID cookie generation runs at a time across all
         * instances.
         */
        private val deviceCookieExecutor = Executors.newSingleThreadExecutor()
        /**
         * Up to five callbacks can run at once, so callbacks may complete out of order.
         */
        private val callbackExecutor = Executors.newFixedThreadPool(5)

        /**
         * Volatile lets the unlocked first check in getInstance see a fully constructed instance.
         */
        @Volatile
        @VisibleForTesting
        internal var sInstance: ACookieProvider? = null

        @JvmStatic
        fun getInstance(context: Context): ACookieProvider? {
            if (sInstance == null) {
                synchronized(ACookieProvider::class.java) {
                    ACPLog.initDebugFlag(context)
                    if (sInstance == null) {
                        sInstance = ACookieProvider(context)
                    }
                }
            }
            return sInstance
        }

        /**
         * Top level domains that people can generate and edit A Cookies
         */
        private val defaultTopLevelDomains =
        setOf("site01.example",
            "site02.example",
            "site03.example",
            "site04.example",

            "site05.example",
            "site06.example",
            "site07.example",
            "site08.example",
            "site09.example",
            "site10.example",
            "site11.example",
            "site12.example",
            "site13.example",
            "site14.example",
            "site15.example",
            "site16.example",
            "site17.example",
            "site18.example",
            "site19.example",
            "site20.example",
            "site21.example",
            "site22.example",
            "site23.example",
            "site24.example",
            "site25.example",
            "site26.example",
            "site27.example",
            "site28.example",
            "site29.example",
            "site30.example",
            "site31.example",
            "site32.example",
            "site33.example",
            "site34.example",
            "site35.example",
            "site36.example",
            "site37.example",
            "site38.example",
            "site39.example",
            "site40.example",
            "site41.example",
            "site42.example",
            "site43.example",
            "site44.example",
            "site45.example",
            "site46.example",
            "site47.example",
            "site48.example",
            "site49.example",
            "site50.example",
            "site51.example",
            "site52.example",
            "site53.example",
            "site54.example",
            "site55.example",
            "site56.example",
            "site57.example",
            "site58.example",
            "site59.example",
            "site60.example",
            "site61.example",
            "site62.example",
            "site63.example",
            "site64.example",
            "site65.example",
            "site66.example",
            "site67.example",
            "site68.example",

            "site69.example",
            "site70.example",

            "site71.example",
            "site72.example",
            "site73.example",
            "site74.example",

            "site75.example",
            "site76.example",
            "site77.example",
            "site78.example",
            "site79.example",
            "site80.example",
            "site81.example",
            "site82.example",
            "site83.example")
    }
}
