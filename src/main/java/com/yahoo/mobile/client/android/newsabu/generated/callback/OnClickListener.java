/*
 * Adapts a view click into a single callback that also carries an int source id fixed at
 * construction. One listener can therefore serve many views and tell them apart by that id.
 * onClick forwards the clicked view and the id to the listener.
 */
package com.yahoo.mobile.client.android.newsabu.generated.callback;

import io.embrace.android.embracesdk.ViewSwazzledHooks;

public final class OnClickListener implements android.view.View.OnClickListener {
    public static long $_classId = 3706004586L;

    public long $_getClassId() {
        return $_classId;
    }
    public interface Listener {
        void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0);
    }
    public final Listener mListener;
    public final int mSourceId;
    public OnClickListener(Listener listener, int sourceId) {
        mListener = listener;
        mSourceId = sourceId;
    }

    @Override
    public void onClick(android.view.View callbackArg_0) {
        // Subclasses with their own class id skip the click hook.
        if ($_getClassId() != OnClickListener.$_classId) {
            this.onClickInternal(callbackArg_0);
        } else {
            ViewSwazzledHooks.OnClickListener._preOnClick(this, callbackArg_0);
            this.onClickInternal(callbackArg_0);
        }
    }
    private void onClickInternal(android.view.View callbackArg_0) {
        // The listener is dereferenced without a check, so a null listener throws on the first
        // click.
        mListener._internalCallbackOnClick(mSourceId, callbackArg_0);
    }
}
