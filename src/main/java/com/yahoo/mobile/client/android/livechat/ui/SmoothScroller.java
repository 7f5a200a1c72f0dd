/*
 * Delays and merges scroll requests for one RecyclerView. Each request first removes any pending
 * one, then posts itself 500 ms later, so only the last request made within that window is carried
 * out. Messages run on the Looper this Handler was created with.
 */
package com.yahoo.mobile.client.android.livechat.ui;

import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

class SmoothScroller extends Handler {
    private static final int MSG_SCROLL_TO_BOTTOM = 2;
    private static final int MSG_SCROLL_TO_POS = 1;
    private static final long delayScroll = 500;
    private RecyclerView recyclerView;

    public SmoothScroller(@NonNull RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    /**
     * Clears both kinds, so a bottom request replaces a pending position request and the other way
     * round.
     */
    private void removeAllMessages() {
        removeMessages(MSG_SCROLL_TO_POS);
        removeMessages(MSG_SCROLL_TO_BOTTOM);
    }

    @Override
    public void dispatchMessage(Message msg) {
        // The base call runs handleMessage first (not overridden here); the scrolling itself
        // happens in the switch below.
        super.dispatchMessage(msg);
        switch (msg.what) {
            case MSG_SCROLL_TO_POS:
                recyclerView.smoothScrollToPosition(msg.arg1);
                break;
            case MSG_SCROLL_TO_BOTTOM:
                // Targets the item count, one past the last index, to reach the end of the list.
                recyclerView.smoothScrollToPosition(recyclerView.getAdapter().getItemCount());
                break;

            default:
                break;
        }
    }


    public void scrollToBottom() {
        removeAllMessages();
        sendEmptyMessageDelayed(MSG_SCROLL_TO_BOTTOM, delayScroll);
    }

    public void scrollToPos(int i) {
        removeAllMessages();
        // Message.obtain reuses a pooled message; arg1 carries the target position to
        // dispatchMessage.
        Message msg = Message.obtain();
        msg.what = MSG_SCROLL_TO_POS;
        msg.arg1 = i;
        sendMessageDelayed(msg, delayScroll);
    }

}
