/*
 * Shows long-duration toasts from a string resource, a literal string, or a resource formatted
 * with arguments, all through one eagerly created shared instance.
 */
package com.yahoo.mobile.client.android.newsabu.view;

import android.content.Context;
import android.widget.Toast;

import com.yahoo.mobile.client.android.newsabu.R;

/**
 * A singleton class responsible for showing toast messages.
 * 
 */
public class ToastManager {

    private static final ToastManager INSTANCE = new ToastManager();

    private ToastManager() {

    }

    public static ToastManager getInstance() {
        return INSTANCE;
    }

    public void show(Context context, int textResourceId) {
        String text = context.getResources().getString(textResourceId);
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    /**
     * Shows the network error message.
     */
    public void showNetworkErrorMessage(Context context){
        show(context, R.string.homerun_connection_error);
    }
    
    public void show(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    /**
     * Two-argument calls resolve to the plain int overload above. This overload is chosen only
     * when format arguments are passed, and those arguments fill the resource's placeholders.
     */
    public void show(Context context, int textResourceId, Object ...str) {
        String text = context.getString(textResourceId, str);
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }


}
