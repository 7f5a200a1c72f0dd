package com.flurry.android.ymadlite.widget.video.state;

/**
 * Which playback quartiles (0, 25, 50, 75, 100 percent) of an ad video have been reported, so each
 * is reported once per playback.
 */
public final class QuartileHistory {

    public enum Quartile {
        START(0),
        FIRST(25),
        MIDPOINT(50),
        THIRD(75),
        COMPLETE(100);

        private final int mPercent;

        Quartile(int percent) {
            mPercent = percent;
        }

        public int getPercent() {
            return mPercent;
        }
    }

    private final boolean[] mFired = new boolean[Quartile.values().length];

    /**
     * The lowest quartile not yet reported that the played percent has reached, now marked as
     * reported; null when there is none.
     */
    public synchronized Quartile getQuartileToFire(float playPercent) {
        for (Quartile quartile : Quartile.values()) {
            if (!mFired[quartile.ordinal()] && playPercent >= quartile.getPercent()) {
                mFired[quartile.ordinal()] = true;
                return quartile;
            }
        }
        return null;
    }

    public synchronized void reset() {
        for (int i = 0; i < mFired.length; i++) {
            mFired[i] = false;
        }
    }
}
