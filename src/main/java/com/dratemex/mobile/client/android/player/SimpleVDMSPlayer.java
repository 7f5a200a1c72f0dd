/*
 * Builds and drives an ExoPlayer-based video player. The constructor picks a load control and a
 * track-selection strategy from the config and the mode arguments, sets up a Widevine DRM session
 * manager over OkHttp, then creates the player and registers a SafeExoPlayerListenerAdapter that
 * wraps this object. A PlaybackSurface listener attaches surfaces to the player when they are
 * created and detaches them when they are destroyed, and the surface is marked valid only once the
 * first frame renders. Player callbacks record the video format, the bandwidth estimate and the
 * DRM state. When a SwitchManager selection appears, a repeating TrackSwitchTimer feeds playback
 * position and buffer length to it. releasePlayer removes the listeners, releases player, surfaces
 * and DRM sessions, and sets player to null.
 */
package com.dratemex.mobile.client.android.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.Size;
import androidx.annotation.VisibleForTesting;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.YOkHttpDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.dratemex.android.exoplayer2.abr.AbrAnalytics;
import com.dratemex.android.exoplayer2.abr.AbstractTimer;
import com.dratemex.android.exoplayer2.abr.BandwidthEstimator;
import com.dratemex.android.exoplayer2.abr.BufferMonitor;
import com.dratemex.android.exoplayer2.abr.SwitchManager;
import com.dratemex.mobile.client.android.player.extensions.CustomAbrTrackSelector;
import com.dratemex.mobile.client.android.player.extensions.DataSourceFactoryProvider;
import com.dratemex.mobile.client.android.player.extensions.LazyDefaultDrmSessionManager;
import com.dratemex.mobile.client.android.player.extensions.VDMSDefaultRenderersFactory;
import com.dratemex.mobile.client.android.player.extensions.VDMSExoPlayer;
import com.dratemex.mobile.client.android.player.ui.PlaybackSurface;

import java.util.HashMap;

import okhttp3.OkHttpClient;

public class SimpleVDMSPlayer extends ExoplayerListenerAdapter {
  public static final String VIDEO = "video";
  public static final String AUDIO = "audio";
  public static final String TEXT = "text";
  public static final String CAE608 = "cea-608";
  public static final String EXT_HLS = "m3u8";
  public static final String EXT_DASH = "mpd";
  public static final String VTT = "vtt";

  public PlaybackSurface mPlaybackSurface;

  /**
   * Shared by all instances; it is filled once from Util.getUserAgent when empty, either by the
   * constructor or by createDataSourceFactoryProvider.
   */
  public static String userAgent;

  public Handler mainHandler;
  public VDMSExoPlayer player;
  public PlaybackSurface.Listener mPlaybackSurfaceListener;
  public MediaSource mMediaSource;
  public DefaultTrackSelector trackSelector;
  public DefaultBandwidthMeter bandwidthMeter;
  public LoadControl loadControl;
  /**
   * Created by the first onTracksChanged that sees a SwitchManager selection, and cancelled by
   * releasePlayer.
   */
  public TrackSwitchTimer switchTimer;
  public PlayerConfig mPlayerConfig;

  public OkHttpClient okHttpClient;

  public VideoCacheManager cacheManager;
  public Surface[] surfaces;
  public DrmSessionManager drmSessionManager;
  public String drmLicenseUrl;
  public boolean useCustomAdaption;
  public boolean useCustomLoadControl;
  public boolean isContentProtected = false;
  public boolean renderedFirstFrame;
  public Context context;
  public Format videoFormat;
  /**
   * Holds the last bitrateEstimate from onBandwidthSample and stays 0 until the first sample
   * arrives.
   */
  public long estimatedBitrate;
  public BandwidthEstimator bandwidthEstimator;
  public int maxBitrateBps = -1;

  /**
   * Sets only the HTTP client: handler, config, load control and player stay null, so
   * prepareToPlay returns at once and getBufferSize returns 0.
   */
  @VisibleForTesting
  public SimpleVDMSPlayer() {
    isContentProtected = false;
    okHttpClient = PlayerConfig.DEFAULT.getOkHttpClient();
  }

  /**
   * Our simple video player.
   */
  public SimpleVDMSPlayer(
      @NonNull Context context,
      PlaybackSurface playbackSurface,
      PlayerConfig playerConfig,
      int adaptionMode,
      int ignoredMode,
      int bufferMonitorMode,
      VideoCacheManager cacheManager,
      OkHttpClient httpClient) {
    this.okHttpClient = PlayerConfig.DEFAULT.getOkHttpClient();
    this.context = context;
    this.mainHandler = new Handler(Looper.getMainLooper());
    mPlayerConfig = playerConfig;

    // The config gives the default; adaptionMode 1 forces custom adaption on, 0 forces it off, and
    // any other value, such as -1, keeps the config value.
    this.useCustomAdaption =
        mPlayerConfig.isUseCustomAdaption();

    if (adaptionMode == 1){
      this.useCustomAdaption = true;
    }
    else if (adaptionMode == 0){
      this.useCustomAdaption = false;
    }



    // bufferMonitorMode follows the same rule: 1 forces BufferMonitor, 0 forces
    // DefaultLoadControl, and any other value keeps the config choice.
    this.useCustomLoadControl =
            mPlayerConfig.isUseCustomLoadControl();

    if (bufferMonitorMode == 1){
        this.useCustomLoadControl = true;
      }
      else if (bufferMonitorMode == 0){
        this.useCustomLoadControl = false;
    }
    this.bandwidthMeter = new DefaultBandwidthMeter.Builder(context).build();
    // Both load controls take retainBackBufferFromKeyframe from the config, which they read on
    // each call instead of capturing it once.
    if(this.useCustomLoadControl) {
      this.loadControl = new BufferMonitor(
              mPlayerConfig.getExoMinBufferMs(),
              mPlayerConfig.getExoMaxBufferMs(),
              mPlayerConfig.getExoBufferForPlaybackMs(),
              mPlayerConfig.getExoBufferForPlaybackAfterRebufferMs(),bandwidthEstimator) {
        @Override
        public boolean retainBackBufferFromKeyframe() {
          return playerConfig.isRetainBackBufferFromKeyframeEnabled();
        }
      };
    }
    else {
      this.loadControl = new DefaultLoadControl() {
        @Override
        public boolean retainBackBufferFromKeyframe() {
          return playerConfig.isRetainBackBufferFromKeyframeEnabled();
        }
      };
    }


    drmLicenseUrl = mPlayerConfig.getDRMLicenseUrl();
    mPlaybackSurface = playbackSurface;
    if (mPlaybackSurface != null) {
      mPlaybackSurfaceListener = createSurfaceListener();
      mPlaybackSurface.addListener(mPlaybackSurfaceListener);
      // The surface stays invalid until onRenderedFirstFrame sets it valid, and
      // blockingClearSurface sets it invalid again.
      mPlaybackSurface.setIsValid(false);
    }
    this.cacheManager = cacheManager;

    // The player uses a copy of httpClient with the player interceptor added, while
    // PlayerConfig.DEFAULT stores httpClient itself; when httpClient is null, the default client
    // from the config is kept.
    if (httpClient != null) {
      OkHttpClient.Builder builder = httpClient.newBuilder();
      builder.addInterceptor(PlayerOkHttpInterceptor.getInstance().getInterceptor());
      okHttpClient = builder.build();
      PlayerConfig.DEFAULT.setOkHttpClient(httpClient);
    }

    HashMap<String, String> headers = new HashMap<>();

    // The Widevine session manager receives these headers, the license URL and an OkHttp data
    // source factory that uses the same client and bandwidth meter.
    headers.put("X-DASH-SEND-ALL-KEYS","1");
    if (TextUtils.isEmpty(userAgent)) {
      userAgent = Util.getUserAgent(this.context, "Android-VideoSdk");
    }
    drmSessionManager = new LazyDefaultDrmSessionManager<>(
            C.WIDEVINE_UUID,
            mainHandler,
            this,
            true
            , 3, mPlayerConfig.getCacheDRMKeys(), drmLicenseUrl,
            new YOkHttpDataSourceFactory(okHttpClient,
                    userAgent, bandwidthMeter, null), headers);

    if (player == null) {
      // 1. Create a default TrackSelector
      TrackSelection.Factory videoTrackSelectionFactory;
      // Custom adaption pairs SwitchManager.Factory with CustomAbrTrackSelector and passes in the
      // load control and the config timings. Otherwise the stock AdaptiveTrackSelection and
      // DefaultTrackSelector are used, driven only by the bandwidth meter.
      if (this.useCustomAdaption) {
        videoTrackSelectionFactory =
                new SwitchManager.Factory(mainHandler,
                        this,
                        bandwidthMeter,
                        mPlayerConfig.getExoMaxInitialBitrate(),
                        mPlayerConfig.getExoMinDurationForQualityIncrease(),
                        mPlayerConfig.getExoMinDurationForQualityIncreaseAfterRebuffer(),
                        mPlayerConfig.getExoMaXDurationForQualityDecrease(),
                        mPlayerConfig.getExoMinDurationToRetainAfterDiscard(),
                        loadControl,
                        mPlayerConfig.getAbrAnalyticsMode());
        Log.d("SimpleVDMSPlayer","Custom Adaption:Default BandwidthMeter");

      } else {
        videoTrackSelectionFactory =
                new AdaptiveTrackSelection.Factory(bandwidthMeter);
        Log.d("SimpleVDMSPlayer","Default Adaption:Default BandwidthMeter");
      }

      if (this.useCustomAdaption) {
        trackSelector= new CustomAbrTrackSelector(videoTrackSelectionFactory);
      } else {
        trackSelector= new DefaultTrackSelector(videoTrackSelectionFactory);
      }

      // 2. Create the player

      player = createSimpleExoplayer(this.context, trackSelector, loadControl, drmSessionManager, 0);
      // Player events reach this object through the adapter; releasePlayer removes it from the
      // same five registrations before it releases the player.
      safeListener = new SafeExoPlayerListenerAdapter(this);
      player.addListener(safeListener);
      player.addVideoListener(safeListener);
      player.addVideoDebugListener(safeListener);
      player.addMetadataOutput(safeListener);
      player.setVideoFrameMetadataListener(safeListener);

      //Turn off by default
      player.setPlayWhenReady(false);
    }
  }

  public SafeExoPlayerListenerAdapter safeListener;

  /**
   * When surfaces are created they are attached to the player, and when they are destroyed they
   * are detached and the playback surface is marked invalid.
   */
  public PlaybackSurface.Listener createSurfaceListener() {
    return new PlaybackSurface.Base() {
      @Override
      public void onSurfacesCreated(@NonNull @Size(max = 4L) Surface[] surfaces) {
        setSurfaces(surfaces);
      }

      @Override
      public void onSurfacesDestroyed(@NonNull @Size(max = 4L) Surface[] surfaces) {
        blockingClearSurface();
      }
    };
  }

  /**
   * Detaches the current surfaces from the player and marks the playback surface as invalid.
   */
  public void blockingClearSurface() {
    // Clearing the field lets the next prepareToPlay fetch surfaces again from the playback
    // surface.
    surfaces = null;
    if (player != null) {
      player.setVideoSurfaces(null);
    }
    if (mPlaybackSurface != null) {
      mPlaybackSurface.setIsValid(false);
    }
  }

  public long getEstimatedBitrate() {
    return estimatedBitrate;
  }

  //Override this to provide your own datasource factory
  public DataSourceFactoryProvider createDataSourceFactoryProvider() {
    // The user agent is filled here when the constructor has not set it yet; the provider then
    // gets the shared client, the cache manager and the config's MP4 cache size.
    if (TextUtils.isEmpty(userAgent)) {
      userAgent = Util.getUserAgent(context, "Android-VideoSdk");
    }
    return new DataSourceFactoryProvider(okHttpClient, context, bandwidthMeter, this, cacheManager,
            mPlayerConfig.getMp4CacheSize(), userAgent);
  }



  //Override this to provide your ExoPlayer (build from your own component)
  public VDMSExoPlayer createSimpleExoplayer(Context context,
                                                TrackSelector trackSelector,
                                                LoadControl loadControl,
                                                DrmSessionManager<FrameworkMediaCrypto> drmSessionManager,
                                                int extensionRenderMode) {
    // The renderers get the DRM session manager and the config, and the player runs on
    // Util.getLooper(): the calling thread's looper if it has one, otherwise the main looper.
    VDMSDefaultRenderersFactory renderersFactory =
        new VDMSDefaultRenderersFactory(context, drmSessionManager, extensionRenderMode, mPlayerConfig);
    return new VDMSExoPlayer(
        context, renderersFactory, trackSelector, loadControl, bandwidthMeter,  drmSessionManager, Util.getLooper());
  }

  //region Getters and Setters
  public long getBufferSize() {
    // Positions are in milliseconds; for example, a buffered position of 12000 and a current
    // position of 10000 give 2000 ms of buffer ahead of playback.
    if (player != null) {
      return player.getBufferedPosition() - player.getCurrentPosition();
    } else {
      return 0l;
    }
  }

  public PlaybackSurface getPlaybackSurface() {
    return mPlaybackSurface;
  }

  public MappingTrackSelector getTrackSelector() {
    return trackSelector;
  }

  public void setSurfaces(@NonNull @Size(max = 4L) Surface[] surfaces) {
    // The array is kept even when there is no player, but it only reaches the player if one exists
    // at the time of this call.
    this.surfaces = surfaces;
    if (player != null) {
      player.setVideoSurfaces(surfaces);
    }
  }

  public void setRepeat(boolean repeat) {
    if (player != null) {
      player.setRepeatMode(repeat ? Player.REPEAT_MODE_ALL : Player.REPEAT_MODE_OFF);
    }

  }

  public boolean isContentProtected() {
    return isContentProtected;
  }

  //endregion

  //region Player Life-cycle

  public void prepareToPlay(long positionMs) {
    prepareToPlay(0, positionMs);
  }

  public void prepareToPlay(int windowIndex, long positionMs) {
    if (player == null) {
      return;
    }

    // Seeks only when there is a target: prepareToPlay(0) keeps the current position, while
    // prepareToPlay(1, 0) seeks to the start of window 1.
    if (positionMs > 0 || windowIndex > 0) {
      player.seekTo(windowIndex, positionMs);
    }

    // Fills in surfaces when none are attached, for example after blockingClearSurface has cleared
    // them.
    if (surfaces == null && mPlaybackSurface != null) {
      setSurfaces(mPlaybackSurface.getSurfaces());
    }
  }


  /**
   * Release all pointers and handlers in preparation for this player being garbage collected.
   */
  public void releasePlayer() {
    if (player != null) {
      // The adapter is released and unregistered before the player itself is released. Player and
      // trackSelector are then nulled, so later calls to prepareToPlay, setSurfaces and setRepeat
      // do nothing.
      safeListener.release();
      player.removeListener(safeListener);
      player.removeVideoListener(safeListener);
      player.removeVideoDebugListener(safeListener);
      player.removeMetadataOutput(safeListener);
      player.clearVideoFrameMetadataListener(safeListener);
      player.release();
      player = null;
      trackSelector = null;
    }

    if (surfaces != null) {
      // Each attached surface is released here, not just detached from the player.
      for (Surface surface : surfaces) {
        surface.release();
      }
      surfaces = null;
    }

    if (mPlaybackSurface != null) {
      mPlaybackSurface.release();
    }

    // Dropping the queued messages on the main handler stops pending callbacks from running after
    // release.
    mainHandler.removeCallbacksAndMessages(null);

    if (switchTimer != null) {
      switchTimer.cancel();
    }

    // A failure while releasing DRM sessions is only logged, and the field is nulled in finally
    // either way.
    try {
      if (drmSessionManager!=null) {
        drmSessionManager
                .releaseAllSessions();
      }
    } catch (Exception e){
      Log.d("SimpleVDMSPlayer","Error releasing DRM session " + e.getMessage());
    } finally {
      drmSessionManager = null;
    }

  }
  //endregion

  //region Event Listeners
  @Override
  public void onSelectedTrackUpdated(AbrAnalytics abrAnalytics) {

  }

  @Override
  public void onDrmKeysLoaded() {
    super.onDrmKeysLoaded();
     // Once keys have loaded this stays true, since nothing in this class sets it back to false.
     isContentProtected =  true;
  }

  @Override
  public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
    // Mapped track info is indexed by renderer, and trackSelections.get(i) gives the selection for
    // renderer i, or null if that renderer has none.
    MappingTrackSelector.MappedTrackInfo trackInfo = trackSelector.getCurrentMappedTrackInfo();
    if (trackInfo == null) {
      Log.d("SimpleVDMSPlayer", "Tracks []");
      return;
    } else {
      // The custom selector is handed the current selections on every tracks change.
      if (trackSelector instanceof CustomAbrTrackSelector) {
        ((CustomAbrTrackSelector) trackSelector).setSelectionArray(trackSelections);
      }
    }

    for (int i = 0; i < trackInfo.length; ++i) {
      TrackGroupArray trackGroupArray = trackInfo.getTrackGroups(i);
      TrackSelection selectedTrack = trackSelections.get(i);
      // The first SwitchManager selection creates and starts the timer. Later ones retarget the
      // running timer and change its interval without restarting it, so when several renderers
      // have one, the last one wins.
      if (selectedTrack instanceof SwitchManager) {
        if (this.switchTimer == null) {
          this.switchTimer = new TrackSwitchTimer(
                  mainHandler,
                  selectedTrack,
                  mPlayerConfig.getExoSwitchManagerTimerIntervalMs());
          switchTimer.start();
        } else {
          this.switchTimer.selection = selectedTrack;
          this.switchTimer.timeoutMs = mPlayerConfig.getExoSwitchManagerTimerIntervalMs();
        }
      }
    }
  }

  @Override
  public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
    if (mPlaybackSurface != null){
      mPlaybackSurface.setContentFormat(width, height, unappliedRotationDegrees, pixelWidthHeightRatio);
    }
  }


  @Override
  public void onDownstreamFormatChanged(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId, MediaSourceEventListener.MediaLoadData mediaLoadData) {
    // Records the format for video loads and for any load that carries track selection data.
    if (mediaLoadData.trackType == C.TRACK_TYPE_VIDEO ||
            mediaLoadData.trackSelectionData != null) {
      Log.d("SimpleVDMSPlayer","Bitrate switch to " + mediaLoadData.trackFormat.bitrate);
      this.videoFormat = mediaLoadData.trackFormat;
    }
  }

  @Override
  public void onBandwidthSample(int elapsedMs, long bytes, long bitrateEstimate) {
    // getEstimatedBitrate returns this value.
    this.estimatedBitrate = bitrateEstimate;
  }

  @Override
  public void onRenderedFirstFrame() {
    if (mPlaybackSurface!= null) {
      mPlaybackSurface.setIsValid(true);
    }

    renderedFirstFrame = true;
  }

  //endregion

  public class TrackSwitchTimer extends AbstractTimer {
    /**
     * Public so that onTracksChanged can change both the interval and the selection of a timer
     * that is already running.
     */
    public int timeoutMs;
    public TrackSelection selection;

    public TrackSwitchTimer(Handler handler, TrackSelection selection, int timeoutMs) {
      super(handler);
      this.selection = selection;
      this.timeoutMs = timeoutMs;
    }

    @Override
    public long getTimeout() {
      // Returns the current timeoutMs, so a new value set by onTracksChanged is what this method
      // reports from then on.
      return timeoutMs;
    }

    @Override
    public void onTimedOut() {
      // Once the player is released the timer stops, because this return comes before start is
      // called again.
      if (player == null) {
        return;
      }
      // Both values are converted from milliseconds to the microseconds that updateSelectedTrack
      // takes, so bufferSizeMs holds microseconds. For example, a position of 5000 ms and a buffer
      // of 2000 ms become 5,000,000 and 2,000,000.
      long bufferSizeMs = getBufferSize()*1000;
      selection.updateSelectedTrack(player.getCurrentPosition()*1000,bufferSizeMs, C.TIME_UNSET);
      // Starting the timer again after each timeout makes it fire repeatedly until cancel is
      // called or the player is gone.
      super.start();
    }

    @Override
    public void start() {
      super.start();
    }

    @Override
    public void cancel() {
      super.cancel();
    }
  }
}
