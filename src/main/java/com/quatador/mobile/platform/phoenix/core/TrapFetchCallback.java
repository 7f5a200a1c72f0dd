package com.quatador.mobile.platform.phoenix.core;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quatador.mobile.privacy.TrapsCallback;

import java.util.Map;

/**
 * Result of the privacy trap fetch that {@link AuthManager#getTrapIntent} starts. The privacy
 * library caches the trap, so the next call finds it; this records the outcome.
 */
public class TrapFetchCallback implements TrapsCallback {

    public final TrapHelper trapHelper;
    @Nullable
    public final IAccount account;
    public final Map<String, Object> extraData;
    public final Context context;

    public TrapFetchCallback(TrapHelper trapHelper, @Nullable IAccount account, Map<String, Object> extraData, Context context) {
        this.trapHelper = trapHelper;
        this.account = account;
        this.extraData = extraData;
        this.context = context;
    }

    @Override
    public void success(@Nullable Uri trapUri) {
        extraData.put("p_has_trap", trapUri != null);
        AnalyticsTracker.getInstance().logEvent("phnx_trap_retrieval_privacy_fetch_success", extraData);
    }

    @Override
    public void failure(@NonNull Exception e) {
        extraData.put("p_e_msg", e.getMessage());
        AnalyticsTracker.getInstance().logErrorEvent("phnx_trap_retrieval_privacy_fetch_failure", extraData);
    }
}
