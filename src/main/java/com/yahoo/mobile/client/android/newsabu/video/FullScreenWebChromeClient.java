/*
 * Shows a WebView's fullscreen custom view inside a fullscreen dialog fragment. onShowCustomView
 * stores the view and its callback, then adds the fragment. When the dialog's view is created, the
 * stored view is added to it and a key listener is attached. Leaving fullscreen locks portrait
 * orientation, drops the view reference and dismisses the fragment. The constructor creates one
 * fragment instance, and every fullscreen session reuses it.
 */
package com.yahoo.mobile.client.android.newsabu.video;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

public class FullScreenWebChromeClient extends WebChromeClient {

    private YFullscreenDialogFragment dialogFragment;
    private View fullScreen;
    private FragmentActivity activity;
    private WebChromeClient.CustomViewCallback customViewCallback;
    /**
     * Back leaves fullscreen through the WebView's callback; other key events are not consumed.
     */
    private DialogInterface.OnKeyListener dialogOnKeyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if (keyCode != KeyEvent.KEYCODE_BACK) {
                return false;
            }
            // Both the down and up events of back are consumed, so the dialog never handles back
            // itself. Leaving fullscreen runs once, on release.
            if (event.getAction() == KeyEvent.ACTION_UP) {
                // The field is cleared before onHideCustomView runs. The callback is told the view
                // is hidden only after dismissal has been requested.
                WebChromeClient.CustomViewCallback callback = customViewCallback;
                customViewCallback = null;
                onHideCustomView();
                if (callback != null) {
                    callback.onCustomViewHidden();
                }
            }
            return true;
        }
    };
    private YFullscreenDialogFragment.DialogViewCreatedListener fullscreenDialogCreatedListener =
            new YFullscreenDialogFragment.DialogViewCreatedListener() {
                @Override
                public void onDialogViewCreated() {
                    // Relies on onShowCustomView having stored fullScreen before the fragment was
                    // added.
                    dialogFragment.getDialog().setOnKeyListener(dialogOnKeyListener);
                    dialogFragment.getContentView().addView(fullScreen, new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                }

                @Override
                public void onDialogViewInflated() {
                }

                @Override
                public void onDialogDismissed() {
                    fullScreen = null;
                }
            };

    public FullScreenWebChromeClient(FragmentActivity activity) {
        this.activity = activity;
        dialogFragment = new YFullscreenDialogFragment();
        dialogFragment.setDialogViewCreatedListener(fullscreenDialogCreatedListener);
    }

    private void showDialogFragment() {
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        // commitAllowingStateLoss lets this run after the activity has saved its state.
        // executePendingTransactions attaches the fragment now rather than later.
        fragmentManager.beginTransaction().add(dialogFragment, "fullScreen").commitAllowingStateLoss();
        fragmentManager.executePendingTransactions();
    }

    @Override
    @SuppressLint("SourceLockedOrientationActivity")
    public void onHideCustomView() {
        super.onHideCustomView();
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // When the fragment is not resumed, the view reference is dropped here instead of waiting
        // for onDialogDismissed.
        if (!dialogFragment.isResumed()) {
            fullScreen = null;
        }
        dialogFragment.dismissAllowingStateLoss();
    }

    @Override
    public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        super.onShowCustomView(view, callback);
        customViewCallback = callback;
        fullScreen = view;
        showDialogFragment();
        // Unspecified orientation lets the fullscreen content rotate with the device.
        // onHideCustomView locks it back to portrait.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }
}
