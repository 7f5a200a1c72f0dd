// Stand-in for com.daasuu.bl.BubbleLayout (BubbleLayout 1.2.0, not served by the registry): a FrameLayout
// with a coloured background; it keeps the arrow's side and position but draws no arrow.
package com.daasuu.bl;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class BubbleLayout extends FrameLayout {

    private ArrowDirection arrowDirection = ArrowDirection.LEFT;
    private float arrowPosition;
    private int bubbleColor;

    public BubbleLayout(Context context) {
        super(context);
    }

    public BubbleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BubbleLayout setArrowDirection(ArrowDirection arrowDirection) {
        this.arrowDirection = arrowDirection;
        return this;
    }

    public ArrowDirection getArrowDirection() {
        return arrowDirection;
    }

    public BubbleLayout setArrowPosition(float arrowPosition) {
        this.arrowPosition = arrowPosition;
        return this;
    }

    public float getArrowPosition() {
        return arrowPosition;
    }

    public BubbleLayout setBubbleColor(int bubbleColor) {
        this.bubbleColor = bubbleColor;
        setBackgroundColor(bubbleColor);
        return this;
    }

    public int getBubbleColor() {
        return bubbleColor;
    }
}
