/*
 * Receives upload requests from TransferManager and schedules a FileUploadTask for each on the
 * shared queue. forceRefresh performs one-time setup: it installs a default TLS socket factory,
 * builds the upload URL from the devmode property and an optional resource override, and reads the
 * user agent. Cookie updates are stored on the queue, where later tasks can read them.
 */
package com.yahoo.uda.yi13n.impl;

import android.content.Context;

import analytics.uploader.FileUploadTask;

import com.yahoo.actorkit.QueueBase;
import com.yahoo.data.bcookieprovider.BCookieProvider;
import com.yahoo.data.bcookieprovider.CookieData;
import com.yahoo.newyi13n.R;
import com.yahoo.uda.yi13n.YI13N;
import com.yahoo.uda.yi13n.internal.Callback;
import com.yahoo.uda.yi13n.internal.DataCapsuleBase;
import com.yahoo.uda.yi13n.internal.FileToBeUploadedData;
import com.yahoo.uda.yi13n.internal.Observer;
import com.yahoo.uda.yi13n.internal.Utils;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.Properties;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/**
 * Uploader will instantiate a file upload task once it receives the notification from the internal dispatcher. 
 */
public class Uploader extends ProviderBase implements Observer.OnDataChangeObserver,
        BCookieProvider.OnCookieChangeObserver {
    public static final String TAG = "Uploader";
    public VNodeDataProvider vNodeDataProvider;
    public BCookieProvider telveVelProvider;
    public String yqlUrl;
    public String userAgent;
    /**
     * Guards the one-time setup in forceRefresh; later refreshes only invoke the callback.
     */
    public boolean initialized = false;
    public CookieData cookieData;
    /**
     * Chooses between an immediate and a 5-second delayed start for new upload tasks.
     */
    public boolean readyNow = true;
    public int uploadAttempts = 1;

    /**
     * The constructor.
     * 
     * @param queue The queue shared by the sdk.
     * @param properties The properties that are defined in the configurations.
     * @param context The global context.
     */
    public Uploader(QueueBase queue, Properties properties, Context context, VNodeDataProvider vNodeDataProvider,
            BCookieProvider telveVelProvider) {
        super("Uploader", queue, properties, context);
        this.vNodeDataProvider = vNodeDataProvider;
        this.telveVelProvider = telveVelProvider;
    }

    /**
     * Refresh the uploader. This will initialize some useful data such as yqlurl and userAgent.
     * 
     * @param refreshCallback The notification after the refresh.
     */
    @Override
    public void forceRefresh(final Callback.ForceRefreshCallback refreshCallback) {
        this.runAsync(new Runnable() {
        	@Override
        	public void run() {
        		// Setup runs once; it also continues after TLS initialization fails, since every
        		// exception is only logged.
        		if (!initialized) {
        			try {
        				SSLContext ctx = SSLContext.getInstance("TLS");
        				// Null arguments make the context use the default key managers, trust
        				// managers and random source.
        				ctx.init(null, null, null);
        				HttpsURLConnection.setDefaultSSLSocketFactory(ctx.getSocketFactory());
        			} catch (NoSuchAlgorithmException e) {
        				Logger.e(TAG, "Https initialization error", e);
        			} catch (KeyManagementException e) {
        				Logger.e(TAG, "Https initialization error", e);
        			} catch (Exception e) {
        				Logger.e(TAG, "Https initialization error", e);
        			}

        			String devmode;
        			String YQL_SERVER;

        			String yhlVer = "1";

        			// initialize devmode and YQL_SERVER based on the properties
        			devmode = mProperties.getProperty("devmode");
        			// Host choice: STAGING or DEBUG use the staging host, MANUAL uses the
        			// overridable property with production as fallback, any other value uses
        			// production, and a missing property also sets devmode to PROD.
        			if (devmode != null) {
        				if (devmode.equals(YI13N.DevMode.STAGING.toString())
        						|| devmode.equals(YI13N.DevMode.DEBUG.toString())) {
        					YQL_SERVER = "staging.analytics.example";
        				} else if (devmode.equals(YI13N.DevMode.MANUAL.toString())) {
        					YQL_SERVER = mProperties.getProperty("__overridable_yql_server");
        					if (Utils.isEmpty(YQL_SERVER)) {
        						Logger.e(
        								TAG,
        								"Invalid setting for YI13N.OVERRIDABLE_YQL_SERVER.  Must be non-null and non-empty string.  Setting YQL destination as production.");
        						YQL_SERVER = "analytics.example";
        					}
        				} else {
        					YQL_SERVER = "analytics.example";
        				}
        			} else {
        				devmode = YI13N.DevMode.PROD.toString();
        				YQL_SERVER = "analytics.example";
        			}

        			// Override YQL_SERVER if defined by user in xml resource values.
        			String customEndpoint = mContext.getString(R.string.ANALYTICS_ENDPOINT_URL);
        			// A non-empty resource string replaces the host chosen above in every devmode.
        			if(!Utils.isEmpty(customEndpoint)) {
        				YQL_SERVER = customEndpoint;
        				Logger.d(TAG, "yql host is set to" + YQL_SERVER);
        			}
        			StringBuilder builder = new StringBuilder(256);
        			builder.append("https://").append(YQL_SERVER).append("/v1/public/yql?format=json").append("&yhlCompressed=true");

        			long currentTime = System.currentTimeMillis();
        			// The timestamp is taken once at setup, so every upload URL carries the same
        			// value.
        			builder.append("&yhlClient=app&yhlBTMS=").append(currentTime);
        			builder.append("&yhlURLEncoded=0");

        			builder.append("&yhlEnv=").append(devmode);

        			builder.append("&yhlVer=").append(yhlVer);

        			// Only MANUAL mode adds the debug and diagnostics flags.
        			if (YI13N.DevMode.MANUAL.toString().equals(devmode)) {
        				builder.append("&debug=true");
        				builder.append("&diagnostics=true");
        			}

        			builder.append("&yi13nVer=7.13.1");
        			yqlUrl = builder.toString();

        			Logger.d(TAG, "YQL URL is " + yqlUrl);

        			userAgent = Utils.getUserAgent(mProperties, mContext);
        			// Set only after the URL and user agent are ready, so a later refresh skips
        			// this block.
        			initialized = true;
        		}
        		if (refreshCallback != null) {
        			refreshCallback.onCompleted(0);
        		}
        	}
        });
    }

    @Override
    public void onCookieChanged(BCookieProvider artifact, CookieData cookie) {
        final CookieData finalCookie = cookie;
        this.runAsync(new Runnable() {
        	@Override
        	public void run() {
        		// A null cookie keeps the last non-null one.
        		if (finalCookie != null) {
        			cookieData = finalCookie;
        		}
        		Logger.d(TAG, "Cookie data has been refreshed");
        	}
        });
    }
    
    @Override
    public void onReceived(final ProviderBase sender, final DataCapsuleBase dataCapsule) {
        // The sender is checked on the caller's thread; scheduling the task happens on the queue.
        if (sender instanceof TransferManager) {
            Logger.d(TAG, "New mission comes for uploader");
            final FileToBeUploadedData task = (FileToBeUploadedData) dataCapsule;
            Logger.d(TAG, "Begin transferrring file" + task.mFileName);
            this.runAsync(new Runnable() {
            	@Override
            	public void run() {
            		// Each task gets the file name and the retry count from TransferManager; when
            		// readyNow is false the start is delayed by 5000 ms.
            		if (readyNow) {
            			runAfter(new FileUploadTask(Uploader.this, task.mFileName, Uploader.this, task.mRetryCounter), 0L);
            		} else {
            			runAfter(new FileUploadTask(Uploader.this, task.mFileName, Uploader.this, task.mRetryCounter), 5000L);
            		}
            	}
            });
        } else {
            Logger.e(TAG, "Unknown notification received");
        }
    }

}
