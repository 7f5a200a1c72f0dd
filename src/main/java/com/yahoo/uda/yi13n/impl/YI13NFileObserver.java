/*
 * Watches one directory and passes to its listener the name and event mask of each file in it that
 * is written and then closed. Events with no file name are ignored.
 */
package com.yahoo.uda.yi13n.impl;

import android.os.FileObserver;

import com.yahoo.uda.yi13n.internal.Observer;

public class YI13NFileObserver extends FileObserver {

    public static final String TAG = "YI13NFileObserver";
    
    public YI13NFileObserver(String path, VNodeDataProvider listener) {
        super(path);
        this.path = path;
        this.listener = listener;
    }
    
    @Override
    public void onEvent(int event, String file) {
        if (file == null) {
            Logger.d(TAG, "path is empty");
            return;
        }
        StringBuilder sb = new StringBuilder();
        
        // The event is a bit mask; only the CLOSE_WRITE bit triggers a notification.
        if ((event & FileObserver.CLOSE_WRITE) != 0) {
            sb.append(path)
              .append("/")
              .append(file)
              .append(" is written and closed\n");
            Logger.d(TAG, sb.toString());
            listener.onChanged(file, event);
        }
        
    }
    
    public String path;
    public Observer.onFileChanged listener;
    
}
