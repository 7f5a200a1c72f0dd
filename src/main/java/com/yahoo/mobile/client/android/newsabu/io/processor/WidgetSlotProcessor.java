/*
 * Fetches the data for one widget slot named in the intent and broadcasts it back with that slot.
 * The slot supplies its endpoint and converts the JSON reply into a Parcelable through
 * createResultData. The "myfollow" slot gets extra request parameters and has its MyFollowFeed
 * result cached. A null result, whether caused by an exception or returned by the slot, produces a
 * failure broadcast and -1.
 */
package com.yahoo.mobile.client.android.newsabu.io.processor;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.yahoo.mobile.client.android.newsabu.io.factory.ContentProviderFactory;
import com.yahoo.mobile.client.android.newsabu.io.request.HrGetRequest;
import com.yahoo.mobile.client.android.newsabu.model.WidgetGroup;
import com.yahoo.mobile.client.android.newsabu.model.content.MyFollowFeed;
import com.yahoo.mobile.client.android.newsabu.provider.StreamProviderHelper;
import com.yahoo.mobile.common.http.NameValuePair;
import com.yahoo.mobile.common.util.MyFollowBucketHelper;
import com.yahoo.mobile.common.util.NewsLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class WidgetSlotProcessor extends Processor {
    private static final String TAG = "WidgetSlotProcessor";

    private void broadcastFailure(Context context, WidgetGroup.Slot slot) {
        Intent intent = new Intent("com.yahoo.mobile.client.android.newstw.action.ACTION_FETCH_WIDGET_SLOT_FAILURE");
        intent.putExtra("key_slot", slot);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    private void broadcastSuccess(Context context, WidgetGroup.Slot slot, Parcelable result) {
        Intent intent = new Intent("com.yahoo.mobile.client.android.newstw.action.ACTION_FETCH_WIDGET_SLOT_SUCCESS");
        intent.putExtra("key_slot", slot);
        intent.putExtra("key_data", result);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Only the "myfollow" slot is cached, and only when its result really is a MyFollowFeed;
     * results from every other slot are just broadcast.
     */
    private void handleCache(WidgetGroup.Slot slot, Parcelable result) {
        if ("myfollow".equals(slot.id) && result instanceof MyFollowFeed) {
            StreamProviderHelper provider = ContentProviderFactory.getContentProvider();
            provider.putMyFollow((MyFollowFeed) result);
        }
    }

    /**
     * Slots other than "myfollow" use only the basic parameters.
     */
    private void putParamsForSlot(Context context, WidgetGroup.Slot slot, List<NameValuePair> params) {
        if ("myfollow".equals(slot.id)) {
            MyFollowBucketHelper.putExtraParams(context, params);
        }
    }

    @Override
    public int doProcess(Context context, Intent intent) throws IOException, JSONException {
        WidgetGroup.Slot slot = intent.getParcelableExtra("key_slot");

        List<NameValuePair> params = new ArrayList<>();
        putBasicParams(params);
        putParamsForSlot(context, slot, params);
        Parcelable result = null;
        try {
            HrGetRequest request = new HrGetRequest(slot.endpoint, params, false);
            // If createResultData succeeds but handleCache then throws, the result is already set,
            // so the slot is still reported as success.
            result = slot.createResultData(request.responseData());
            handleCache(slot, result);
        } catch (Exception ex) {
            ex.printStackTrace();
            NewsLog.e(TAG, new StringBuilder("failed to get result for slot:").append(slot.id).append(", ").append(slot.refType).toString(), ex);
        }

        // A null result covers both a thrown exception and a slot that produced no data; both
        // cases are reported the same way.
        if (result == null) {
            broadcastFailure(context, slot);
            return -1;
        } else {
            broadcastSuccess(context, slot, result);
            return 0;
        }
    }
}
