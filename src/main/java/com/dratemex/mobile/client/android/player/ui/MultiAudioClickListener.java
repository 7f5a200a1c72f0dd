/*
 * Handles a tap on an audio-language dialog entry. When the tapped index differs from the stored
 * one and the control's player passes its validity check, it records the new index, switches the
 * player's preferred audio language and logs the change through telemetry.
 */
package com.dratemex.mobile.client.android.player.ui;

import android.content.DialogInterface;

public class MultiAudioClickListener implements DialogInterface.OnClickListener {
    public final MultiAudioControlView control;
    /**
     * Single-element array whose slot 0 holds the current selection, so a write here is seen by
     * any holder of the same array.
     */
    public final int[] selectedIndex;
    public final String[] languages;

    public MultiAudioClickListener(final MultiAudioControlView control, int[] selectedIndex,
                                   final String[] languages) {
        this.control = control;
        this.selectedIndex = selectedIndex;
        this.languages = languages;
    }

    // update selected index to user click
    @Override
    public void onClick(DialogInterface dialog, int selected) {
        // Tapping the entry that is already selected does nothing.
        if (this.selectedIndex[0] != selected && control.isValidPlayer(control.player)) {
            String newLang = this.languages[selected];
            this.selectedIndex[0] = selected;
            control.player.updatePreferredAudioLanguage(newLang);
            // The old value logged is control.selectedLanguage, which this listener never updates.
            control.telemetryManager.logAudioStreamLanguageChange(control.player, control.selectedLanguage, newLang);
        }
    }
}
