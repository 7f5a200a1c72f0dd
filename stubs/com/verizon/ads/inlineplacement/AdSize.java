// Stand-in for the Verizon ads SDK (com.verizon.ads, served by no registry here): an inline ad size.
package com.verizon.ads.inlineplacement;

public class AdSize {
    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
