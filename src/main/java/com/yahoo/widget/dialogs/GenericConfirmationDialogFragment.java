/*
 * Confirmation dialog with positive and negative buttons, built on the alert builder from
 * GenericNotificationDialogFragment. The newInstance factories put the title, message and optional
 * button labels in the arguments bundle and keep the listener in a field. onCreateDialog reads the
 * labels back and wires each button to call the listener and then dismiss. onDismiss gives
 * listeners of the extended interface a final callback.
 */
package com.yahoo.widget.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.yahoo.mobile.client.share.util.Util;

public class GenericConfirmationDialogFragment extends GenericNotificationDialogFragment {
    public interface ConfirmationDialogActionListener {
        void onCancel();

        void onOk();
    }

    /**
     * Additionally allows caller to know when the dialog has been dismissed
     * (regardless if OK or CANCEL were pressed). Will invoke onDismiss AFTER
     * either onOk or onCancel is invoked, based on user selection.
     */
    public interface ConfirmationDialogWithDismissListener extends ConfirmationDialogActionListener {
        void onDismiss();
    }

    public static final String TAG = "GenericConfirmationDialogFragment";
    public static final String ARG_KEY_POSITIVE_BUTTON_TEXT = "posBtnTxt";
    public static final String ARG_KEY_NEGATIVE_BUTTON_TEXT = "negBtnTxt";

    /**
     * The listener lives only in this field, not in the arguments, so a fragment recreated by the
     * system has none until setListener is called. Each callback checks for null.
     */
    public ConfirmationDialogActionListener listener;

    /**
     * Stores no button labels, so onCreateDialog reads null for both and defers to Util.isEmpty to
     * choose the platform labels.
     */
    public static GenericConfirmationDialogFragment newInstance(String title,
                                                                String message,
                                                                ConfirmationDialogActionListener listener) {
        GenericConfirmationDialogFragment fragment = new GenericConfirmationDialogFragment();
        fragment.listener = listener;
        final Bundle args = new Bundle();
        args.putString("argsTitle", title);
        args.putString("argsMessage", message);
        fragment.setArguments(args);
        return fragment;
    }

    public static GenericConfirmationDialogFragment newInstance(String title,
                                                                String message,
                                                                String positiveButtonText,
                                                                String negativeButtonText,
                                                                ConfirmationDialogActionListener listener) {
        GenericConfirmationDialogFragment fragment = new GenericConfirmationDialogFragment();
        fragment.listener = listener;
        final Bundle args = new Bundle();
        args.putString("argsTitle", title);
        args.putString("argsMessage", message);
        args.putString(ARG_KEY_POSITIVE_BUTTON_TEXT, positiveButtonText);
        args.putString(ARG_KEY_NEGATIVE_BUTTON_TEXT, negativeButtonText);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The cast makes Java pick the overload taking ConfirmationDialogActionListener. Without it,
     * this call would resolve to this same method and recurse forever.
     */
    public static GenericConfirmationDialogFragment newInstance(String title, String message, String posBtnTxt,
                                                                String negBtnTxt,
                                                                ConfirmationDialogWithDismissListener listener) {
        return newInstance(title, message, posBtnTxt, negBtnTxt, (ConfirmationDialogActionListener) listener);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Requires arguments set by newInstance and mAppContext set in onAttach. A missing key
        // gives null from getString, and any label that Util.isEmpty flags is replaced by the
        // platform OK or Cancel string.
        final Bundle args = getArguments();
        String posBtnTxt = args.getString(ARG_KEY_POSITIVE_BUTTON_TEXT);
        posBtnTxt = Util.isEmpty(posBtnTxt) ? mAppContext.getString(android.R.string.ok) : posBtnTxt;
        String negBtnTxt = args.getString(ARG_KEY_NEGATIVE_BUTTON_TEXT);
        negBtnTxt = Util.isEmpty(negBtnTxt) ? mAppContext.getString(android.R.string.cancel) : negBtnTxt;
        return createAlertDialogBuilder()
                .setPositiveButton(posBtnTxt, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The listener runs before the dismissal, so a
                        // ConfirmationDialogWithDismissListener gets onOk first and then
                        // onDismiss.
                        if (listener != null) {
                            listener.onOk();
                        }
                        // Allowing state loss lets the click dismiss the dialog even after the
                        // host has saved its state.
                        dismissAllowingStateLoss();
                    }
                })
                .setNegativeButton(negBtnTxt, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onCancel();
                        }
                        dismissAllowingStateLoss();
                    }
                })
                .create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // This runs on every dismissal, after super.onDismiss. Plain action listeners get no call
        // here.
        if (listener instanceof ConfirmationDialogWithDismissListener) {
            ((ConfirmationDialogWithDismissListener) listener).onDismiss();
        }
    }

    public void setListener(ConfirmationDialogActionListener listener) {
        this.listener = listener;
    }
}
