package com.yahoo.uda.yi13n.internal;

/**
 * A change of a logging file: its path and the file observer's event.
 */
public class VNodeData extends DataCapsuleBase {
    public final String mFileName;
    public final int mEvent;

    public VNodeData(String fileName, int event) {
        mFileName = fileName;
        mEvent = event;
    }
}
