package com.yahoo.widget.dialogs;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

/**
 * A dialog with the title and message given in its arguments ("argsTitle", "argsMessage") and
 * an OK button; subclasses add their buttons to {@link #createAlertDialogBuilder()}.
 */
public class GenericNotificationDialogFragment extends BaseDialogFragment {
    public static final String ARG_KEY_TITLE = "argsTitle";
    public static final String ARG_KEY_MESSAGE = "argsMessage";

    /** A builder holding the title and message from the arguments. */
    public AlertDialog.Builder createAlertDialogBuilder() {
        Bundle args = getArguments();
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        if (args != null) {
            builder.setTitle(args.getString(ARG_KEY_TITLE));
            builder.setMessage(args.getString(ARG_KEY_MESSAGE));
        }
        return builder;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return createAlertDialogBuilder().setPositiveButton(android.R.string.ok, null).create();
    }
}
