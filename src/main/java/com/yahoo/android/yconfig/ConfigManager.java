package com.yahoo.android.yconfig;

import android.content.Context;

import com.yahoo.android.yconfig.internal.ConfigManagerImpl;

import java.net.CookieStore;
import java.util.HashMap;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Entry point for reading remote configuration and experiment variants.
 */
@SuppressWarnings("unused")
public abstract class ConfigManager {
    /**
     * Returns the configManager instance
     *
     * @param context the context
     * @return ConfigManager
     */
    public static ConfigManager getInstance(Context context) {
        // All factories go through ConfigManagerImpl.getInstance(context). The registering
        // overloads return whatever registerSdkIntoYconfig returns.
        return ConfigManagerImpl.getInstance(context);    
    }

    /**
     * To register into YConfig using sdkId and version code, and get configManager instance.
     *
     * @param context {@link Context}
     * @param sdkId ID of the product/app
     * @param sdkVersion version of the product/app
     * @return ConfigManager
     */
    public static ConfigManager getInstance(Context context, int sdkId, int sdkVersion) {
        // Registration runs on every call to this overload, not just the first.
        return ConfigManagerImpl.getInstance(context).registerSdkIntoYconfig(sdkId,sdkVersion );
    }

    /**
     * To register into YConfig using app name and version, and get configManager instance.
     * @param context {@link Context}
     * @param name Name of the product/app
     * @param version version of the product/app
     * @return ConfigManager
     */
    public static ConfigManager getInstance(Context context, String name, String version) {
        // Same as the int overload but keyed by name and version strings.
        return (ConfigManagerImpl.getInstance(context)).registerSdkIntoYconfig(name, version);
    }

    /**
     * Returns a ConfigManager so the getInstance overloads can hand the result straight back to
     * callers.
     */
    public abstract ConfigManager registerSdkIntoYconfig(int sdkId, int sdkVersion);

    public abstract ConfigManager registerSdkIntoYconfig(String name, String version);

    /**
     * call registerListener to listen all the YConfig event and message including general error message.
     */
    public abstract void registerListener(ConfigManagerEventListener lsnr);

    /**
     * Unregisters a {@link com.yahoo.android.yconfig.ConfigManagerEventListener}. Not supported by default.
     */
    public void unregisterListener(ConfigManagerEventListener lsnr) {
        // Subclasses that support removal must override this. Callers of the base behaviour get
        // UnsupportedOperationException.
        throw new UnsupportedOperationException();
    }

    /**
     * call activityStart when an activity starts
     */
    public abstract void activityStart();

    /**
     * call activityStop when an activity stops
     */
    public abstract void activityStop();

    /**
     * Forces the newest version of domain files to be retrieved from the server.
     */
    public abstract void cautiouslyForceFetchNewConfig(final ConfigManagerForceFetchListener list);
    
    /**
     * Forces the newest version of domain files to be retrieved from the server.
     */
    public abstract void forceRefresh(final ConfigManagerForceFetchListener list);

    /**
     * Sets the Traffic Splitter URL environment.
     */
    public abstract void setEnvironment(Environment env);

    /**
     * Sets flag to check if the build is debug
     *
     * @param bDebug Flag to set the mode to which build it is in, Debug or Live (Production)
     */
    public abstract void setIsDebug(boolean bDebug);

    /**
     * Sets the build environment.
     *
     * @param env the Build Environment
     */
    public abstract void setBuildEnvironment(Environment env);

    /**
     * call setExperimentationEnabled to enable/disable the experiment
     * @param enabled Allow the experiment to be turned off or on.
     */
    public abstract void setExperimentationEnabled(boolean enabled);

    /**
     * call setMinimumFetchInterval to set the minimum wait time (in ms) between fetches
     * @param interval time of minimum fetch interval
     */
    public abstract void setMinimumFetchInterval(long interval);
    
    /**
     * Sets the cookies to be used for config requests.
     *
     * @param cookies Cookie store to use
     */
    public abstract void setCookies(CookieStore cookies);

    /**
     * No setup work happens in this class; behaviour depends entirely on the subclass.
     */
    public abstract void setup();

    /**
     * Pairs with setup(); reports whether the subclass considers setup complete.
     */
    public abstract boolean isSetupFinished();

    /**
     * Returns the configuration associated with the application specific config domain
     * @see Config.CachePolicy
     *
     * @return Config
     */
    public abstract Config getAppConfig();

    /**
     * @deprecated
     * Returns the configuration associated with the application specific config domain using CachePolicy 
     * @see Config.CachePolicy
     *
     * @return Config
     */
    @Deprecated
    public abstract Config getAppConfig(Config.CachePolicy cachePolicy);

    /**
     * Returns the configuration associated with the provided domain
     * @see Config.CachePolicy
     *
     * @return Config
     */
    public abstract Config getDomainConfig(String dom);

    /**
     * @deprecated
     * Returns the configuration associated with the provided domain using CachePolicy 
     * @see Config.CachePolicy
     *
     * @return Config
     */
    @Deprecated
    public abstract Config getDomainConfig(String dom, Config.CachePolicy cachePolicy);

    /**
     * @hide
     * Returns configuration manager variant information
     * @return HashMap 
     */
    public abstract HashMap<String, List<String>> mailGetVariantsAndRefresh(@NotNull HashMap<String, CookieStore> cookieStores);

    /**
     * Returns the variants selected for this device
     *
     * @return List of String
     */
    public abstract List<String> getSelectedVariants();

    /**
     * Sets filter data for a key
     *
     * @param key    of the data field
     * @param data Data value as String
     */
    public abstract void setFilterData(String key, String data);

    /**
     * Removes the filter data associated with a key.
     *
     * @param key    of the data field
     */
    public abstract boolean removeFilterData(String key);

    /**
     * Returns the filter data associated with a key
     *
     * @param key    of the data field
     */
    public abstract String getFilterData(String key);
}
