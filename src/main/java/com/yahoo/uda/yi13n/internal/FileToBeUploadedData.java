/*
 * Names a logging file queued for upload, together with its retry counter.
 */
package com.yahoo.uda.yi13n.internal;

public class FileToBeUploadedData extends DataCapsuleBase {
    public final String mFileName;
    public final int mRetryCounter;

    public FileToBeUploadedData(String fileName, int retryCounter) {
        mFileName = fileName;
        mRetryCounter = retryCounter;
    }
}
