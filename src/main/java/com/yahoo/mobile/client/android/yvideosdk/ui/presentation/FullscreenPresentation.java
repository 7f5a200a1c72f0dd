/*
 * Presents the toolbox in a full-screen Dialog built in onPushing, which VideoPresentation.push
 * calls before present() fills the container. The dialog's content is a fresh FrameLayout that
 * becomes this presentation's container, optionally wrapped by getContentView. Canceling the
 * dialog, a COMPLETED status while shouldFinishActivityOnContentComplete is true, or destroy()
 * lead to pop(), and onPopped dismisses the dialog.
 */
package com.yahoo.mobile.client.android.yvideosdk.ui.presentation;

import android.app.Dialog;
import android.content.Context;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.yahoo.mobile.client.android.yvideosdk.R;
import com.yahoo.mobile.client.android.yvideosdk.YVideoPlayer;
import com.yahoo.mobile.client.android.yvideosdk.YVideoToolbox;

/**
 * Shows the video over the whole screen in a dialog of its own. push() takes the toolbox from the
 * inline presentation; pop(), a back press or (when asked) the end of the content return it.
 */
public class FullscreenPresentation extends VideoPresentation {

    private Dialog dialog;
    private boolean shouldShowSystemUI;
    private boolean shouldFinishActivityOnContentComplete = true;

    public FullscreenPresentation(Context context, String experienceName) {
        super(context, experienceName);
    }

    @Override
    public YVideoPlayer.WindowState getWindowState() {
        return YVideoPlayer.WindowState.FULLSCREEN;
    }

    public boolean getShouldShowSystemUI() {
        return shouldShowSystemUI;
    }

    public void setShouldShowSystemUI(boolean show) {
        shouldShowSystemUI = show;
    }

    public boolean getShouldFinishActivityOnContentComplete() {
        return shouldFinishActivityOnContentComplete;
    }

    public void setShouldFinishActivityOnContentComplete(boolean finish) {
        shouldFinishActivityOnContentComplete = finish;
    }

    /**
     * Whether the user lets the screen follow the device's rotation (the system auto-rotate
     * setting).
     */
    public static boolean isRotationEnabled(Context context) {
        // Read with a default of 0, so a missing setting counts as disabled; only the value 1
        // gives true.
        return Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
    }

    /**
     * The view the dialog shows; by default the video container itself. Subclasses may wrap it.
     */
    @Nullable
    public View getContentView(FrameLayout videoContainer, int rotation) {
        return videoContainer;
    }

    @Override
    protected void onPushing() {
        dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(R.layout.yahoo_videosdk_view_fullscreen);
        FrameLayout fullscreenContainer = dialog.findViewById(R.id.yahoo_videosdk_fullscreen_container);
        FrameLayout videoContainer = new FrameLayout(context);
        // The last orientation reported through onSensedOrientation is passed as the rotation.
        View content = getContentView(videoContainer, getLastSensedOrientation());
        if (content == null) {
            content = videoContainer;
        }
        // Added only when parentless: a subclass may return a wrapper it has already attached, and
        // adding a view that has a parent would throw.
        if (content.getParent() == null) {
            fullscreenContainer.addView(content, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // Must be set here, because push calls present() right after onPushing, and present()
        // builds the player view in this container.
        setContainer(videoContainer);
        Window window = dialog.getWindow();
        // FLAG_FULLSCREEN hides the status bar unless system UI was asked for.
        if (window != null && !shouldShowSystemUI) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // A back press cancels the dialog, which hands the toolbox back to the previous
        // presentation.
        dialog.setOnCancelListener(d -> pop());
        dialog.show();
    }

    @Override
    public void onPopped() {
        super.onPopped();
        if (dialog != null) {
            // The field and the cancel listener are cleared before dismissing, so a second
            // onPopped call, such as the one destroy makes after pop, finds nothing to do.
            Dialog shown = dialog;
            dialog = null;
            shown.setOnCancelListener(null);
            shown.dismiss();
        }
    }

    @Override
    public void onContentStateChanged(int newState) {
        // super runs first so the sink and listeners see COMPLETED before the toolbox is handed
        // back.
        super.onContentStateChanged(newState);
        if (newState == YVideoPlayer.STATUS_COMPLETED && shouldFinishActivityOnContentComplete) {
            pop();
        }
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    @Override
    public void destroy() {
        YVideoToolbox toolbox = getPlayer();
        // Pops only when this presentation holds a toolbox and was pushed over another one.
        if (toolbox != null && getPreviousPresentation() != null) {
            pop();
        }
        // Dismisses the dialog even when pop did not run.
        onPopped();
        super.destroy();
    }
}
