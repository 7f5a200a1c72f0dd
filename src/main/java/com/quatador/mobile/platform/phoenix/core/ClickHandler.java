/*
 * One click listener shared by several screens, where type picks both the action and the class
 * target is cast to. Type 0 finishes the account info screen. Type 1 forwards the bound item's
 * auth level and href to the holder's callback. Type 2 starts the app lock flow, 3 opens the QR
 * scan info screen, 4 passes the clicked switch to the account lock toggle, and any other value
 * dismisses a floating notification.
 */
package com.quatador.mobile.platform.phoenix.core;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.widget.SwitchCompat;

public final class ClickHandler implements View.OnClickListener {

    public final int type;
    public final Object target;

    public ClickHandler(Object target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (type) {
            case 0:
                (((AccountInfoActivity)target)).finish();
                return;
            case 1:
                 (((AccountInfoAdapter.ItemViewHolder) target)).callback.onAccountInfoItemClick(((AccountInfoAdapter.ItemViewHolder) target).boundItem.item.authLevel, ((AccountInfoAdapter.ItemViewHolder) target).boundItem.item.href);
                return;
            case 2:
                ((AppLockActivity) target).startAppLockFlow();
                return;
            case 3:
                Activity activity = (QrScannerActivity) target;
                activity.startActivity(new Intent(activity, QRScanInfoActivity.class));
                return;
            case 4:
                ((SecurityActivity) target).onAccountLockToggle((SwitchCompat)view);
                return;
            default:
                ((FloatingNotification) target).dismiss();
                return;
        }
    }
}
