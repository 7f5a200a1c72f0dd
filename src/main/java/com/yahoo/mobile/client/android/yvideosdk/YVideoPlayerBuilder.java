/*
 * Holds what a new player needs until into() builds it: either input options alone or a captured
 * state with its input options, plus overlays and control options. The control options default to
 * the control builder's defaults. into() finds the activity behind the container and detaches and
 * cleans up any player the SDK holds for that container. It then creates a toolbox and a
 * presentation over a FrameLayout and registers the toolbox with the SDK by container, builder and
 * player. Only after that does it restore a captured state.
 */
package com.yahoo.mobile.client.android.yvideosdk;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.yahoo.mobile.client.android.yvideosdk.api.data.InputOptions;
import com.yahoo.mobile.client.android.yvideosdk.ui.YOverlayProvider;
import com.yahoo.mobile.client.android.yvideosdk.ui.presentation.VideoPresentation;

/**
 * Collects what to play (input options or a captured state), the overlays and the control options,
 * then builds the player into a container: YVideoSdk.getInstance().loadVideoWithInputOptions(o)
 * .withOverlayProvider(..).withPlayerControlOptions(..).into(container).
 */
public class YVideoPlayerBuilder {

    private final YVideoSdk sdk;
    private final InputOptions inputOptions;
    @Nullable
    private final YVideoState state;
    /**
     * The first constructor takes this from the input options; rebuilding from a state takes it as
     * a separate argument.
     */
    private final String experienceName;
    private YOverlayProvider overlayProvider;
    private YVideoPlayerControlOptions controlOptions = YVideoPlayerControlOptions.builder().build();

    public YVideoPlayerBuilder(YVideoSdk sdk, InputOptions inputOptions) {
        this.sdk = sdk;
        this.inputOptions = inputOptions;
        this.state = null;
        this.experienceName = inputOptions.getExperienceName();
    }

    public YVideoPlayerBuilder(YVideoSdk sdk, @NonNull YVideoState state, String experienceName) {
        this.sdk = sdk;
        this.inputOptions = state.getInputOptions();
        this.state = state;
        this.experienceName = experienceName;
    }

    public YVideoPlayerBuilder withOverlayProvider(YOverlayProvider provider) {
        overlayProvider = provider;
        return this;
    }

    public YVideoPlayerBuilder withPlayerControlOptions(YVideoPlayerControlOptions options) {
        controlOptions = options;
        return this;
    }

    /**
     * Replaces the player in the container (if any) with a new one and shows it there. A captured state is
     * restored: position, mute, and playback when it was playing. Null when the container's
     * context has no activity.
     */
    @Nullable
    public YVideoPlayer into(@NonNull ViewGroup container) {
        Activity activity = findActivity(container.getContext());
        if (activity == null) {
            return null;
        }
        YVideoToolbox previous = sdk.getContainerToolbox(container);
        // The previous toolbox is first removed from its presentation, then the SDK cleans up the
        // container's previous instance.
        if (previous != null && previous.getPresentation() != null) {
            previous.getPresentation().present(null);
        }
        sdk.cleanupPreviousInstanceFrom(container);

        YVideoToolboxWithActivity toolbox = new YVideoToolboxWithActivity(activity, inputOptions);
        toolbox.setExperienceName(experienceName);

        FrameLayout frame;
        // A FrameLayout container hosts the presentation directly; any other container gets a
        // full-size FrameLayout child added for it.
        if (container instanceof FrameLayout) {
            frame = (FrameLayout) container;
        } else {
            frame = new FrameLayout(activity);
            container.addView(frame, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        VideoPresentation presentation = new VideoPresentation(frame, experienceName);
        presentation.provideOverlays(overlayProvider);
        presentation.setPlayerControlOptions(controlOptions);
        presentation.present(toolbox);

        YVideoPlayer player = new YVideoPlayer(toolbox);
        // The three registrations come after present(toolbox), so the toolbox is already shown
        // when the SDK records it.
        sdk.registerToolboxWith(container, toolbox);
        sdk.registerToolboxLoader(toolbox, this);
        sdk.registerToolboxPlayer(toolbox, player);

        // Order matters here. Mute comes before loadVideo because loadVideo applies the stored
        // audio level. Seek comes after loadVideo and is held as pending until the engine reports
        // prepared if it cannot seek yet. Play comes last.
        if (state != null) {
            toolbox.setMuted(state.isMuted());
            toolbox.loadVideo();
            toolbox.seek(state.isCurrentStreamAnAd() ? state.getAdPlayPosition() : state.getContentPlayPosition());
            if (state.isPlaying()) {
                toolbox.play();
            }
        }
        return player;
    }

    @Nullable
    private static Activity findActivity(Context context) {
        // Walks down the ContextWrapper chain through getBaseContext until it meets an Activity; a
        // context that is not a wrapper ends the walk with null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
