package com.yahoo.mobile.client.android.newsabu.ads;

import com.yahoo.mobile.client.share.android.ads.Ad;

import java.util.LinkedList;

/**
 * The ads of one ad unit, handed out one at a time: getAd takes the next one out.
 */
public class BatchedAD {
    private final LinkedList<Ad> ads = new LinkedList<>();

    public void addAd(Ad ad) {
        ads.add(ad);
    }

    public int size() {
        return ads.size();
    }

    /** The next ad, removed from the batch; null when the batch is empty. */
    public Ad getAd() {
        return ads.poll();
    }
}
