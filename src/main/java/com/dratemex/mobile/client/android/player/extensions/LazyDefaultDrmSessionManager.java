package com.dratemex.mobile.client.android.player.extensions;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.drm.DrmInitData;
import com.google.android.exoplayer2.drm.DrmSession;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.ExoMediaCrypto;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer2.drm.FrameworkMediaDrm;
import com.google.android.exoplayer2.drm.HttpMediaDrmCallback;
import com.google.android.exoplayer2.drm.UnsupportedDrmException;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.dratemex.mobile.client.android.log.TinyLoggerBase;
import com.dratemex.mobile.client.android.player.SimpleVDMSPlayer;

import java.util.Map;
import java.util.UUID;

/**
 * Defers creating the framework DRM session manager until a session is first queried or acquired,
 * so no FrameworkMediaDrm is opened for content that never asks for one. Release calls made before
 * that point do nothing.
 */
public class LazyDefaultDrmSessionManager<T extends ExoMediaCrypto> implements DrmSessionManager<T> {

    public DefaultDrmSessionManager<FrameworkMediaCrypto> drmSessionManager = null;
    public final UUID uuid;
    public final Handler handler;
    public final SimpleVDMSPlayer player;
    public final boolean multiSession;
    public final int retryCount;
    public final boolean playClearSamplesWithoutKeys;
    public final String licenseUrl;
    public final HttpDataSource.Factory dataSourceFactory;
    public final Map<String, String> keyRequestProperties;
    public LazyDefaultDrmSessionManager(UUID uuid,
                                        Handler handler,
                                        SimpleVDMSPlayer player,
                                        boolean multiSession,
                                        int retryCount,
                                        boolean playClearSamplesWithoutKeys,
                                        String licenseUrl,
                                        HttpDataSource.Factory dataSourceFactory,
                                        Map<String, String> keyRequestProperties) {
        this.uuid = uuid;
        this.handler = handler;
        this.player = player;
        this.multiSession = multiSession;
        this.retryCount = retryCount;
        this.playClearSamplesWithoutKeys = playClearSamplesWithoutKeys;
        this.licenseUrl = licenseUrl;
        this.dataSourceFactory = dataSourceFactory;
        this.keyRequestProperties = keyRequestProperties;
    }

    /**
     * Builds the license callback and copies every entry of keyRequestProperties onto it as a key
     * request property. A null map adds none.
     */
    @NonNull
    public final HttpMediaDrmCallback createMediaDrmCallback(){
        HttpMediaDrmCallback httpMediaDrmCallback = new HttpMediaDrmCallback(licenseUrl, dataSourceFactory);
        if(keyRequestProperties!= null) {
            for(Map.Entry<String,String> entry : keyRequestProperties.entrySet()) {
                httpMediaDrmCallback.setKeyRequestProperty(entry.getKey(), entry.getValue());
            }
        }
        return httpMediaDrmCallback;
    }

    @Override
    public DrmSession acquireSession(Looper looper, DrmInitData drmInitData) {
        // The first query or acquire creates the wrapped manager.
        if(drmSessionManager == null) initSessionManager();
        return drmSessionManager.acquireSession(looper, drmInitData);
    }

    /**
     * On UnsupportedDrmException the error is only logged and drmSessionManager stays null, so the
     * next query or acquire tries to create it again.
     */
    public final void initSessionManager(){
        try {
            drmSessionManager = new DefaultDrmSessionManager<>(uuid,
                    FrameworkMediaDrm.newInstance(uuid),
                    createMediaDrmCallback(),
                    null,
                    handler,
                    player,
                    multiSession,
                    retryCount,
                    playClearSamplesWithoutKeys);
        } catch (UnsupportedDrmException e) {
            TinyLoggerBase.Companion.logE("LazyDefaultDrmSessionManager",
                    "Unable to initialize drm manager", e);
        }
    }

    @Override
    public boolean canAcquireSession(DrmInitData drmInitData) {
        if(drmSessionManager == null) initSessionManager();
        if(drmSessionManager == null) return false;
        return drmSessionManager.canAcquireSession(drmInitData);
    }

    @Override
    public void releaseAllSessions() {
        // Nothing was ever created, so there is nothing to release.
        if(drmSessionManager != null) {
            drmSessionManager.releaseAllSessions();
        }
    }

    @Override
    public void releaseSession(DrmSession drmSession) {
        if(drmSessionManager != null) {
            drmSessionManager.releaseSession(drmSession);
        }
    }
}
