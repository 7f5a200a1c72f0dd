/*
 * Shows an audio-language button once the bound player reports available languages. Tapping it
 * opens a single-choice dialog of those languages with the current one checked. The choice is
 * handed to MultiAudioClickListener together with this view, a one-element index holder and the
 * language array. The icon comes from the layout attribute, then the theme attribute, then a
 * built-in drawable. setImageResource only applies a drawable while the view is visible, so
 * callers must make it visible first.
 */
package com.dratemex.mobile.client.android.player.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.DrawableRes;
import androidx.appcompat.widget.AppCompatImageView;

import com.dratemex.mobile.client.android.player.VDMSPlayer;
import com.dratemex.mobile.client.android.player.listeners.MultiAudioLanguageListener;
import com.dratemex.mobile.client.android.player.ui.accessibility.UIAccessibilityUtil;

import io.embrace.android.embracesdk.ViewSwazzledHooks;

import java.util.Arrays;
import java.util.SortedSet;
import java.util.TreeSet;

public class MultiAudioControlView extends AppCompatImageView implements IPlayerControl {

    public final UiTelemetryManager telemetryManager = new UiTelemetryManager();
    public final MultiAudioLanguageListener languageListener;
    /**
     * Starts empty. After each callback it holds the set the player passed in, and its sorted
     * order becomes the dialog's item order.
     */
    public SortedSet<String> audioLanguages = new TreeSet<>();
    /**
     * Null until the first callback. indexOf then returns -1, which leaves no dialog item checked.
     */
    public String selectedLanguage;
    /**
     * The last requested drawable, remembered even while the view is hidden.
     */
    public int imageResId;
    public VDMSPlayer player;

    public MultiAudioControlView(Context context) {
        this(context, null);
    }

    public MultiAudioControlView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MultiAudioControlView(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MultiAudioControlView);
        try {
            TypedValue outValue = new TypedValue();
            context.getTheme().resolveAttribute(R.attr.multiAudioDrawable, outValue, true);
            // A resourceId of 0 means the theme attribute does not resolve to a resource, so the
            // built-in drawable is the fallback. A layout value for multiAudioDrawable overrides
            // both.
            int defaultId = (outValue.resourceId != 0) ? outValue.resourceId : R.drawable.ic_fuji_multi_audio;
            imageResId = a.getResourceId(R.styleable.MultiAudioControlView_multiAudioDrawable, defaultId);
        } finally {
            // Recycling in finally returns the TypedArray even if the lookup throws.
            a.recycle();
        }

        // The editor preview shows the icon, while at runtime the button stays GONE until
        // languages arrive.
        if (this.isInEditMode()) {
            setVisibility(VISIBLE);
            setImageResource(imageResId);
        } else {
            setVisibility(GONE);
        }

        languageListener = new MultiAudioLanguageListener() {
            @Override
            public void onMultiAudioLanguageAvailable(SortedSet<String> languages, String selected) {
                audioLanguages = languages;
                selectedLanguage = selected;
                // Visibility is set before the image because setImageResource only applies the
                // drawable while VISIBLE.
                setVisibility(VISIBLE);
                setImageResource(imageResId);
            }
        };

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewSwazzledHooks.OnClickListener._preOnClick(this, v);
                // The array follows the set's sorted order, so dialog positions match it.
                final String[] allResolutions = audioLanguages.toArray(new String[audioLanguages.size()]);
                //Find initial selected language position
                final int[] selectedChoice = {Arrays.asList(allResolutions).indexOf(selectedLanguage)};
                //Create the Builder object for creating audio language picker dialog
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle(R.string.vdms_acc_audio);
                // Example: for languages {en, es, fr} with "es" selected, the dialog opens with
                // index 1 checked. The one-element array is the index holder that the click
                // listener receives.
                builder.setSingleChoiceItems(allResolutions, selectedChoice[0], new MultiAudioClickListener(
                        MultiAudioControlView.this, selectedChoice, allResolutions));
                builder.create().show();
            }
        });

        UIAccessibilityUtil.setContentDescriptionMultiAudio(this);
    }

    @Override
    public void bind(VDMSPlayer player) {
        if (this.player != null) {
            this.player.removeMultiAudioLanguageListener(languageListener);
        }
        // Each rebind hides the button until the new player reports languages. audioLanguages and
        // selectedLanguage keep their old values until that callback.
        this.setVisibility(this.isInEditMode() ? View.VISIBLE : View.GONE);

        this.player = player;

        if (player == null) {
            return;
        }

        // The player calls this listener when languages become available, and the listener makes
        // the button visible.
        player.addMultiAudioLanguageListener(languageListener);
    }

    @Override
    public PlayerView parentPlayerView() {
        return PlayerControlUtil.findPlayerView(this);
    }

    @Override
    public boolean isValidPlayer(VDMSPlayer player) {
        return PlayerControlUtil.isPlayerAvailable(this, player);
    }

    @Override
    public void setImageResource(@DrawableRes int resId) {
        this.imageResId = resId;
        // While hidden, only the id is stored. A later visibility change does not apply it, so it
        // is only applied by another call made while the view is visible.
        if (getVisibility() == View.VISIBLE) {
            super.setImageResource(resId);
        }
    }
}
