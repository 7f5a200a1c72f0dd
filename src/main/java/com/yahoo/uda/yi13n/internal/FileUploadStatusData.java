package com.yahoo.uda.yi13n.internal;

/**
 * The result of one file upload: the HTTP status (-1 when nothing was sent) and the response.
 */
public class FileUploadStatusData extends DataCapsuleBase {
    public final String mFileName;
    public final int mStatusCode;
    public final String mResponse;

    public FileUploadStatusData(String fileName, int statusCode, String response) {
        mFileName = fileName;
        mStatusCode = statusCode;
        mResponse = response;
    }
}
