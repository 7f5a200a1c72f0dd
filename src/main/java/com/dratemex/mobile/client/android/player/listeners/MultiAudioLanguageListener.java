/*
 * Declares one callback carrying the sorted set of offered audio languages and the selected one,
 * plus a Base that passes both, unchanged, to each registered listener.
 */
package com.dratemex.mobile.client.android.player.listeners;

import java.util.SortedSet;

/** Told of the audio languages on offer and the one selected. */
public interface MultiAudioLanguageListener {
    default void onMultiAudioLanguageAvailable(SortedSet<String> languages, String selected) {}

    class Base extends ListenerBase<MultiAudioLanguageListener> implements MultiAudioLanguageListener {
        @Override
        public void onMultiAudioLanguageAvailable(SortedSet<String> languages, String selected) {
            for (MultiAudioLanguageListener l : listeners) l.onMultiAudioLanguageAvailable(languages, selected);
        }
    }
}
