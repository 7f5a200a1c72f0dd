/*
 * Shows a frameless, translucent, non-cancelable dialog whose inflated layout holds a container
 * that callers fill through getContentView. Callers learn the view lifecycle through
 * DialogViewCreatedListener: onDialogViewInflated fires in onCreateView right after the container
 * is found, onDialogViewCreated fires in onViewCreated, and onDialogDismissed fires before
 * super.onDismiss. Focus changes of the dialog window reach DialogWindowFocusChangedListener
 * through the inner YFullScreenDialog. The listeners must be set before the fragment builds its
 * view, or the early callbacks are missed.
 */
package com.yahoo.mobile.client.android.newsabu.video;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;

import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.client.android.yvideosdk.util.WindowUtils;

/**
 * A dialog fragment to create a dialog to be shown full-screen.  YFullscreenDialogFragment is a dialog to put the
 * full-screen view for the video.
 */

public class YFullscreenDialogFragment extends DialogFragment {

    /**
     * The listener to notify users when the view of the dialog is created.
     */

    public interface DialogViewCreatedListener {

        void onDialogViewCreated();
        void onDialogViewInflated();
        void onDialogDismissed();
    }

    public interface DialogWindowFocusChangedListener {

        void onDialogWindowFocusChanged(boolean hasFocus);
    }

    /**
     * Null until onCreateView has run, so getContentView returns null before then.
     */
    private ViewGroup contentView;
    private DialogViewCreatedListener dialogViewCreatedListener;
    private DialogWindowFocusChangedListener dialogWindowFocusChangedListener;


    public ViewGroup getContentView() {
        return contentView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle must run here, before onCreateDialog, because getTheme there returns the theme
        // set by this call.
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Translucent);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new YFullScreenDialog(getActivity(), getTheme());

        // A status bar height of zero is taken to mean the activity is already full screen, so the
        // dialog hides the status bar too to match it.
        boolean isFullScreen = (WindowUtils.getStatusBarHeight(getActivity()) == 0);

        if (isFullScreen) {
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // With cancelable off, back presses and outside touches do not dismiss the dialog; it has
        // to be dismissed in code.
        setCancelable(false);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.yahoo_videosdk_view_fullscreen, container);
        // Cast to ViewGroup, so the layout's container element must be a ViewGroup or a
        // ClassCastException is thrown here.
        contentView = (ViewGroup) view.findViewById(R.id.yahoo_videosdk_fullscreen_container);
        if (dialogViewCreatedListener != null) {
            dialogViewCreatedListener.onDialogViewInflated();
        }
        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

        if (dialogViewCreatedListener != null) {
            // Runs before super.onDismiss, so the listener can still reach the fragment's views
            // while it reacts.
            dialogViewCreatedListener.onDialogDismissed();
        }
        super.onDismiss(dialog);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (dialogViewCreatedListener != null) {
            dialogViewCreatedListener.onDialogViewCreated();
        }
    }

    public void setDialogViewCreatedListener(DialogViewCreatedListener dialogViewCreatedListener) {
        this.dialogViewCreatedListener = dialogViewCreatedListener;
    }

    public void setDialogWindowFocusChangedListener(
        DialogWindowFocusChangedListener dialogWindowFocusChangedListener) {
        this.dialogWindowFocusChangedListener = dialogWindowFocusChangedListener;
    }

    /**
     * An inner, non-static class, so it can read the fragment's focus listener field at the time
     * of each focus change.
     */
    public class YFullScreenDialog extends Dialog {

        public YFullScreenDialog(Context context, int theme) {
            super(context, theme);
        }

        @Override
        public void onWindowFocusChanged(boolean hasFocus) {
            // The default handling runs first, then the listener sees the new focus state.
            super.onWindowFocusChanged(hasFocus);

            if (dialogWindowFocusChangedListener != null) {
                dialogWindowFocusChangedListener.onDialogWindowFocusChanged(hasFocus);
            }
        }
    }

}
