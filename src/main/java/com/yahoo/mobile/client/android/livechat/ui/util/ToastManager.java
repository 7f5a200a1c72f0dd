/*
 * Process-wide singleton that shows long-duration toasts from a string resource, a plain message,
 * or a resource with format arguments.
 */
package com.yahoo.mobile.client.android.livechat.ui.util;

import android.content.Context;
import android.widget.Toast;

public class ToastManager {

    private static final ToastManager INSTANCE = new ToastManager();

    private ToastManager () { }

    public static ToastManager getInstance(){
        return INSTANCE;
    }

    public void show(Context context, int resId) {
        Toast.makeText(context, context.getResources().getString(resId), Toast.LENGTH_LONG).show();
    }

    public void show(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    public void show(Context context, int resId, Object... args) {
        // The arguments fill the resource's format placeholders through Context.getString.
        Toast.makeText(context, context.getString(resId, args), Toast.LENGTH_LONG).show();
    }
}
