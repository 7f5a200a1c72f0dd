/*
 * Dagger module holding the inputs of one lightbox activity and exposing them, plus objects
 * derived from them, in the lightbox activity scope. The constructor stores the activity,
 * experience name, mode, UUID list, location and mute flag. It also resolves a seed presentation
 * for the first UUID, creating and registering an audio-only one in the caller's map when none
 * exists. Later providers build the autoplay manager from the seed presentation, the toolbar
 * controllers and the injected LightboxModel. Others pick the contextual managers and derive the
 * seed toolbox and media item from the seed presentation.
 */
package com.yahoo.mobile.client.android.yvideosdk.modules;

import android.location.Location;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.dratemex.mobile.client.android.sapiMediaItemProvider.data.SapiMediaItem;
import com.dratemex.mobile.client.android.videoconfig.OathVideoConfig;
import com.yahoo.mobile.client.android.yvideosdk.YVideoInfo;
import com.yahoo.mobile.client.android.yvideosdk.YVideoSdk;
import com.yahoo.mobile.client.android.yvideosdk.YVideoToolbox;
import com.yahoo.mobile.client.android.yvideosdk.component.LightboxActivityScope;
import com.yahoo.mobile.client.android.yvideosdk.manager.AutoPlayManager;
import com.yahoo.mobile.client.android.yvideosdk.manager.LightboxAutoPlayManager;
import com.yahoo.mobile.client.android.yvideosdk.ui.lightbox.ContextualLightboxView;
import com.yahoo.mobile.client.android.yvideosdk.ui.lightbox.LightboxActivity;
import com.yahoo.mobile.client.android.yvideosdk.ui.lightbox.LightboxModel;
import com.yahoo.mobile.client.android.yvideosdk.ui.lightbox.LightboxToolbar;
import com.yahoo.mobile.client.android.yvideosdk.ui.lightbox.LightboxView;
import com.yahoo.mobile.client.android.yvideosdk.ui.lightbox.contextual.client.ContextualManager;
import com.yahoo.mobile.client.android.yvideosdk.ui.lightbox.contextual.description.ContextualDescriptionManager;
import com.yahoo.mobile.client.android.yvideosdk.ui.lightbox.toolbar.ChromeCastToolbarIconController;
import com.yahoo.mobile.client.android.yvideosdk.ui.lightbox.toolbar.PopOutToolbarIconController;
import com.yahoo.mobile.client.android.yvideosdk.ui.presentation.AudioOnlyPresentation;
import com.yahoo.mobile.client.android.yvideosdk.ui.presentation.VideoPresentation;

import dagger.Provides;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.inject.Named;

/**
 * Used to Inject static content for single instance of lightbox
 */
@dagger.Module
public class LightboxModule {

    /**
     * Source of the FragmentActivity and support FragmentManager bindings, and the host passed to
     * LightboxAutoPlayManager.
     */
    private final LightboxActivity mLightboxActivity;
    /**
     * The first element names the seed video, so the list must be non-null and non-empty when the
     * constructor runs.
     */
    private final List<String> mVideoUUIDList;
    /**
     * Either the value the caller's map held for the seed UUID, which may itself be null, or a
     * newly created audio-only presentation.
     */
    private final VideoPresentation mSeedPresentation;
    private final String mExperienceName;
    private final String mLightboxVideosMode;
    private final Location mLocation;
    /**
     * Copied from the constructor's autoMute argument and passed as the last argument of
     * LightboxAutoPlayManager.
     */
    private final boolean mShowMute;

    public LightboxModule(final LightboxActivity activity,
                          Map<String, VideoPresentation> playerMap,
                          String experienceName,
                          String lightboxMode,
                          List<String> videoUUIDList, Location location,
                          boolean autoMute) {
        mLightboxActivity = activity;
        mExperienceName = experienceName;
        mLightboxVideosMode = lightboxMode;
        mVideoUUIDList = videoUUIDList;
        mLocation = location;
        mShowMute = autoMute;

        // An empty UUID list throws IndexOutOfBoundsException here, before any presentation is
        // resolved.
        String seedVideoUUID = mVideoUUIDList.get(0);
        // Uses containsKey rather than a null check on get. A key mapped to null therefore leaves
        // mSeedPresentation null, and seedVideoToolbox guards against that case.
        if (playerMap.containsKey(seedVideoUUID)) {
            mSeedPresentation = playerMap.get(seedVideoUUID);
        } else {
            AudioOnlyPresentation presentation = new AudioOnlyPresentation(activity, experienceName);
            presentation.setContinuousPlayEnabled(true); // continuous play is always enabled for AudioOnlyPresentations
            // Writes the new presentation back into the caller's map, so the caller finds it under
            // the seed UUID afterwards. This requires the map to be mutable.
            playerMap.put(seedVideoUUID, presentation);
            mSeedPresentation = presentation;
        }
    }

    @Provides
    @LightboxActivityScope
    public AutoPlayManager provideAutoPlayManager(final LightboxModel model, List<LightboxToolbar.IconController> toolbarIconControllers) {
        // One pass over the controllers sets each flag when a matching type is seen. Because the
        // checks are else-if, a controller that is a PopOutToolbarIconController is never also
        // tested for cast. For example, a list of a pop-out and a cast controller sets both flags
        // true, and an empty list leaves both false.
        boolean hasPopOut = false;
        boolean hasGoogleCast = false;
        for (LightboxToolbar.IconController iconController : toolbarIconControllers) {
            if (iconController instanceof PopOutToolbarIconController) {
                hasPopOut = true;
            } else if (iconController instanceof ChromeCastToolbarIconController) {
                hasGoogleCast = true;
            }
        }

        return new LightboxAutoPlayManager(mLightboxActivity, mSeedPresentation, hasPopOut, hasGoogleCast,
                new LightboxAutoPlayManager.Callback() {
                    @Override
                    public boolean hasNextVideo() {
                        return model.hasNextVideo();
                    }

                    @Override
                    public void onPlayNextVideo(String nextVideoUUID) {
                        model.playNextVideo(nextVideoUUID);
                    }
                },
                mShowMute);
    }

    @Provides
    @LightboxActivityScope
    public List<ContextualManager> provideContextualManagers(YVideoSdk yVideoSdk) {
        List<ContextualManager> contextualManagers = yVideoSdk.getContextualManagers();
        // An empty list from the SDK is replaced by an immutable one-element list holding a
        // ContextualDescriptionManager. A non-empty list is returned as the SDK's own object.
        if (contextualManagers.isEmpty()) {
            return Collections.<ContextualManager>singletonList(new ContextualDescriptionManager());
        } else {
            return contextualManagers;
        }
    }

    @Provides
    @LightboxActivityScope
    @Named("experienceName")
    public String provideExperienceName() {
        return mExperienceName;
    }

    @Provides
    @LightboxActivityScope
    public FragmentManager fragmentManager() {
        return mLightboxActivity.getSupportFragmentManager();
    }

    @Provides
    @LightboxActivityScope
    @NonNull
    public FragmentActivity provideFragmentActivity() {
        return mLightboxActivity;
    }

    @Provides
    @LightboxActivityScope
    public boolean provideIsYCrashManagerAvailable() {
        // Reads the flag from the SDK singleton instead of taking CommonModule's boolean, which is
        // bound under the name YCrashManager while this one is unnamed.
        return YVideoSdk.getInstance().getYCrashManagerAvailable();
    }

    @Provides
    @LightboxActivityScope
    @Named("lightboxVideoMode")
    public String provideLightboxVideosMode() {
        return mLightboxVideosMode;
    }

    @Provides
    @LightboxActivityScope
    @Named("lightboxLocation")
    public Location provideLocation() {
        return mLocation;
    }

    @Provides
    @LightboxActivityScope
    @Named("videoUUIDList")
    public List<String> provideVideoUUIDList() {
        return mVideoUUIDList;
    }

    @Provides
    @LightboxActivityScope
    @NonNull
    public VideoPresentation seedPresentation() {
        return mSeedPresentation;
    }

    @Provides
    @LightboxActivityScope
    @Nullable
    public SapiMediaItem seedVideo(@Nullable YVideoToolbox toolbox) {
        // With no toolbox there is no seed item. Null is a legal result because the binding is
        // @Nullable.
        if (toolbox == null) {
            return null;
        }
        YVideoInfo videoInfo = toolbox.getVideoInfo();
        // In cont-play mode, the playlist's seed video info replaces the toolbox's current info,
        // but only when both the continuous-play delegate and its playlist exist. Otherwise the
        // toolbox's own info is kept.
        if ("cont-play".equals(mLightboxVideosMode)) {
            if (toolbox.getContinuousPlayDelegate() != null && toolbox.getContinuousPlayDelegate().getVideoPlayList() != null) {
                videoInfo = toolbox.getContinuousPlayDelegate().getVideoPlayList().getSeedVideoInfo();
            }
        }

        SapiMediaItem mediaItem = null;
        if (videoInfo != null) {
            Object videoMediaItem = videoInfo.getMediaItem();
            // A media item that is not a SapiMediaItem, including null, leaves the result null.
            if (videoMediaItem instanceof  SapiMediaItem) {
                mediaItem = (SapiMediaItem) videoMediaItem;
            }
        }
        return mediaItem;
    }

    @Provides
    @LightboxActivityScope
    @Nullable
    public YVideoToolbox seedVideoToolbox() {
        if (this.mSeedPresentation == null) return null;
        return this.mSeedPresentation.getPlayer();
    }

    @Provides
    @LightboxActivityScope
    public OathVideoConfig yVideoSdkOptions() {
        // Same config object CommonModule binds, but read straight from the static YVideoSdk
        // instance once per lightbox scope.
        return YVideoSdk.getInstance().getConfig();
    }

    @Provides
    @LightboxActivityScope
    public LightboxView provideLightboxView(ContextualLightboxView contextualLightboxView) {
        return contextualLightboxView;
    }
}
