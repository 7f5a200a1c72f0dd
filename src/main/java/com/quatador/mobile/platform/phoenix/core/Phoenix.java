/*
 * Initializes the SDK from the Application. It marks the SDK initialized and, for apps that are
 * not instant apps, builds the AuthManager, backs up account ids, queues maintenance tasks on the
 * shared thread pool, starts an identity query and registers with remote config. It then logs how
 * long init took. The queued tasks run after init returns, so the logged duration covers only the
 * synchronous part. refreshAppInstanceAccount is a separate entry point that refreshes the app
 * instance credential when its flag allows.
 */
package com.quatador.mobile.platform.phoenix.core;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import com.google.android.gms.common.wrappers.InstantApps;
import com.quatador.mobile.analytics.performance.PerformanceUtil;
import com.yahoo.android.yconfig.ConfigManager;
import com.yahoo.android.yconfig.ConfigManagerError;
import com.yahoo.android.yconfig.ConfigManagerEventListener;
import com.yahoo.mobile.client.share.util.ThreadPoolExecutorSingleton;

import java.util.HashMap;
import java.util.Objects;

/**
  This class is used to initialize Phoenix SDK from Application.
 */
public class Phoenix {

    public static void init(final Application application) {
        long startTime = SystemClock.elapsedRealtime();
        long accountManagerInitTime = 0;

        // The flag is set before the instant-app check, so it is true even when the account work
        // below is skipped.
        PhoenixPreconditions.INSTANCE.setPhoenixInitialized(true);
        // In an instant app all account setup is skipped, and accountManagerInitTime then stays 0
        // in the logged event.
        if (!InstantApps.isInstantApp(application)) {
            long startTimeAuthManagerInit = SystemClock.elapsedRealtime();
            final AuthManager authManager = (AuthManager) AuthManager.getInstance(application);
            // Measures only AuthManager creation, which is reported as p_init_ms.
            accountManagerInitTime = SystemClock.elapsedRealtime() - startTimeAuthManagerInit;

            // backup account ids
            Context applicationContext = application.getApplicationContext();
            String accountIds = AccountIdsBackup.getAccountIds(applicationContext);
            // An empty result skips the save call entirely.
            if (!TextUtils.isEmpty(accountIds)) {
                AccountIdsBackup.saveAccountIds(applicationContext, accountIds);
            }

            // refresh account key when the phoenix SDK is initialized
            ThreadPoolExecutorSingleton.getInstance()
                    .execute(new AccountMaintenanceRunnable(authManager, application, 0));

            // refresh app instance account token if experiment bucket permits
            ThreadPoolExecutorSingleton.getInstance()
                    .execute(new androidx.browser.trusted.SignInDeferredStep(application, authManager, 15));

            // background token refresh for all accounts on startup
            ThreadPoolExecutorSingleton.getInstance()
                    .execute(new AccountMaintenanceRunnable(authManager, application, 1));

            // query verizon identity
            new VerizonAuthManager(application).queryVerizonIdentityAsync();

            registerRemoteConfig(application);
        }
        long duration = SystemClock.elapsedRealtime() - startTime;

        HashMap<String, Object> map = new HashMap<>();
        map.put("p_dur", duration);
        map.put("p_init_ms", accountManagerInitTime);
        // Debuggable builds log every cold-start event; other builds go through the sampling call
        // with 5 as its argument.
        if (PhoenixUtils.AppInstallInfo.isDebuggable(application.getApplicationContext())) {
            AnalyticsTracker.getInstance().logEvent("phnx_cold_start_time", map);
        } else {
            AnalyticsTracker.getInstance().logEventWithSampling("phnx_cold_start_time", map, 5);
        }

        // RUM - report init duration to performance util
        PerformanceUtil.setExtraCustomParams("phoenix_init", duration);
    }

    /**
     * Registers the SDK with the config library under its package name and sets six device filter
     * values from Build. It then adds a listener so that the DCR registration task can start once
     * config setup has finished.
     */
    public static void registerRemoteConfig(Application application) {
        PhoenixRemoteConfigManager manager = PhoenixRemoteConfigManager.getInstance(application.getApplicationContext());
        ConfigManager configManager = ConfigManager.getInstance(manager.context);
        configManager.registerSdkIntoYconfig("com.quatador.mobile.platform.phoenix", "1");

        ConfigManager configManagerInstance = ConfigManager.getInstance(application.getApplicationContext());
        configManagerInstance.setFilterData("phnx.manufacturer", Build.MANUFACTURER);
        configManagerInstance.setFilterData("phnx.brand", Build.BRAND);
        configManagerInstance.setFilterData("phnx.model", Build.MODEL);
        configManagerInstance.setFilterData("phnx.cpuabi", Build.CPU_ABI);
        configManagerInstance.setFilterData("phnx.device", Build.DEVICE);
        configManagerInstance.setFilterData("phnx.board", Build.BOARD);

        configManagerInstance.registerListener(new ConfigManagerEventListener() {
            @Override
            public void onSetupFinished() {
                // The DCR flag is checked inside this callback rather than at registration, so it
                // reads the config as it stands when setup ends.
                PhoenixRemoteConfigManager manager = PhoenixRemoteConfigManager.getInstance(application.getApplicationContext());
                // trigger DCR registration task if FF is enabled
                if (manager.isFeatureEnabled(PhoenixRemoteConfigManager.Feature.DCR_CLIENT_REGISTRATION)) {
                    new DynamicClientRegistrationTask().execute(application.getApplicationContext());
                }
            }

            @Override
            public void onLoadExperiments() {
                // Not used
            }

            @Override
            public void onError(ConfigManagerError configManagerError) {
                // Not used
            }
        });
    }

    /**
     * Refreshes the app instance account token only when the APP_INSTANCE_ACCOUNT flag is on, the
     * device runs API 23 or later, a GUID is stored and the credential has expired; otherwise
     * nothing happens.
     */
    public static void refreshAppInstanceAccount(Application application, AuthManager authManager) {
        PhoenixRemoteConfigManager manager = PhoenixRemoteConfigManager.getInstance(application.getApplicationContext());
        if (manager.isFeatureEnabled(PhoenixRemoteConfigManager.Feature.APP_INSTANCE_ACCOUNT)
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Throws NullPointerException for a null authManager, but only on the path where the
            // feature is enabled.
            Objects.requireNonNull(authManager);

            AppInstanceAccount appInstanceAccount = new AppInstanceAccount(application);
            if (!TextUtils.isEmpty(appInstanceAccount.getGUID())
                    && appInstanceAccount.isCredentialExpired(application)) {
                appInstanceAccount.refreshToken(application, null);
            }
        }
    }
}
