/*
 * Three-button confirmation dialog built on the GenericNotificationDialogFragment alert builder.
 * The factories put the title, message and optional positive, negative and neutral labels in the
 * arguments bundle and keep the listener in a field. onCreateDialog maps each button to onOk,
 * onCancel or onNeutral, followed by a dismissal. There is no dismiss callback.
 */
package com.yahoo.widget.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.yahoo.mobile.client.share.util.Util;

public class GenericConfirmationWithNeutralButtonDialogFragment extends GenericNotificationDialogFragment {
    public interface ConfirmationWithNeutralButtonDialogActionListener {
        void onCancel();

        void onOk();

        void onNeutral();
    }

    public static final String TAG = "GenericConfirmationWithNeutralButtonDialogFragment";

    /**
     * Not saved in the arguments, so after system recreation it stays null until setListener runs;
     * the click handlers skip the call then.
     */
    public ConfirmationWithNeutralButtonDialogActionListener listener;

    /**
     * Leaves out all labels, so onCreateDialog reads null for each and defers to Util.isEmpty to
     * choose the platform strings.
     */
    public static GenericConfirmationWithNeutralButtonDialogFragment newInstance(String title,
                                                                                 String message,
                                                                                 ConfirmationWithNeutralButtonDialogActionListener listener) {
        GenericConfirmationWithNeutralButtonDialogFragment fragment =
                new GenericConfirmationWithNeutralButtonDialogFragment();
        fragment.listener = listener;
        final Bundle args = new Bundle();
        args.putString("argsTitle", title);
        args.putString("argsMessage", message);
        fragment.setArguments(args);
        return fragment;
    }

    public static GenericConfirmationWithNeutralButtonDialogFragment newInstance(String title,
                                                                                 String message,
                                                                                 String positiveButtonText,
                                                                                 String negativeButtonText,
                                                                                 String neutralButtonText,
                                                                                 ConfirmationWithNeutralButtonDialogActionListener listener) {
        GenericConfirmationWithNeutralButtonDialogFragment fragment =
                new GenericConfirmationWithNeutralButtonDialogFragment();
        fragment.listener = listener;
        final Bundle args = new Bundle();
        args.putString("argsTitle", title);
        args.putString("argsMessage", message);
        // These literal keys hold the same values as the ARG_KEY constants of
        // GenericConfirmationDialogFragment, plus neuBtnTxt for the neutral label.
        args.putString("posBtnTxt", positiveButtonText);
        args.putString("negBtnTxt", negativeButtonText);
        args.putString("neuBtnTxt", neutralButtonText);
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Needs the arguments from newInstance and mAppContext from onAttach. The fallbacks are
        // Yes for positive, No for neutral and Cancel for negative.
        final Bundle args = getArguments();
        String posBtnTxt = args.getString("posBtnTxt");
        posBtnTxt = Util.isEmpty(posBtnTxt) ? mAppContext.getString(android.R.string.yes) : posBtnTxt;
        String neuBtnTxt = args.getString("neuBtnTxt");
        neuBtnTxt = Util.isEmpty(neuBtnTxt) ? mAppContext.getString(android.R.string.no) : neuBtnTxt;
        String negBtnTxt = args.getString("negBtnTxt");
        negBtnTxt = Util.isEmpty(negBtnTxt) ? mAppContext.getString(android.R.string.cancel) : negBtnTxt;
        return createAlertDialogBuilder()
                .setPositiveButton(posBtnTxt, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The callback runs first, then dismissAllowingStateLoss, which works even
                        // after the host has saved its state.
                        if (listener != null) {
                            listener.onOk();
                        }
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
                .setNeutralButton(neuBtnTxt, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The neutral button follows the same order: notify, then close.
                        if (listener != null) {
                            listener.onNeutral();
                        }
                        dismissAllowingStateLoss();
                    }
                })
                .create();
    }

    /**
     * Replaces the listener, for example to supply one again after the fragment was recreated.
     */
    public void setListener(ConfirmationWithNeutralButtonDialogActionListener listener) {
        this.listener = listener;
    }
}
