/*
 * Starts video playback when the texture view's surface becomes available: it creates a
 * MediaPlayer bound to that surface, stores it on the placement, points it at the ad's video URL
 * and prepares it asynchronously. The prepared, info, seek-complete and click listeners all
 * receive this object to reach the shared placement, ad and container. Size changes and frame
 * updates are ignored.
 */
package com.quatador.mobile.ads.sponsoredmoments.ui;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.quatador.mobile.ads.sponsoredmoments.models.SMVideoAd;

import java.io.IOException;
import java.net.URL;

public class VideoSurfaceListener implements TextureView.SurfaceTextureListener {

    public final SMAdPlacement placement;
    public final SMVideoAd videoAd;
    public final ViewGroup container;

    public VideoSurfaceListener(SMAdPlacement placement, SMVideoAd videoAd, ViewGroup container) {
        this.placement = placement;
        this.videoAd = videoAd;
        this.container = container;
    }

    @Override
    public void onSurfaceTextureAvailable(@NonNull SurfaceTexture surfaceTexture, int width, int height) {
        // Each availability callback creates a new player and replaces the one the placement
        // holds.
        placement.mediaPlayer = new MediaPlayer();
        Surface playingSurface = new Surface(surfaceTexture);
        placement.mediaPlayer.setSurface(playingSurface);
        try {
            URL videoUrl = videoAd.getYahooAdUnit().getVideoSection() != null ?
                    videoAd.getYahooAdUnit().getVideoSection().getURL() : null;
            // Without a URL the method returns after the player and surface are set up but before
            // any listener is attached here.
            if (videoUrl == null) {
                Log.e("SMAdPlacement", "Media player failure: no video URL");
                return;
            }
            placement.isSeeking = false;
            placement.setAlpha(1f);
            placement.mediaPlayer.setDataSource(videoUrl.toString());
            placement.mediaPlayer.prepareAsync();

            // The completion listener seeks back to 1, which in turn triggers the seek-complete
            // listener again.
            placement.mediaPlayer.setOnPreparedListener(new PreparedListener(this));
            placement.mediaPlayer.setOnInfoListener(new InfoListener(this));
            placement.mediaPlayer.setOnSeekCompleteListener(new SeekCompleteListener(this));
            placement.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Loop back to the start of the video
                    mp.seekTo(1);
                }
            });
            placement.textureView.setOnClickListener(new ClickListener(this));
        } catch (IOException e) {
            Log.e("SMAdPlacement", "Media player failure: " + e);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(@NonNull SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture surfaceTexture) {
        // Returning false leaves the SurfaceTexture unreleased; releasing it stays with the
        // caller.
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(@NonNull SurfaceTexture surfaceTexture) {
    }
}
