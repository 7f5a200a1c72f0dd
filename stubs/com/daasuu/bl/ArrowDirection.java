// Stand-in for com.daasuu.bl.ArrowDirection (BubbleLayout 1.2.0, not served by the registry): which side the arrow is on.
package com.daasuu.bl;

public enum ArrowDirection {
    LEFT, RIGHT, TOP, BOTTOM
}
