/*
 * Acts on the choice made in the avatar chooser dialog that OwnerClickListener builds. Item 0
 * opens the camera, asking for the camera permission first where needed. Any other item opens the
 * system document picker, limited to images.
 */
package com.quatador.mobile.platform.phoenix.core;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/** Handles the choice made in the avatar editor chooser dialog. */
public final class AvatarPickerClickListener implements DialogInterface.OnClickListener {
    public final AccountInfoActivity activity;


    public AvatarPickerClickListener(AccountInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The first item opens the camera, the other one the document picker
        if (which == 0) {
            // The runtime permission check only happens above Lollipop MR1 and when
            // UiUtils.hasPermission returns true. In every other case the camera launches at once.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1 && UiUtils.hasPermission(activity, Manifest.permission.CAMERA)) {
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    activity.launchCamera(activity);
                } else {
                    // The camera is not launched here; the permission result reaches the
                    // activity's permission callback with request code 234.
                    ActivityCompat.requestPermissions(activity, new String[] { Manifest.permission.CAMERA }, 234);
                }
            } else {
                activity.launchCamera(activity);
            }
        } else {
            // The helper receives the intent and its own callback before the activity starts that
            // intent.
            AvatarHelper avatarHelper = activity.avatarHelper;
            Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT");
            intent.addCategory("android.intent.category.OPENABLE");
            intent.setType("image/*");
            avatarHelper.startRequest(intent, avatarHelper.callback);
            // The picked image comes back through the activity's onActivityResult with request
            // code 345.
            activity.startActivityForResult(intent, 345);
        }
    }
}
