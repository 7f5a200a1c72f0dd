/*
 * Tracks a player view's media list and playerId, and passes media to a bound player directly or
 * to the shared PlayerRepository when none is bound. Registration there is keyed by the view and
 * the playerId. It is added on setMedia, setPlayerId and attach, and removed on clearMedia, detach
 * and before a re-register. The playerId and media list are saved to, and restored from, a Bundle.
 */
package com.dratemex.mobile.client.android.player.ui.widget;

import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.dratemex.mobile.client.android.mediaitemprovider.data.MediaItem;
import com.dratemex.mobile.client.android.player.VDMSPlayer;
import com.dratemex.mobile.client.android.player.ui.PlayerRepository;
import com.dratemex.mobile.client.android.player.ui.PlayerView;
import com.dratemex.mobile.client.android.player.ui.PlayerViewBehavior;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Default {@link PlayerViewBehavior } implementation.
 */

public class DefaultPlayerViewBehavior extends PlayerViewBehavior {

    public final PlayerRepository playerRepository;

    public VDMSPlayer player;
    public ArrayList<MediaItem> mediaItems;
    public String playerId;


    public DefaultPlayerViewBehavior(PlayerView playerView, @Nullable AttributeSet attrs) {
        this(playerView, attrs, null);
    }

    public DefaultPlayerViewBehavior(PlayerView playerView, @Nullable AttributeSet attrs,  @Nullable WeakReference<Fragment> fragment) {
        super(playerView, attrs, fragment);
        this.playerRepository = PlayerRepository.INSTANCE;
    }

    @Override
    public void addedMediaSources(@NonNull List<MediaItem> mediaItemList){
        // mediaItems is null until setMedia or setPlayerId is called and after clearMedia, so this
        // must follow one of those.
        mediaItems.addAll(mediaItemList);
    }

    @Override
    public void bind(@Nullable VDMSPlayer player) {
        super.bind(player);
        // Binding null unbinds the player but keeps the previous playerId.
        this.player = player;

        if (this.player == null) {
            return;
        }

        // use the same playerId as the bound player
        this.playerId = player.getPlayerId();
    }

    @Override
    public void clearMedia() {
        super.clearMedia();

        // The repository registration is removed here only while a player is bound.
        mediaItems = null;

        if (player != null) {
            playerRepository.unregister(playerView, playerId);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (player != null) {
            // A bound player gets media through setSource, so only unbound views register with the
            // repository.
            return; // bound
        }

        if (mediaItems != null) {
            // Unregistering first replaces any earlier registration with one built from the
            // current playerId and list.
            playerRepository.unregister(playerView, playerId);
            playerRepository.register(playerView, playerId, mediaItems);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        playerRepository.unregister(playerView, playerId);
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {

        // Assumes the Bundle built by onSaveInstanceState; any other Parcelable type throws
        // ClassCastException.
        Bundle savedInstanceState = (Bundle) state;

        playerId = savedInstanceState.getString("PLAYER_ID", null);

        ArrayList<MediaItem> mediaItems =
                savedInstanceState.getParcelableArrayList("MEDIA_ITEMS");
        if (mediaItems != null) {
            // The restored list goes through playerView.setMediaSource, not straight into the
            // field.
            playerView.setMediaSource(mediaItems);
        }
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putString("PLAYER_ID", playerId);
        bundle.putParcelableArrayList("MEDIA_ITEMS", mediaItems);
        return bundle;
    }

    @Override
    public void recreatePlayer() {
        super.recreatePlayer();
        playerRepository.recreatePlayer(playerView);
    }

    @Override
    public void setMedia(ArrayList<MediaItem> mediaItems) {
        // Clears the old list and, if a player is bound, its registration before the new list is
        // installed.
        clearMedia();

        this.mediaItems = mediaItems;

        if (player != null) {
            player.setSource(mediaItems);
        } else {
            // playerId may still be null here if neither setPlayerId nor bind has set it.
            playerRepository.register(playerView, playerId, mediaItems);
        }
    }

    @Override
    public void setPlayerId(String playerId) {
        clearMedia();

        this.playerId = playerId;
        // The empty list is registered, and later addedMediaSources calls fill that same list
        // instance.
        this.mediaItems = new ArrayList<>();
        playerRepository.register(playerView, playerId, mediaItems);
    }
}
