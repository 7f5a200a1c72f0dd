/*
 * Fetches promotion events for the AU region and keeps the latest result in a static list.
 * getInstance lazily creates the singleton along with a one-thread executor and a main-thread
 * Handler, which both fetch methods rely on. Each fetch queues a FetchPromotionEventTask that
 * parses the result array, swaps in the new list under the class lock and, when given a callback,
 * posts the stored list to the main thread. getPromotionEvent returns that list, or an empty one
 * before any fetch has finished.
 */
package com.yahoo.mobile.common.util;

import android.os.Handler;
import android.os.Looper;

import com.yahoo.mobile.client.android.newsabu.io.request.PromotionGetRequest;
import com.yahoo.mobile.client.android.newsabu.model.content.PromotionEvent;
import com.yahoo.mobile.common.http.NameValuePair;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PromotionEventManager {
    public static PromotionEventManager instance = null;

    public static final String YQL_REGION = "AU";

    public static List<PromotionEvent> promotionEvents;
    public static Executor executor;
    public static Handler handler;

    public static PromotionEventManager getInstance() {
        if (instance == null) {
            instance = new PromotionEventManager();
            // A single thread runs fetches one at a time, in submission order.
            executor = Executors.newFixedThreadPool(1);
            handler = new Handler(Looper.getMainLooper());
        }
        return instance;
    }

    public void fetchPromotionEvent() {
        executor.execute(new FetchPromotionEventTask(null));
    }

    public List<PromotionEvent> getPromotionEvent() {
        synchronized (PromotionEventManager.class) {
            // Lazily stores an empty list, so callers get an empty list instead of null.
            if (promotionEvents == null) {
                promotionEvents = new ArrayList<>(0);
            }
            return promotionEvents;
        }
    }

    public void fetchPromotionEvent(PromotionEventCallBack callBack) {
        executor.execute(new FetchPromotionEventTask(callBack));
    }

    public interface PromotionEventCallBack {
        void onPromotionEvent(List<PromotionEvent> promotionEvents);
    }

    public class FetchPromotionEventTask implements Runnable {
        public PromotionEventCallBack callBack;

        public FetchPromotionEventTask(PromotionEventCallBack callBack) {
            this.callBack = callBack;
        }

        @Override
        public void run() {
            // Events are collected in a local list and published whole, so readers never see a
            // partly filled list.
            ArrayList<PromotionEvent> promotionEvents = new ArrayList<>();
            String promotionUrl = "/v1/promotion";
            ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();
            nameValuePairs.add(new NameValuePair("region", YQL_REGION));
            PromotionGetRequest promotionGetRequest = new PromotionGetRequest(promotionUrl, nameValuePairs);
            try {

                JSONArray jsonArray = JsonUtils.getJSONArray(promotionGetRequest.responseData(), "result");
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        PromotionEvent promotionEvent = new PromotionEvent();
                        promotionEvent.fillFromJson(jsonObject);
                        promotionEvents.add(promotionEvent);
                    }
                }

            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
                NewsLog.e("PromotionEventManager", "fetch fail: " + e.getMessage());
            }
            // Runs after any failure too, so the events parsed so far replace the previous result,
            // even when that leaves an empty list.
            synchronized (PromotionEventManager.class) {
                PromotionEventManager.promotionEvents = promotionEvents;
            }

            if (callBack != null) {
                PromotionEventManager.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Reads the static field when the posted runnable runs, which can be a
                        // newer list if another fetch finished in between.
                        callBack.onPromotionEvent(PromotionEventManager.promotionEvents);
                    }
                });

            }
        }
    }

}
