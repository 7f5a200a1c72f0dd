package com.yahoo.mobile.client.android.newsabu.view.draggable.transformer;

import android.view.View;

/**
 * Changes a dragged item view while its drag surface moves; TransformerFactory picks the kind.
 */
public abstract class Transformer {
    protected final View itemView;
    protected final View dragSurfaceView;

    protected Transformer(View itemView, View dragSurfaceView) {
        this.itemView = itemView;
        this.dragSurfaceView = dragSurfaceView;
    }
}
