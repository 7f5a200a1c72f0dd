/*
 * Provides a video sink that puts a playback view inside a parent FrameLayout and pairs it with a
 * controller that drives the on-screen controls. The constructor looks up closed-caption support,
 * then builds the view and controller once. It inserts the view at the bottom of the parent and
 * wires the zoom, caption, pop-out, cast and audio-track buttons to handlers that forward requests
 * to the presentation's control listener. Transport, content and instrumentation objects set on
 * the sink are also passed to the controller. On connect the sink refreshes the controller and
 * shows the view; on disconnect it hides the view.
 */
package com.yahoo.mobile.client.android.yvideosdk.ui.presentation;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.VisibleForTesting;

import com.dratemex.mobile.client.android.player.MediaTrack;
import com.dratemex.mobile.client.android.player.listeners.PlaybackPlayTimeChangedListener;
import com.yahoo.mobile.client.android.yvideosdk.R;
import com.yahoo.mobile.client.android.yvideosdk.YVideoPlayer;
import com.yahoo.mobile.client.android.yvideosdk.YVideoPlayerControlOptions;
import com.yahoo.mobile.client.android.yvideosdk.YVideoSdk;
import com.yahoo.mobile.client.android.yvideosdk.YVideoState;
import com.yahoo.mobile.client.android.yvideosdk.infrastructure.closed_captions.YSystemClosedCaptionSupport;
import com.yahoo.mobile.client.android.yvideosdk.ui.VideoPresentationInstrumentationListener;
import com.yahoo.mobile.client.android.yvideosdk.ui.YPlaybackView;
import com.yahoo.mobile.client.android.yvideosdk.ui.YPlaybackViewController;
import com.yahoo.mobile.client.share.logging.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Subclasses supply the concrete view and controller through createView and createController,
 * which run from this class's constructor. At that point the subclass's own field initializers and
 * constructor body have not yet run, so those factories must not rely on them.
 */
public abstract class VideoSinkWithControls<ViewType extends YPlaybackView, ControllerType extends YPlaybackViewController<ViewType>>
        extends MinimalVideoSink implements SinkControls {
    private static final String TAG = "VideoSinkWithControls";

    /**
     * Assigned in init during construction; later methods dereference mView and mController
     * without null checks.
     */
    private FrameLayout mParentContainer;
    private ViewType mView;
    private ControllerType mController;

    /**
     * Null when the SDK component is absent at construction time, as returned by
     * getSystemClosedCaptionSupport.
     */
    public final YSystemClosedCaptionSupport mSystemClosedCaptionSupport;

    public VideoSinkWithControls(int sinkId, VideoPresentation videoPresentation, FrameLayout parentContainer) {
        super(sinkId, videoPresentation);
        mParentContainer = parentContainer;
        mSystemClosedCaptionSupport = getSystemClosedCaptionSupport();
        init();
    }

    private void init() {
        // Once a view exists, further calls return at once, so the view and controller are each
        // created only once.
        if (mView != null) {
            return;
        }

        Log.d(TAG, "init video view - adding video view to playbackViewContainer, position 0");
        mView = createView();
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        // Index 0 places the playback view beneath any children already in the parent, so those
        // draw on top; the view fills the parent and is centered.
        mParentContainer.addView((View) mView, 0, layoutParams);
        // The view's own ViewGroup is registered as this sink's container with the base class.
        setContainer((FrameLayout) mView.getAsViewGroup());

        if (mController == null) {
            mController = createController(mView);
            // The controller starts with the presentation's current window state and the current
            // system caption setting; later caption changes reach it through
            // ExtendedSystemCaptioningListener.
            mController.setWindowState(getPresentation().getWindowState());
            mController.setFullScreenViewClickListener(this::toggleZoom);
            mController.setClosedCaptionEnabled(getSystemCaptioningSupport().isEnabled());
            mController.setClosedCaptionViewClickListener(this::openClosedCaptionSettings);
            mController.setPopOutViewClickListener(this::requestPopOut);
            mController.setCastViewClickListener(this::requestCast);
            mController.setMultiAudioTrackListener(new MultiAudioTrackButtonClickListener());
            // Registering the controller's listeners with both relays lets playback and QoS events
            // update the controls.
            getPlaybackEventRelay().registerListener(mController.getPlaybackEventListener());
            getQosEventRelay().registerListener(mController.getQoSEventListener());
        }
    }

    /**
     * Create a new view type object.
     * If needed, any initialization of view objects, setting tags, etc needs to be
     * done here since it is not called again.
     *
     * @return new instance of view type object to power this presentation
     */
    public abstract ViewType createView();

    /**
     * Called once, from init, with the view that createView just returned.
     */
    public abstract ControllerType createController(ViewType view);

    public ControllerType getController() {
        return mController;
    }

    /**
     * Only asks the listener, which decides what happens. Fullscreen maps to a zoom-out request
     * and any other window state to zoom-in; without a listener nothing happens.
     */
    private void toggleZoom(View view) {
        PresentationControlListener presentationControlListener = getPresentation().getPresentationControlListener();

        if (presentationControlListener != null) {
            if (getPresentation().getWindowState() == YVideoPlayer.WindowState.FULLSCREEN) {
                presentationControlListener.onZoomOutRequested();
            } else {
                presentationControlListener.onZoomInRequested();
            }
        }
    }

    private void openClosedCaptionSettings(View view) {
        PresentationControlListener presentationControlListener = getPresentation().getPresentationControlListener();

        if (presentationControlListener != null) {
            // Does nothing when there is no control listener, no caption support, or the system does
            // not support closed captions.
            if (mSystemClosedCaptionSupport != null && mSystemClosedCaptionSupport.isSystemClosedCaptionsSupported()) {
                mSystemClosedCaptionSupport.startCaptionSettingsActivity(
                        presentationControlListener,
                        getInstrumentationListener()
                );
            }
        }
    }

    /**
     * Pop-out and cast requests hand the matching SDK manager to the control listener and do
     * nothing when the presentation has none.
     */
    private void requestPopOut(View view) {
        PresentationControlListener presentationControlListener = getPresentation().getPresentationControlListener();

        if (presentationControlListener != null) {
            presentationControlListener.onPopOutRequested(YVideoSdk.getInstance().getPopOutManager());
        }
    }

    private void requestCast(View view) {
        PresentationControlListener presentationControlListener = getPresentation().getPresentationControlListener();

        if (presentationControlListener != null) {
            presentationControlListener.onCastRequested(YVideoSdk.getInstance().getCastPopoutManager());
        }
    }

    /**
     * After the base class restores state, the controls receive the saved position: the ad
     * position when the saved stream is an ad, otherwise the content position.
     */
    @Override
    public void applySavedState(final YVideoState savedState) {
        super.applySavedState(savedState);

        if (savedState != null) {
            final long playPosition = savedState.isCurrentStreamAnAd()
                    ? savedState.getAdPlayPosition()
                    : savedState.getContentPlayPosition();
            final long duration = savedState.getDuration();
            // The saved duration is treated as seconds and converted, while the position is passed
            // unchanged; a saved duration of 90 becomes 90000 ms.
            final long durationMilliseconds = TimeUnit.SECONDS.toMillis(duration);

            getController().notifyPlayTimeChanged(playPosition, durationMilliseconds);
        }
    }

    @Override
    public VideoSink.SystemCaptioningListener createSystemCaptioningListener() {
        return new ExtendedSystemCaptioningListener();
    }

    /**
     * Extends the base captioning listener so the controller's caption button follows system
     * caption changes; the null check skips that step while no controller is set.
     */
    public class ExtendedSystemCaptioningListener extends MinimalVideoSink.ViewSystemCaptioningListener {

        @Override
        public void onEnabledChanged(final boolean enabled) {
            super.onEnabledChanged(enabled);

            if (mController != null) {
                mController.setClosedCaptionEnabled(enabled);
            }
        }
    }

    /**
     * Handles the audio-track button. Every sink listener is told of the tap first, and a choice
     * dialog opens only when the player reports at least one audio track.
     */
    protected class MultiAudioTrackButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            for (VideoSink.Listener listener : getSinkListeners()) {
                listener.onMultiAudioTrackClicked();
            }

            if (getPresentation() != null && getPresentation().getPlayer() != null &&
                    getPresentation().getPlayer().getMultiAudioTracks() != null &&
                    !getPresentation().getPlayer().getMultiAudioTracks().isEmpty()) {

                // Labels and tracks are built from the same list, so entry i in the dialog stands
                // for tracks.get(i).
                final List<MediaTrack> tracks = getPresentation().getPlayer().getMultiAudioTracks();
                final String[] languages = getLanguageNames(tracks);
                final int selectedLanguageIndex = getSelectedTrackIndex(tracks);
                AlertDialog.Builder builder = getAlertDialog(tracks, languages, selectedLanguageIndex);

                if (builder != null) {
                    builder.show();
                }
            }
        }

        /**
         * Each label is the track's id, not its language.
         */
        private String[] getLanguageNames(final List<MediaTrack> mediaTracks) {
            final String[] languages = new String[mediaTracks.size()];

            for (int i = 0; i < mediaTracks.size(); i++) {
                languages[i] = mediaTracks.get(i).getid();
            }

            return languages;
        }

        /**
         * Returns the index of the first selected track, or 0 when none is selected: for [a, b
         * selected, c] it returns 1.
         */
        private int getSelectedTrackIndex(final List<MediaTrack> mediaTracks) {
            int selectedLanguageIndex = 0;

            for (int i = 0; i < mediaTracks.size(); i++) {
                if (mediaTracks.get(i).isSelected()) {
                    selectedLanguageIndex = i;
                    break;
                }
            }

            return selectedLanguageIndex;
        }

        /**
         * Keeps only the audio tracks whose id is at least 5 characters long.
         *
         * @param currentAudioTracks list of all currently available audio tracks
         * @return list of tracks with an id of at least 5 characters
         */
        private List<MediaTrack> getModifiedAudioTrackList(final List<MediaTrack> currentAudioTracks) {
            final List<MediaTrack> filteredTracks = new ArrayList<>();

            for (int i = 0; i < currentAudioTracks.size(); i++) {
                if (currentAudioTracks.get(i).getid().length() >= 5) {
                    filteredTracks.add(currentAudioTracks.get(i));
                }
            }

            return filteredTracks;
        }
    }

    /**
     * Builds a single-choice dialog from the given labels with selectedLanguageIndex preselected.
     * The labels and mediaTracks must line up by index, and that index must be valid for both.
     */
    @VisibleForTesting
    public AlertDialog.Builder getAlertDialog(final List<? extends MediaTrack> mediaTracks,
                                              final String[] languages,
                                              final int selectedLanguageIndex) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.Theme_AppCompat_DayNight_Dialog_Alert);

        builder.setTitle(R.string.yahoo_videosdk_multi_audio_title)
                .setSingleChoiceItems(languages, selectedLanguageIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Picking the entry that is already selected only closes the dialog. Any
                        // other pick switches tracks through the transport controller and logs the
                        // old and new languages; going from entry 0 to entry 2 logs track 0's
                        // language, then track 2's.
                        if (selectedLanguageIndex != which) {
                            getTransportController().updateMediaTrack(mediaTracks.get(which));
                            getInstrumentationListener().logAudioStreamChanged(
                                    mediaTracks.get(selectedLanguageIndex).getLanguage(),
                                    mediaTracks.get(which).getLanguage());
                        }

                        dialog.dismiss();
                    }
                }).create();

        return builder;
    }

    /**
     * Toggles sound based on the view's mute button state and keeps the button, content
     * controller, sink and instrumentation in step. It does nothing when there is no controller or
     * video view.
     */
    public class MuteUnmuteButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            ControllerType controller = getController();

            if (controller == null) {
                return;
            }

            YPlaybackView videoView = controller.getVideoView();

            if (videoView == null) {
                return;
            }

            int buttonState = videoView.getMuteUnmuteButtonState();

            boolean isMuted;

            // Toggle the button state between 0 and 1; state 0 means the sound gets turned on
            if (buttonState == 0) {
                isMuted = false;
                videoView.setMuteUnmuteButtonState(1);
            } else {
                isMuted = true;
                videoView.setMuteUnmuteButtonState(0);
            }

            // The content controller is optional; the sink's own mute state is set either way.
            ContentController contentController = getContentController();

            if (contentController != null) {
                contentController.setMuted(isMuted);
            }

            setMuted(isMuted);

            if (getInstrumentationListener() != null) {
                getInstrumentationListener().logVolumeToggleTapped(isMuted);
            }
        }
    }

    @Override
    public void addViewUnderControls(View view) {
        mView.addViewUnderControls(view);
    }

    /**
     * Both the audio-track dialog and the cast manager take their context from here.
     */
    public Context getContext() {
        return getPresentation().getContext();
    }


    @Override
    public YVideoPlayerControlOptions getPlayerControlOptions(YVideoPlayer.WindowState windowState) {
        return mController.getPlayerControlOptions(windowState);
    }

    @Override
    public PlaybackPlayTimeChangedListener getPlaytimeInterface() {
        return mController.getPlaybackPlayTimeChangedListener();
    }

    /**
     * Reads caption support from the SDK component and returns null when the component is absent,
     * a case openClosedCaptionSettings already tolerates.
     */
    public YSystemClosedCaptionSupport getSystemClosedCaptionSupport() {
        if (YVideoSdk.getInstance().component() != null) {
            return YVideoSdk.getInstance().component().getClosedCaptionSupport();
        }
        return null;
    }

    public ViewType getView() {
        return mView;
    }

    /**
     * GONE takes the view out of layout as well as out of sight; show restores VISIBLE.
     */
    @Override
    public void hide() {
        getView().getAsViewGroup().setVisibility(View.GONE);
    }

    @Override
    public void hideChrome() {
        getView().hideChrome();
    }

    /**
     * The controller refreshes its transport and content state before the view is shown, so the
     * view appears with current controls.
     */
    @Override
    public void onConnected() {
        super.onConnected();
        mController.updateTransportState();
        mController.updateContentState();
        show();
    }

    @Override
    public void onDisconnected() {
        super.onDisconnected();
        hide();
    }

    @Override
    public void setChromeInsets(Rect rect) {
        getView().setChromeInsets(rect);
    }

    @Override
    public void setChromeToggleOnTouch(boolean chromeToggleOnTouch) {
        getView().setChromeToggleOnTouch(chromeToggleOnTouch);
    }

    /**
     * Like the transport and instrumentation setters, this stores the object in the base class and
     * passes the same object to the controller.
     */
    @Override
    public void setContentController(ContentController contentController) {
        super.setContentController(contentController);
        mController.setContentController(contentController);
    }

    @Override
    public void setControlsEnabled(boolean enabled) {
        if (enabled) {
            mView.enableChrome();
        } else {
            mView.disableChrome();
        }
    }

    @Override
    public void setInstrumentationListener(VideoPresentationInstrumentationListener videoPresentationInstrumentationListener) {
        super.setInstrumentationListener(videoPresentationInstrumentationListener);
        mController.setInstrumentationListener(videoPresentationInstrumentationListener);
    }

    /**
     * Options go to the controller's fullscreen slot or its regular slot depending on the current
     * window state, so options set while fullscreen do not replace the regular ones.
     */
    @Override
    public void setPlayerControlOptions(YVideoPlayerControlOptions options) {
        if (getPresentation().getWindowState() == YVideoPlayer.WindowState.FULLSCREEN) {
            mController.setFullScreenPlayerControlOptions(options);
        } else {
            mController.setPlayerControlOptions(options);
        }

        // The cast manager is initialized, using the presentation's context, only when the options
        // show the cast button.
        if (options.withCastVisible()) {
            // Initialize the cast manager when the cast button is shown.
            YVideoSdk.getInstance().initializeCastManager(getContext());
        }
    }

    @Override
    public void setTransportController(TransportController transportController) {
        super.setTransportController(transportController);
        mController.setTransportController(transportController);
    }

    /**
     * Passes the new state to the view only.
     */
    @Override
    public void setWindowState(YVideoPlayer.WindowState windowState) {
        getView().setWindowState(windowState);
    }

    @Override
    public void show() {
        getView().getAsViewGroup().setVisibility(View.VISIBLE);
    }

    @Override
    public void showChrome() {
        getView().showChrome();
    }
}
