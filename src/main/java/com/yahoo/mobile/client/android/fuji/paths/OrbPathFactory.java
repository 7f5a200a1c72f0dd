package com.yahoo.mobile.client.android.fuji.paths;

import android.graphics.Path;
import android.util.SparseArray;

/**
 * The orb outline, a circle filling a length x length square; one cached path per length.
 */
public final class OrbPathFactory {

    private static final OrbPathFactory INSTANCE = new OrbPathFactory();

    private final SparseArray<Path> paths = new SparseArray<>();

    private OrbPathFactory() {}

    public static OrbPathFactory getInstance() {
        return INSTANCE;
    }

    /** The returned path is shared: draw with it, don't change it. */
    public synchronized Path getPath(int length) {
        Path path = paths.get(length);
        if (path == null) {
            path = new Path();
            float r = length / 2f;
            path.addCircle(r, r, r, Path.Direction.CW);
            paths.put(length, path);
        }
        return path;
    }
}
