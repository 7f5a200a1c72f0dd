/*
 * Holds runtime metadata for the config client: app version, OS release and locale read at
 * construction, in-memory sets of read and defaulted properties, a retry timer, and a clamped
 * fetch interval. Recorded app details and the last successful fetch time persist in the
 * "yconfig_meta" shared preferences, so getCurrent* and getRecorded* values can be compared. The
 * property sets hold PropertyKey strings, each guarded by a lock on the set itself, and are parsed
 * back into keys on read. clearAll resets the memory and preference state but keeps the flags, the
 * interval and the current values.
 */
package com.yahoo.android.yconfig.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.yahoo.mobile.client.share.logging.Log;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class ConfigMeta {
    
    public int currentAppVersion;
    public String currentOSVersion;
    public String currentLocale;
    public Set<String> defaultedProperties;
    public Set<String> readProperties;
    public boolean experimentationEnabled;
    public long fetchInterval;
    public Timer retryTimer;
    /**
     * Guards retryTimer in both recordRetry and clearRetry.
     */
    public Object retryLock;
    public final SharedPreferences preferences;
    public boolean debug;
    
    public ConfigMeta(Context context) {
        currentAppVersion = 0;
        currentOSVersion = "";
        currentLocale = "";
        
        retryLock = new Object();
        defaultedProperties = new HashSet<String>();
        readProperties = new HashSet<String>();
        
        experimentationEnabled = true;
        
        // Default of one hour, the upper bound setFetchInterval allows.
        fetchInterval = 3600000L;
        
        // MODE_MULTI_PROCESS makes the preferences reread the file when other processes change it.
        preferences = context.getSharedPreferences("yconfig_meta", Context.MODE_MULTI_PROCESS);
        
        // The three current values are set together; if the package lookup throws, the version
        // stays 0 and the OS and locale stay empty.
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            currentAppVersion = pInfo.versionCode;
            currentOSVersion = Build.VERSION.RELEASE;
            currentLocale = Locale.getDefault().toString();
        } catch (Exception e) {
            Log.e("YCONFIG", e.getMessage(), e);
        }
    }

    public void setIsDebug(boolean debug) {
        this.debug = debug;
    }
    
    public boolean isDebug() {
        return this.debug;
    }
    
    /**
     * Creates a new named Timer, and with it a new timer thread, then runs task once after
     * nextRetryTime milliseconds; retryTimer then points at this timer.
     */
    public synchronized void recordRetry(TimerTask task, long nextRetryTime){
        synchronized(retryLock) {
            if (debug) {
                Log.d("YCONFIG", "Record retry after " + nextRetryTime + " msecs.");
            }
            retryTimer = new Timer("retry-scheduler");
            retryTimer.schedule(task, nextRetryTime);
        }
    }

    public void clearRetry(){
        synchronized(retryLock) {
            if (retryTimer != null) {
                if (debug) {
                    Log.d("YCONFIG", "Clear retry.");
                }
                // cancel discards any scheduled task and ends the timer thread; nulling makes a
                // repeat clearRetry a no-op.
                retryTimer.cancel();
                retryTimer.purge();
                retryTimer = null;
            }
        }
    }

    public int getCurrentAppVersion() {
        return this.currentAppVersion;
    }
    
    public int getRecordedAppVersion() {
        // 0 when no version has been recorded or preferences is null.
        return preferences != null ? preferences.getInt("appVersion", 0) : 0;
    }

    public void clearRecordedAppVersion() {
        if (preferences != null) {
            preferences.edit().remove("appVersion").apply();
        }
    }
    
    /**
     * Three separate edits, each applied asynchronously, so a reader may briefly see one updated
     * before the others.
     */
    public void recordCurrentAppDetails() {
        if (preferences != null) {
            preferences.edit().putInt("appVersion", currentAppVersion).apply();
            preferences.edit().putString("osVersion", currentOSVersion).apply();
            preferences.edit().putString("locale", currentLocale).apply();
        }
    }

    /**
     * Builds a fresh set under the lock, so callers can iterate it without holding the lock while
     * other threads add properties.
     */
    public Set<PropertyKey> getDefaultedProperties() {
        Set<PropertyKey> set = new HashSet<PropertyKey>();
        synchronized(defaultedProperties) {
            for (String property : defaultedProperties) {
                set.add(PropertyKey.parse(property));
            }
        }
        return set;
    }

    public void clearDefaultedProperties() {
        synchronized(defaultedProperties) {
            defaultedProperties.clear();
        }
    }
    
    /**
     * A key already present returns early, so each property string is stored at most once.
     */
    public void addDefaultedProperty(PropertyKey property) {
        synchronized(defaultedProperties) {
            if (defaultedProperties.contains(property.toString())) {
                return;
            }
            defaultedProperties.add(property.toString());
        }
    }
    
    public Set<PropertyKey> getReadProperties() {
        Set<PropertyKey> set = new HashSet<PropertyKey>();
        synchronized(readProperties) {
            for (String property : readProperties) {
                set.add(PropertyKey.parse(property));
            }
        }
        return set;
    }
    
    public void clearReadProperties() {
        synchronized(readProperties) {
            readProperties.clear();
        }
    }
    
    public void addReadProperty(PropertyKey property) {
        synchronized(readProperties) {
            if (readProperties.contains(property.toString())) {
                return;
            }
            readProperties.add(property.toString());
        }
    }

    
    public boolean isExperimentationEnabled() {
        return experimentationEnabled;
    }
    
    public void setExperimentationEnabled(boolean enabled) {
        this.experimentationEnabled = enabled;
    }
    
    public long getFetchInterval() {
        return this.fetchInterval;
    }
    
    /**
     * Clamps to the range of 300000 to 3600000 ms: 60000 becomes 300000, 7200000 becomes 3600000,
     * and 900000 is kept.
     */
    public void setFetchInterval(long fetchInterval) {
        if (fetchInterval > 3600000L)
            this.fetchInterval = 3600000L;
        else if (fetchInterval < 300000L) {
            this.fetchInterval = 300000L;
        }else {
            this.fetchInterval = fetchInterval;
        }
    }

    public long getTimeOfLastSuccessfulFetch() {
        // 0 means no successful fetch has been recorded.
        return preferences != null ? preferences.getLong("lastFetch", 0) : 0;
    }
    
    public void recordTimeOfLastSuccessfulFetch(long unixTimestamp) {
        if (preferences != null) {
            preferences.edit().putLong("lastFetch", unixTimestamp).apply();
        }
    }
    
    public void clearTimeOfLastSuccessfulFetch() {
        if (preferences != null) {
            preferences.edit().remove("lastFetch").apply();
        }
    }

    public String getCurrentLocale() {
        return currentLocale;
    }
    
    public String getRecordedLocale() {
        return preferences != null ? preferences.getString("locale", "") : "";
    }

    public void clearRecordedLocale() {
        if (preferences != null) {
          preferences.edit().remove("locale").apply();
        }
    }
    
    public String getCurrentOSVersion() {
        return currentOSVersion;
    }
    
    public String getRecordedOSVersion() {
        return preferences != null? preferences.getString("osVersion", "") : "";
    }

    public void clearRecordedOSVersion() {
        if (preferences != null) {
            preferences.edit().remove("osVersion").apply();
        }
    }
    
    /**
     * Clears both sets, cancels any pending retry and removes the four preference keys.
     */
    public void clearAll() {
        if (debug) {
            Log.d("YCONFIG", "Clear all ConfigMeta data.");    
        }
        clearDefaultedProperties();
        clearReadProperties();
        clearRetry();
        clearRecordedAppVersion();
        clearTimeOfLastSuccessfulFetch();
        clearRecordedOSVersion();
        clearRecordedLocale();
    }
}
