package com.yahoo.mobile.client.android.yvideosdk;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dratemex.mobile.client.android.player.VDMSPlayer;
import com.dratemex.mobile.client.android.player.ui.behaviors.BaseActivityLifecycleCallbacks;
import com.yahoo.mobile.client.android.yvideosdk.cast.CastManager;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Moves a toolbox's video onto the cast device (the "popout"): push() casts it and pauses it
 * locally, swap() casts another toolbox in its place, stopCasting() ends the session. The popout is
 * dropped when its activity is destroyed.
 */
@Singleton
public class CastPopoutManager extends BaseActivityLifecycleCallbacks {

    private final Context context;
    private final CastManager castManager;
    @Nullable
    private YVideoToolbox popoutToolbox;

    @Inject
    public CastPopoutManager(Context context, CastManager castManager) {
        this.context = context;
        this.castManager = castManager;
    }

    public boolean hasPopout() {
        return popoutToolbox != null;
    }

    public boolean isCasting() {
        return castManager.isCasting();
    }

    public String getCastSuccessMsg() {
        return context.getString(R.string.yahoo_videosdk_cast_success);
    }

    public void push(YVideoToolbox toolbox) {
        popoutToolbox = toolbox;
        VDMSPlayer player = toolbox.getMediaPlayer();
        if (player != null) {
            toolbox.pause();
            castManager.startCasting(player, false, "", player.getPlayerId());
        }
    }

    public void swap(YVideoToolbox toolbox) {
        push(toolbox);
    }

    public void stopCasting() {
        popoutToolbox = null;
        castManager.disconnect();
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        if (popoutToolbox != null && popoutToolbox.getContext() == activity) {
            popoutToolbox = null;
        }
    }
}
