/*
 * Hands each video manager a FrameLayout to host its video and reuses containers given back
 * earlier. A single instance holds only weak references: a map from manager to container with weak
 * keys, and a queue of returned containers. A container therefore survives only while something
 * else holds it strongly.
 */
package com.yahoo.mobile.client.android.newsabu.video;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;
import java.util.WeakHashMap;

public class VideoContainerManager {
    private static VideoContainerManager sInstance;

    private Queue<WeakReference<FrameLayout>> containersCache = new LinkedList<>();
    private WeakHashMap<ContentVideoManager, WeakReference<FrameLayout>> videoManagerContainerMap = new WeakHashMap<>();

    public static VideoContainerManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new VideoContainerManager(context);
        }

        return sInstance;
    }

    /**
     * Only a container that is still alive goes back into the queue.
     */
    public void getBackContainer(ContentVideoManager videoManager) {
        WeakReference<FrameLayout> weakReference = videoManagerContainerMap.remove(videoManager);
        if (weakReference != null) {
            if (weakReference.get() != null) {
                containersCache.add(weakReference);
            }
        }
    }

    /**
     * Lookup order is the manager's current live container, then the first live cached one,
     * otherwise a new one. Every cache entry examined is removed, live or not. Example: with a
     * queue of [cleared, A] and an activity that is not A's context, both entries are removed and
     * a new FrameLayout is made, so A is not put back.
     */
    public ViewGroup getContainer(ContentVideoManager videoManager, Activity activity) {
        WeakReference<FrameLayout> containerRef = videoManagerContainerMap.get(videoManager);
        if (containerRef != null && containerRef.get() != null) {
            return containerRef.get();
        }

        containerRef = null;
        Iterator<WeakReference<FrameLayout>> iterator = containersCache.iterator();
        while (iterator.hasNext()) {
            WeakReference<FrameLayout> cachedRef = iterator.next();
            iterator.remove();
            if (cachedRef.get() != null) {
                containerRef = cachedRef;
                break;
            }
        }

        FrameLayout container;
        if (containerRef == null) {
            container = new FrameLayout(activity);
            containerRef = new WeakReference<>(container);
        } else {
            container = containerRef.get();
            if (!container.getContext().equals(activity)) {
                container = new FrameLayout(activity);
                containerRef = new WeakReference<>(container);
            }
        }

        videoManagerContainerMap.put(videoManager, containerRef);
        return container;
    }

    private VideoContainerManager(Context context) {
    }
}
