/*
 * One click listener shared by three screens, chosen by action. Action 0 opens the avatar source
 * chooser on the account info screen, and 1 closes the manage accounts screen. Any other value
 * closes the QR scanner. owner is cast to the matching activity, so action and owner type must
 * agree.
 */
package com.quatador.mobile.platform.phoenix.core;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ArrayAdapter;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;

/** Click listener for the avatar editor, manage accounts and QR scanner screens */
public final class OwnerClickListener implements View.OnClickListener {
    public final Object owner;

    public final int action;

    public OwnerClickListener(BaseAuthActivity owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0: {
                final AccountInfoActivity accountInfoActivity = (AccountInfoActivity) owner;

                // Order matters: AvatarPickerClickListener treats index 0 as the camera and any
                // other index as the gallery, so the camera entry must be added first.
                final ArrayList dataObjects = new ArrayList();
                dataObjects.add(accountInfoActivity.getString(R.string.phoenix_user_avatar_editor_open_camera));
                dataObjects.add(accountInfoActivity.getString(R.string.phoenix_user_avatar_editor_open_gallery));
                ArrayAdapter adapter = new ArrayAdapter(accountInfoActivity, R.layout.account_user_avatar_editor_chooser_item, dataObjects);
                AlertDialog.Builder builder = new AlertDialog.Builder(accountInfoActivity);
                // The dialog has no title. The item the user picks reaches
                // AvatarPickerClickListener through the list adapter.
                builder.setTitle((CharSequence) null)
                        .setOnCancelListener(DialogInterface::cancel
                        )
                        .setAdapter(adapter, new AvatarPickerClickListener(accountInfoActivity));
                AlertDialog dialog = builder.create();
                dialog.show();
                break;
            }
            case 1: {
                final ManageAccountsActivity manageAccountsActivity = (ManageAccountsActivity) owner;

                // Only the screen is closed; nothing else is saved or changed here.
                manageAccountsActivity.finish();
                break;
            }
            default: {
                // The owner must really be a QrScannerActivity or the cast fails. After the cast
                // only finish is needed, so a plain Activity is enough.
                Activity qrScannerActivity = (QrScannerActivity)owner;

                qrScannerActivity.finish();
                break;
            }
        }

    }
}
