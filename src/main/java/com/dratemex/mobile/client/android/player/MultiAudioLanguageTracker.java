/*
 * Turns the player's audio-track callbacks into language-level notifications. Each callback
 * rebuilds a sorted set of the non-null track languages, plus the language of the selected track.
 * It returns early when both equal the stored pair. Otherwise it stores them and calls the
 * listener only when more than one language is present.
 */
package com.dratemex.mobile.client.android.player;

import com.dratemex.mobile.client.android.player.listeners.MultiAudioLanguageListener;
import com.dratemex.mobile.client.android.player.listeners.MultiAudioTrackListener;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * A utility class to track multi-audio-language availability. When available languages or
 * selection change and two or more languages are available, it calls
 * onMultiAudioLanguageAvailable() of languageListener.
 */
public class MultiAudioLanguageTracker implements MultiAudioTrackListener {
    public final VDMSPlayer player;
    public final MultiAudioLanguageListener.Base languageListener;
    /**
     * Starts as an empty mutable set; after the first change it holds an unmodifiable view, so it
     * is only replaced and compared by contents, never changed in place.
     */
    public SortedSet<String> availableLanguages;
    public String selectedLanguage;

    public MultiAudioLanguageTracker(final VDMSPlayer player) {
        this.player = player;
        languageListener = new MultiAudioLanguageListener.Base();
        availableLanguages = new TreeSet<>();
        selectedLanguage = null;

        // Registering here means callbacks can arrive from construction on; every field is already
        // set before this call.
        player.addMultiAudioTrackListener(this);
    }

    @Override
    public void onMultiAudioTrackAvailable() {
        List<MediaTrack> audioTracks = player.getAudioTracks();
        TreeSet<String> newAvailableLanguages = new TreeSet<>();
        String newSelectedLanguage = null;
        for (final MediaTrack mediaTrack : audioTracks) {
            final String language = mediaTrack.getLanguage();
            if (mediaTrack.isSelected()) {
                // If several tracks report selected, the last one in list order wins; a selected
                // track with a null language leaves the selection null.
                newSelectedLanguage = language;
            }
            if (language != null) {
                newAvailableLanguages.add(language);
            }
        }

        // Example: tracks en (selected) and es give {en, es} and en; a repeat callback with the
        // same tracks returns here without notifying.
        if (newAvailableLanguages.equals(availableLanguages)
                && Objects.equals(newSelectedLanguage, selectedLanguage)) {
            return;
        }

        availableLanguages = Collections.unmodifiableSortedSet(newAvailableLanguages);
        selectedLanguage = newSelectedLanguage;

        // Notify only when two or more languages are available.
        if (availableLanguages.size() > 1) {
            languageListener.onMultiAudioLanguageAvailable(availableLanguages, selectedLanguage);
        }
    }
}
