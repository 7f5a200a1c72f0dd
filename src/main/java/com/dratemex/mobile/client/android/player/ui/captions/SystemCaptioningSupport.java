/*
 * Wraps the platform captioning service. The getters read the current on or off state, style and
 * font scale, and between onResume and destroy an inner change listener forwards each change to
 * the one Listener given at construction, converting styles to CaptionStyleCompat. When the
 * service is absent, each getter returns a fallback and registration is skipped. The registered
 * flag keeps add and remove paired, so a repeated onResume or destroy call does nothing.
 */
package com.dratemex.mobile.client.android.player.ui.captions;

import android.content.Context;
import android.view.accessibility.CaptioningManager;

import java.util.Locale;

/** The system's caption settings (on or off, style, font scale), and their changes while resumed. */
public class SystemCaptioningSupport {

    /** Told when a system caption setting changes. */
    public interface Listener {
        void onEnabledChanged(boolean enabled);

        void onUserStyleChanged(CaptionStyleCompat userStyle);

        void onFontScaleChanged(float fontScale);

        /** Ignores every change, for listeners that want a few. */
        class Base implements Listener {
            @Override
            public void onEnabledChanged(boolean enabled) {
            }

            @Override
            public void onUserStyleChanged(CaptionStyleCompat userStyle) {
            }

            @Override
            public void onFontScaleChanged(float fontScale) {
            }
        }
    }

    private final CaptioningManager captioningManager;
    private final Listener listener;
    private boolean registered;

    /**
     * Kept in a field so that the same instance is passed to add and to remove; locale changes are
     * dropped because Listener has no locale callback.
     */
    private final CaptioningManager.CaptioningChangeListener changeListener = new CaptioningManager.CaptioningChangeListener() {
        @Override
        public void onEnabledChanged(boolean enabled) {
            listener.onEnabledChanged(enabled);
        }

        @Override
        public void onUserStyleChanged(CaptioningManager.CaptionStyle userStyle) {
            listener.onUserStyleChanged(CaptionStyleCompat.createFromCaptionStyle(userStyle));
        }

        @Override
        public void onFontScaleChanged(float fontScale) {
            listener.onFontScaleChanged(fontScale);
        }

        @Override
        public void onLocaleChanged(Locale locale) {
        }
    };

    public SystemCaptioningSupport(Context context, Listener listener) {
        // May be null when the service is unavailable, which is why every other method checks it
        // first.
        this.captioningManager = (CaptioningManager) context.getSystemService(Context.CAPTIONING_SERVICE);
        this.listener = listener;
    }

    public boolean isEnabled() {
        return captioningManager != null && captioningManager.isEnabled();
    }

    public CaptionStyleCompat getUserStyle() {
        return captioningManager == null ? CaptionStyleCompat.DEFAULT
                : CaptionStyleCompat.createFromCaptionStyle(captioningManager.getUserStyle());
    }

    public float getFontScale() {
        // With no service, 1f is returned, meaning captions are not scaled.
        return captioningManager == null ? 1f : captioningManager.getFontScale();
    }

    /** Starts following the system's changes. */
    public void onResume() {
        // The flag stops a second resume from adding the same listener twice.
        if (captioningManager != null && !registered) {
            captioningManager.addCaptioningChangeListener(changeListener);
            registered = true;
        }
    }

    /** Stops following them. */
    public void destroy() {
        if (captioningManager != null && registered) {
            captioningManager.removeCaptioningChangeListener(changeListener);
            registered = false;
        }
    }
}
