/*
 * Passes its item view and drag surface to Transformer and adds no behaviour.
 */
package com.yahoo.mobile.client.android.newsabu.view.draggable.transformer;

import android.view.View;

public class ResizeTransformer extends Transformer {
    public ResizeTransformer(View itemView, View dragSurfaceView) {
        super(itemView, dragSurfaceView);
    }
}
