package com.yahoo.uda.yi13n.internal;

import com.yahoo.uda.yi13n.impl.ProviderBase;

/**
 * Observers of the logger's data providers and logging files.
 */
public interface Observer {

    interface OnDataChangeObserver {
        void onReceived(ProviderBase provider, DataCapsuleBase data);
    }

    interface onFileChanged {
        void onChanged(String path, int event);
    }
}
