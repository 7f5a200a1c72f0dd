/*
 * Keeps the overlay's text in six sections and rebuilds the whole text into one selectable
 * TextView whenever a setter or the append runs, so the dialog shows the latest values. show()
 * builds the AlertDialog on its first call, moving the TextView into a fresh ScrollView, and wires
 * the Copy and Suppress buttons once the dialog is on screen; later calls reuse that dialog.
 * suppress() hides the dialog but keeps it and the ad-session lines. dismissAndCleanup() drops the
 * dialog and clears the ad-session lines, so the next show() builds a new dialog.
 */
package com.valsatec.mobile.client.android.opss.ui;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * The debug overlay's dialog: one scrolling text of the current bitrate, media, session,
 * configuration and ad-session sections, with a copy and a suppress button. The view itself is
 * visible while the overlay is shown.
 */
public class OPSSViewOverlay extends FrameLayout {
    /**
     * Created once in the constructor and reused by every dialog that show() builds.
     */
    private final TextView textView;
    private AlertDialog dialog;
    private String currentBitrateText = "";
    private String currentMediaText = "";
    private String sessionConfigText = "";
    private String contextConfigText = "";
    private String playerConfigText = "";
    /**
     * Grows one line per append; only dismissAndCleanup empties it.
     */
    private final StringBuilder adSessionText = new StringBuilder();

    public OPSSViewOverlay(Context context) {
        super(context);
        textView = new TextView(context);
        textView.setTextIsSelectable(true);
        // Hidden until show() is called.
        setVisibility(View.GONE);
    }

    public boolean isDialogVisible() {
        return dialog != null && dialog.isShowing();
    }

    public void show() {
        setVisibility(View.VISIBLE);
        if (dialog == null) {
            ScrollView scrollView = new ScrollView(getContext());
            // A dialog rebuilt after dismissAndCleanup finds the TextView still inside the old
            // ScrollView, and a view can have only one parent, so it is detached before being
            // added again.
            if (textView.getParent() instanceof ViewGroup) {
                ((ViewGroup) textView.getParent()).removeView(textView);
            }
            scrollView.addView(textView);
            // The buttons get null listeners here because AlertDialog's own click handling
            // dismisses the dialog; the real listeners are set in the show listener, once
            // getButton can return the buttons, so a click does not close the dialog.
            dialog = new AlertDialog.Builder(getContext())
                    .setTitle("OPSS")
                    .setView(scrollView)
                    .setPositiveButton("Copy", null)
                    .setNegativeButton("Suppress", null)
                    .create();
            // A dismissal by other means, such as the back key or a touch outside, goes through
            // SuppressOverlayDismissListener.
            dialog.setOnDismissListener(new SuppressOverlayDismissListener(this));
            dialog.setOnShowListener(d -> {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new CopyOverlayClickListener(this));
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new SuppressOverlayClickListener(this));
            });
        }
        refresh();
        // A repeated show() while the dialog is up only refreshes the text.
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /** Hides the overlay and its dialog; they can be shown again. */
    public void suppress() {
        setVisibility(View.GONE);
        if (isDialogVisible()) {
            // The dismiss listener is detached around dismiss() so this dismissal does not trigger
            // it, then reattached for the next time the kept dialog is shown.
            dialog.setOnDismissListener(null);
            dialog.dismiss();
            dialog.setOnDismissListener(new SuppressOverlayDismissListener(this));
        }
    }

    public void dismissAndCleanup() {
        setVisibility(View.GONE);
        if (dialog != null) {
            // The listener is removed so teardown does not trigger it, and the dialog is nulled so
            // the next show() builds a new one.
            dialog.setOnDismissListener(null);
            dialog.dismiss();
            dialog = null;
        }
        adSessionText.setLength(0);
    }

    public void setCurrentBitrateText(String text) {
        currentBitrateText = text;
        refresh();
    }

    public void setCurrentMediaText(String text) {
        currentMediaText = text;
        refresh();
    }

    public void setSessionConfigText(String text) {
        sessionConfigText = text;
        refresh();
    }

    public void setContextConfigText(String text) {
        contextConfigText = text;
        refresh();
    }

    public void setPlayerConfigText(String text) {
        playerConfigText = text;
        refresh();
    }

    public void appendAdSessionText(String text) {
        adSessionText.append(text).append('\n');
        refresh();
    }

    /**
     * Each ad-session entry already ends in a newline, so one more separates it from the next
     * heading; one entry "x" gives "Ad session\nx\n\nContext config".
     */
    public String getOverlayText() {
        return "Bitrate\n" + currentBitrateText + "\n\nMedia\n" + currentMediaText
                + "\n\nSession\n" + sessionConfigText + "\n\nAd session\n" + adSessionText
                + "\nContext config\n" + contextConfigText + "\n\nPlayer config\n" + playerConfigText;
    }

    private void refresh() {
        textView.setText(getOverlayText());
    }

    private void copyToClipboard() {
        ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        // When no clipboard service is available, the copy does nothing.
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText("OPSS", getOverlayText()));
        }
    }

    /** Lets the copy button's listener reach the private copy. */
    public static void _access$copyToClipboard(OPSSViewOverlay overlay) {
        overlay.copyToClipboard();
    }
}
