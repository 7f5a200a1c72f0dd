/*
 * Builds a two-button AlertDialog whose title comes from the arguments written by newInstance. The
 * listener is set separately through setListener and is called from the button handlers.
 */
package com.yahoo.mobile.client.android.newsabu.fragment.collection;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * Asks before the selected items of a collection list are removed: the title names what is
 * removed; confirming hands on to the listener's {@code onActionModeDelete}, cancelling to its
 * {@code onActionModeCancel}.
 */
public class ConfirmDeleteDialogFragment extends DialogFragment {

    private static final String KEY_TITLE = "title";

    /**
     * Kept only in this field, not in the arguments, so a dialog recreated by the system has no
     * listener until setListener is called again; its buttons then just close it.
     */
    @Nullable
    private CollectionListFragment.ActionModeController listener;

    public static ConfirmDeleteDialogFragment newInstance(String title) {
        ConfirmDeleteDialogFragment fragment = new ConfirmDeleteDialogFragment();
        Bundle args = new Bundle();
        args.putString(KEY_TITLE, title);
        fragment.setArguments(args);
        return fragment;
    }

    public void setListener(CollectionListFragment.ActionModeController listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setTitle(requireArguments().getString(KEY_TITLE))
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // The null checks let either button work with no listener, and AlertDialog
                    // closes itself after the click either way.
                    if (listener != null) {
                        listener.onActionModeDelete();
                    }
                })
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                    if (listener != null) {
                        listener.onActionModeCancel();
                    }
                })
                .create();
    }
}
