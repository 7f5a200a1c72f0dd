/*
 * Picks the drag transformer for an item: a ResizeTransformer when resizing is requested,
 * otherwise a ScaleTransformer, both built over the same item and drag-surface views.
 */
package com.yahoo.mobile.client.android.newsabu.view.draggable.transformer;

import android.view.View;

public class TransformerFactory {
    public Transformer getTransformer(boolean shouldResize, View itemView, View dragSurfaceView) {
        return shouldResize ? new ResizeTransformer(itemView, dragSurfaceView)
                : new ScaleTransformer(itemView, dragSurfaceView);
    }
}
