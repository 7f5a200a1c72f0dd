/*
 * Passes its item view and drag surface to Transformer and adds no behaviour.
 */
package com.yahoo.mobile.client.android.newsabu.view.draggable.transformer;

import android.view.View;

public class ScaleTransformer extends Transformer {
    public ScaleTransformer(View itemView, View dragSurfaceView) {
        super(itemView, dragSurfaceView);
    }
}
