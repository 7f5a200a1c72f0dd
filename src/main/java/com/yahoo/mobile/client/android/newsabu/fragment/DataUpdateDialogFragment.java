/*
 * Shows a message dialog with one OK button. Pressing OK and cancelling the dialog both finish the
 * host activity, so the user cannot close the dialog and stay on that screen.
 */
package com.yahoo.mobile.client.android.newsabu.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.yahoo.mobile.client.android.newsabu.R;

public class DataUpdateDialogFragment extends DialogFragment {

    public DataUpdateDialogFragment() {
        // Cancelling must stay allowed so that onCancel runs and closes the activity.
        setCancelable(true);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        getActivity().finish();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(getResources().getString(R.string.update_data_message))
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getActivity().finish();
                    }
                })
                .create();
    }
}
